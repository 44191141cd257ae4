/*
 * Wraps an in-memory Bitmap as a textured quad whose width is split into equal horizontal frames,
 * one of which is shown at a time. The constructor sizes the quad to one frame, centres rotation
 * and scaling on it and builds vertex, index and texture-coordinate data in client memory.
 * onLoadSurface, given a GL11 context, creates buffer names and uploads vertices, indices, the
 * texture and the coordinates. setFrame also makes GL calls, so it needs the same live context.
 * Switching frames swaps in a coordinate buffer taken from a per-frame cache, or built and
 * uploaded once on first use.
 */
package drawables;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import com.e3roid.drawable.texture.BitmapTexture;
import com.e3roid.drawable.texture.Texture;
import com.e3roid.opengl.FastFloatBuffer;
import com.e3roid.opengl.GLHelper;
import com.e3roid.util.Debug;

import engine.Engine;

import java.nio.Buffer;
import java.nio.ShortBuffer;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * スプライト画像を扱うためのドローアブル。
 * 
 */
@SuppressLint("UseSparseArrays")
public class BitmapSprite extends BitmapTexture implements Sprite {
	public static final int AXIS_X = 0;
	public static final int AXIS_Y = 1;
	public static final int AXIS_Z = 2;
	public static final int RECTANGLE_POINTS = 4;
	/**
	 * Corner order 0 to 3 for the four vertices and matching texture coordinates that
	 * createBuffers writes.
	 */
	protected static final short[] RECTANGLE_INDICE = new short[] { 0, 1, 2, 3 };

	protected FastFloatBuffer vertexBuffer;
	protected FastFloatBuffer coordBuffer;
	protected ShortBuffer indiceBuffer;
	/**
	 * Per-frame coordinate buffers keyed by frame index, each with its own GL buffer name; a
	 * forced onLoadSurface empties it, and each frame's buffer is built again on next use.
	 */
	private HashMap<Integer, FastFloatBuffer> bufferCache = new HashMap<Integer, FastFloatBuffer>();

	/**
	 * Slot 0 holds the vertex buffer name and slot 1 the index buffer name, both filled by
	 * glGenBuffers in onLoadSurface; 0 means not generated, which unloadBuffer relies on.
	 */
	protected final int[] GENERATED_HARDWAREID = new int[2];

	protected boolean removed = false;
	protected boolean visible = true;
	protected boolean enablerotation = true;
	protected boolean enablescaling = true;

	protected int x = 0;
	protected int y = 0;
	protected int z = 0;
	protected int zIndex = 0;
	/**
	 * Number of equal-width frames across the bitmap; above 1, coordinates take the per-frame
	 * path.
	 */
	protected int frames = 1;

	/**
	 * Name of the coordinate buffer in use; for multi-frame sprites setFrame overwrites it with
	 * the current frame's buffer name, so getGeneratedTextureBufferId follows the frame.
	 */
	protected final int[] GENERATED_TEXTURE_BUFFER_ID = new int[1];
	protected float[] color = new float[] { 1f, 1f, 1f, 1f };
	protected float[] translateParams = new float[] { 0, 0, 0 };
	protected float[] rotateParams = new float[] { 0, 0, 0, AXIS_Z };
	protected float[] scaleParams = new float[] { 1, 1, 0.0f, 0.0f };
	protected float[] rotateCenter = new float[] { 0, 0 };
	protected float[] scaleCenter = new float[] { 0, 0 };

	/**
	 * Scratch array for glGenBuffers when a multi-frame sprite needs a new buffer name.
	 */
	private final int[] GENERATED_TILED_ID = new int[1];
	private int currentFrame = 0;
	private String identifier;

	/**
	 * The frame size must be set before the centre is taken and before createBuffers, which reads
	 * width, height and currentFrame.
	 */
	public BitmapSprite(Bitmap image, String identifier, int numFrames, boolean enableRecycling) {
		super(image, Texture.Option.REPEATING_BILINEAR);
		recycleBitmap(enableRecycling);
		this.identifier = identifier;
		frames = numFrames;
		// Integer division: a 250-pixel bitmap with 4 frames gives 62-pixel frames, and the
		// remaining 2 pixel columns fall outside every frame.
		setSize(getWidth() / frames, getHeight());

		useDefaultRotationAndScaleCenter();
		createBuffers();
	}

	public BitmapSprite(Bitmap image, String identifier, boolean enableRecycling) {
		this(image, identifier, 1, enableRecycling);
	}

	@Override
	public void finalize() {
		// The superclass's Throwable is swallowed so the buffer cleanup below still runs.
		try {
			super.finalize();
		} catch (Throwable e) {
		}
		if (bufferCache != null) {
			bufferCache.clear();
		}
		if (vertexBuffer != null) {
			vertexBuffer.clear();
		}
		if (coordBuffer != null) {
			coordBuffer.clear();
		}
		if (indiceBuffer != null) {
			indiceBuffer.clear();
		}
		bufferCache = null;
		vertexBuffer = null;
		coordBuffer = null;
		indiceBuffer = null;
	}

	@Override
	public float getCoordStartX() {
		// With 64-pixel frames, frame 2 and a GL width of 256, this gives 128/256 = 0.5 and
		// getCoordEndX gives 192/256 = 0.75.
		float x = width * currentFrame;
		return x / getGLWidth();
	}

	@Override
	public float getCoordStartY() {
		float y = 0.0f;
		if (isFlipped()) {
			// y starts at 0, so a flipped sprite gets height here and 0 in getCoordEndY, swapping
			// the top and bottom texture edges.
			y = height - y;
		}
		return y / getGLHeight();
	}

	@Override
	public float getCoordEndX() {
		float x = width * (currentFrame + 1);
		return x / getGLWidth();
	}

	@Override
	public float getCoordEndY() {
		float y = height;
		if (isFlipped()) {
			y = height - y;
		}
		return y / getGLHeight();
	}

	public int getFrameWidth() {
		return width;
	}

	public int getTileHeight() {
		return height;
	}

	public int getTileIndexX() {
		return currentFrame;
	}

	/**
	 * フレームの総数を取得します。
	 * 
	 * @return フレームの数
	 */
	public int getFramesAmount() {
		return frames;
	}

	public int getZindex() {
		return zIndex;
	}

	/**
	 * 表示フレーム数を設定します。
	 * 
	 * @param gl
	 *            - OpenGL
	 * @param frame
	 *            - フレーム番号
	 */
	public void setFrame(GL11 gl, int frame) {
		// Single-frame sprites ignore the call and keep their one coordinate buffer.
		if (frames > 1) {
			if (currentFrame != frame) {
				currentFrame = frame;
				// Fetches or builds this frame's buffer, uploads it if not yet uploaded and makes
				// it the current coordBuffer.
				loadTextureBuffer(gl, reloadTile(gl));
			}
			// Runs even when the frame is unchanged, re-publishing the current buffer's name.
			if (coordBuffer != null) {
				GENERATED_TEXTURE_BUFFER_ID[0] = coordBuffer.getBufferID();
			}
		}
	}

	/**
	 * Zソートのインデックスを設定します。
	 * 
	 * @param zIndex
	 */
	public void setZindex(int zIndex) {
		this.zIndex = zIndex;
	}

	public float[] getLocalCenterCoordinates() {
		float[] coord = { getWidth() * 0.5f, getHeight() * 0.5f };
		return coord;
	}

	/**
	 * DrawableのRotation/ScalingのOriginを設定します。
	 * 
	 * @param localX
	 * @param localY
	 */
	public void setRotationAndScaleCenter(float localX, float localY) {
		setRotationCenter(localX, localY);
		setScaleCenter(localX, localY);
	}

	public void useDefaultRotationAndScaleCenter() {
		float[] coord = getLocalCenterCoordinates();
		setRotationAndScaleCenter(coord[0], coord[1]);
	}

	public void setRotationCenter(float localX, float localY) {
		rotateCenter[0] = localX;
		rotateCenter[1] = localY;
	}

	public void setScaleCenter(float localX, float localY) {
		scaleCenter[0] = localX;
		scaleCenter[1] = localY;
	}

	protected void createBuffers() {
		// Corners run (x,y), (x,y+height), (x+width,y+height), (x+width,y); the coordinates below
		// follow the same order so each corner maps to the matching edge of the frame.
		float[] positions = new float[] { x, y, z, x, y + height, z, x + width, y + height, z, x + width, y, z };
		vertexBuffer = FastFloatBuffer.createBuffer(positions);
		indiceBuffer = ShortBuffer.wrap(RECTANGLE_INDICE);

		final float SPRITE_COORDS[] = { getCoordStartX(), getCoordStartY(), getCoordStartX(), getCoordEndY(),
				getCoordEndX(), getCoordEndY(), getCoordEndX(), getCoordStartY() };
		coordBuffer = FastFloatBuffer.createBuffer(SPRITE_COORDS);
	}

	protected void loadTextureBuffer(GL11 gl) {
		loadTextureBuffer(gl, coordBuffer);
	}

	protected void loadTextureBuffer(GL11 gl, FastFloatBuffer coordBuffer) {
		// Multi-frame buffers carry their own name and loaded flag, so each frame's coordinates
		// are uploaded only once.
		if (frames > 1) {
			if (!coordBuffer.isLoaded()) {
				GLHelper.bindBuffer(gl, coordBuffer.getBufferID());
				GLHelper.bufferFloatData(gl, coordBuffer.capacity(), coordBuffer, GL11.GL_STATIC_DRAW);
				coordBuffer.setLoaded(true);
			}
		} else if (Engine.useVBO) {
			GLHelper.bindBuffer(gl, GENERATED_TEXTURE_BUFFER_ID[0]);
			GLHelper.bufferFloatData(gl, coordBuffer.capacity(), coordBuffer, GL11.GL_STATIC_DRAW);
		}
		// The passed buffer becomes current even when nothing was uploaded.
		this.coordBuffer = coordBuffer;
	}

	public void onRemove() {
		// Drops the client-side buffers without touching GL objects; the getters return null until
		// reload rebuilds them.
		removed = true;
		vertexBuffer = null;
		indiceBuffer = null;
		coordBuffer = null;
	}

	protected void unload(GL10 gl) {
		// Reusable textures keep their GL texture, but the loaded flag is cleared either way, so
		// the next onLoadSurface loads again.
		if (!isReusable()) {
			if (isLoaded()) {
				unloadTexture(gl);
				Debug.d(String.format("%s is unloaded.", describe()));
			}
		}
		setLoaded(false);
	}

	/**
	 * オブジェクトが削除されているかどうかのチェックをします。
	 * 
	 * @return 削除されたオブジェクトの場合 true
	 */
	public boolean isRemoved() {
		return removed;
	}

	public void onLoadSurface(GL10 gl) {
		onLoadSurface(gl, false);
	}

	@Override
	public void onLoadSurface(GL10 gl10, boolean force) {
		GL11 gl = (GL11) gl10;
		// Without force an already loaded sprite is left alone; with force every GL object is
		// rebuilt.
		if (!(force) && isLoaded()) {
			return;
		}
		// unloadBuffer clears the loaded flag, so the texture unload below goes by this one.
		boolean wasLoaded = isLoaded();
		if (force) {
			if (isLoaded()) {
				unloadBuffer(gl);
			}
		}
		// Fresh vertex and index buffer names are generated even when nothing was deleted above.
		gl.glGenBuffers(GENERATED_HARDWAREID.length, GENERATED_HARDWAREID, 0);
		loadVertexBuffer(gl);
		if (force) {
			if (wasLoaded) {
				unloadTexture(gl);
			}
		}
		// After a forced delete this is always true, since unloadBuffer cleared the flag.
		if (!isLoaded()) {
			loadTexture(gl);
		}
		if (force) {
			// Cached per-frame buffers hold names from before the reload, so they are dropped and
			// reloadTile builds new ones.
			bufferCache.clear();
		}
		gl.glGenBuffers(1, GENERATED_TEXTURE_BUFFER_ID, 0);
		loadTextureBuffer(gl, coordBuffer);
	}

	protected void loadVertexBuffer(GL11 gl) {
		if (Engine.useVBO) {
			// Without Engine.useVBO nothing is uploaded and the data stays in the client-side
			// buffers.
			GLHelper.bindBuffer(gl, GENERATED_HARDWAREID[0]);
			GLHelper.bufferFloatData(gl, vertexBuffer.capacity(), vertexBuffer, GL11.GL_STATIC_DRAW);

			GLHelper.bindElementBuffer(gl, GENERATED_HARDWAREID[1]);
			GLHelper.bufferElementShortData(gl, RECTANGLE_INDICE.length, indiceBuffer, GL11.GL_STATIC_DRAW);
		}
	}

	protected void checkGLError(GL10 gl) {
		int error = gl.glGetError();
		if (error != GL10.GL_NO_ERROR) {
			// Reports the code in hex, e.g. 0x502 for GL_INVALID_OPERATION.
			throw new RuntimeException("GLError 0x" + Integer.toHexString(error));
		}
	}

	@Override
	public void unloadBuffer(GL11 gl) {
		// Only positive names were generated, so only those are deleted.
		if (GENERATED_HARDWAREID[0] > 0) {
			GLHelper.deleteBuffer(gl, GENERATED_HARDWAREID[0]);
		}
		if (GENERATED_HARDWAREID[1] > 0) {
			GLHelper.deleteElementBuffer(gl, GENERATED_HARDWAREID[1]);
		}
		if (GENERATED_TEXTURE_BUFFER_ID[0] > 0) {
			GLHelper.deleteBuffer(gl, GENERATED_TEXTURE_BUFFER_ID[0]);
		}
		setLoaded(false);
	}

	public FastFloatBuffer reloadTile(GL11 gl) {
		FastFloatBuffer data = null;
		// A new entry gets its own buffer name from generateTextureID and stays unloaded until
		// loadTextureBuffer uploads it.
		if (bufferCache.containsKey(currentFrame)) {
			data = bufferCache.get(currentFrame);
		} else {
			final float SPRITE_COORDS[] = { getCoordStartX(), getCoordStartY(), getCoordStartX(), getCoordEndY(),
					getCoordEndX(), getCoordEndY(), getCoordEndX(), getCoordStartY() };
			data = FastFloatBuffer.createBuffer(SPRITE_COORDS);
			data.setBufferID(generateTextureID(gl));
			bufferCache.put(currentFrame, data);
		}
		return data;
	}

	@Override
	protected int generateTextureID(GL10 gl10) {
		GL11 gl = (GL11) gl10;
		int id;
		// For multi-frame sprites the result is a new GL buffer name for per-frame coordinates;
		// otherwise the superclass supplies it.
		if (frames > 1) {
			gl.glGenBuffers(1, GENERATED_TILED_ID, 0);
			id = GENERATED_TILED_ID[0];
		} else {
			id = super.generateTextureID(gl);
		}
		return id;
	}

	@Override
	public void reload() {
		// Rebuilds the client-side buffers from the current position, frame size and frame,
		// without uploading them.
		createBuffers();
	}

	@Override
	public int[] getGeneratedTextureBufferId() {
		return GENERATED_TEXTURE_BUFFER_ID;
	}

	@Override
	public int[] getGeneratedHardwareId() {
		return this.GENERATED_HARDWAREID;
	}

	@Override
	public FastFloatBuffer getVertexBuffer() {
		return vertexBuffer;
	}

	@Override
	public FastFloatBuffer getCoordBuffer() {
		return coordBuffer;
	}

	@Override
	public Buffer getIndiceBuffer() {
		return indiceBuffer;
	}

	@Override
	public String getIdentifier() {
		return identifier;
	}

}
