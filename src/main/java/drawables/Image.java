/*
 * Loads an asset texture as a quad split into equal horizontal frames and keeps a static map from
 * asset path to single-frame images, so repeated lookups share one object. fromCache returns the
 * mapped image when one exists and otherwise constructs one; only a plain single-frame Image
 * registers itself. The constructor builds vertex, index and coordinate data in client memory.
 * onLoadSurface uploads it once a GL11 context exists, also giving the first coordinate buffer a
 * name when it has none. setFrame switches frames through coordinate buffers cached by frame
 * index, and applyFilter derives an uncached copy that carries a filter and a distinct identifier.
 */
package drawables;

import android.annotation.SuppressLint;

import com.e3roid.drawable.texture.AssetTexture;
import com.e3roid.drawable.texture.Texture;
import com.e3roid.opengl.FastFloatBuffer;
import com.e3roid.opengl.GLHelper;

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
public class Image extends AssetTexture implements Sprite {
	public static final int AXIS_X = 0;
	public static final int AXIS_Y = 1;
	public static final int AXIS_Z = 2;
	public static final int RECTANGLE_POINTS = 4;
	protected static final short[] RECTANGLE_INDICE = new short[] { 0, 1, 2, 3 };

	/**
	 * Keyed by asset path alone and filled only by the constructor; entries stay until clearCache.
	 */
	private static HashMap<String, Image> cache = new HashMap<String, Image>();

	/**
	 * Drops only the map's references; no GL object is unloaded here.
	 */
	public static void clearCache() {
		cache.clear();
	}

	public static Image fromCache(String assetPath) {
		return fromCache(assetPath, 1);
	}

	/**
	 * The key ignores numFrame, so a cached path returns its single-frame image even when more
	 * frames are asked for. A miss builds a new image, which caches itself only if it has one
	 * frame.
	 */
	public static Image fromCache(String assetPath, int numFrame) {
		String key = assetPath;
		if (cache.containsKey(key)) {
			return cache.get(key);
		}
		return new Image(assetPath, numFrame);
	}

	protected FastFloatBuffer vertexBuffer;
	protected FastFloatBuffer coordBuffer;
	protected ShortBuffer indiceBuffer;
	/**
	 * Per-frame coordinate buffers keyed by frame index, each with its own GL buffer name; emptied
	 * by a forced onLoadSurface.
	 */
	private HashMap<Integer, FastFloatBuffer> bufferCache = new HashMap<Integer, FastFloatBuffer>();

	/**
	 * Slot 0 holds the vertex buffer name and slot 1 the index buffer name; 0 means not yet
	 * generated.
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
	protected int frames = 1;

	/**
	 * Name of the coordinate buffer in use; setFrame replaces it with the current frame's buffer
	 * name on multi-frame images.
	 */
	protected final int[] GENERATED_TEXTURE_BUFFER_ID = new int[1];
	protected float[] color = new float[] { 1f, 1f, 1f, 1f };
	protected float[] translateParams = new float[] { 0, 0, 0 };
	protected float[] rotateParams = new float[] { 0, 0, 0, AXIS_Z };
	protected float[] scaleParams = new float[] { 1, 1, 0.0f, 0.0f };
	protected float[] rotateCenter = new float[] { 0, 0 };
	protected float[] scaleCenter = new float[] { 0, 0 };

	/**
	 * Scratch array for glGenBuffers in generateTextureID.
	 */
	private final int[] GENERATED_TILED_ID = new int[1];
	private int currentFrame = 0;

	private String assetPath;

	/**
	 * Private, so images come from fromCache or applyFilter.
	 */
	private Image(String assetPath, int frames) {
		super(assetPath, Texture.Option.REPEATING_BILINEAR);

		this.assetPath = assetPath;
		this.frames = frames;
		// Integer division: a 300-pixel asset with 3 frames gives 100-pixel frames.
		setSize(getWidth() / frames, getHeight());

		// Both steps read the frame size set just above, and createBuffers also reads
		// currentFrame, which is 0 here.
		useDefaultRotationAndScaleCenter();
		createBuffers();
		String key = assetPath;
		// only plain single-frame images are shared through the cache, not filtered copies
		if (frames == 1 && getClass() == Image.class) {
			// The first image for a path stays; later ones for the same path are not stored.
			if (!cache.containsKey(key)) {
				cache.put(key, this);
			}
		}
	}

	private Image(String assetPath) {
		this(assetPath, 1);
	}

	@Override
	public void remove(GL10 gl) {
		// Delegates unchanged; the client-side buffers are released by onRemove instead.
		super.remove(gl);
	}

	@Override
	public void finalize() {
		try {
			// The superclass's Throwable is swallowed so the buffer cleanup below still runs.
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

	public String getAssetPath() {
		return assetPath;
	}

	@Override
	public String getIdentifier() {
		// The asset path doubles as the identifier; filtered copies append a suffix.
		return assetPath;
	}

	@Override
	public float getCoordStartX() {
		// With 128-pixel frames, frame 1 and a GL width of 512, this gives 0.25, and getCoordEndX
		// gives 0.5.
		float x = width * currentFrame;
		return x / getGLWidth();
	}

	@Override
	public float getCoordStartY() {
		float y = 0.0f;
		if (isFlipped()) {
			// y starts at 0, so a flipped image gets height here and 0 in getCoordEndY, swapping
			// the top and bottom edges.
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
	 * Returns a new, uncached image on the same asset and frame count; this image is left
	 * unchanged.
	 */
	public Image applyFilter(Filter filter) {
		// The anonymous subclass runs the constructor too, which leaves it out of the cache.
		Image filterTexture = new Image(assetPath, frames) {
			@Override
			public String getIdentifier() {
				// Reads the filter set by applyFilter, so the suffix tells copies with different
				// filters apart.
				return super.getIdentifier() + "_filter" + this.filter.hashCode();
			}
		};
		// The new image starts on the same frame; its buffers, built for frame 0 in the
		// constructor, are built again for it.
		filterTexture.currentFrame = currentFrame;
		filterTexture.createBuffers();
		// Set only after construction, so the constructor and createBuffers run without it.
		filterTexture.filter = filter;
		return filterTexture;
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
		// Single-frame images ignore the call.
		if (frames > 1) {
			if (currentFrame != frame) {
				currentFrame = frame;
				// Fetches or builds this frame's buffer, uploads it once and makes it the current
				// coordBuffer.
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
		// Centre of one frame, e.g. (64, 32) for a 128 by 64 frame.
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
		// use the same order.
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
		// Each multi-frame buffer tracks its own loaded flag, so its coordinates are uploaded only
		// once.
		if (frames > 1) {
			if (!coordBuffer.isLoaded()) {
				GLHelper.bindBuffer(gl, coordBuffer.getBufferID());
				GLHelper.bufferFloatData(gl, coordBuffer.capacity(), coordBuffer, GL11.GL_STATIC_DRAW);
				coordBuffer.setLoaded(true);
			}
		} else if (Engine.useVBO) {
			// Single-frame images upload on every call, and only when Engine.useVBO is set.
			GLHelper.bindBuffer(gl, GENERATED_TEXTURE_BUFFER_ID[0]);
			GLHelper.bufferFloatData(gl, coordBuffer.capacity(), coordBuffer, GL11.GL_STATIC_DRAW);
		}
		// The passed buffer becomes current even when nothing was uploaded.
		this.coordBuffer = coordBuffer;
	}

	public void onRemove() {
		// Drops the client-side buffers without touching GL objects; the getters return null
		// afterwards.
		removed = true;
		vertexBuffer = null;
		indiceBuffer = null;
		coordBuffer = null;
	}

	protected void unload(GL10 gl) {
		// Reusable textures keep their GL texture, but the loaded flag is always cleared.
		if (!isReusable()) {
			if (isLoaded()) {
				unloadTexture(gl);
			}
		}
		setLoaded(false);
	}

	@Override
	public void unloadTexture(GL10 gl) {
		// Delegates unchanged.
		super.unloadTexture(gl);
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
		// Without force an already loaded image is left alone; with force every GL object is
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
			// Cached frames hold names from before the reload, so reloadTile builds them again.
			bufferCache.clear();
		}
		gl.glGenBuffers(1, GENERATED_TEXTURE_BUFFER_ID, 0);
		// The constructor's coordinate buffer has no GL id; a multi-frame image uploads it to this
		// one.
		if (coordBuffer.getBufferID() == 0)
			coordBuffer.setBufferID(GENERATED_TEXTURE_BUFFER_ID[0]);
		// Single-frame images upload to GENERATED_TEXTURE_BUFFER_ID when Engine.useVBO is set;
		// multi-frame images upload to the buffer's own name if not yet loaded.
		loadTextureBuffer(gl, coordBuffer);
	}

	protected void loadVertexBuffer(GL11 gl) {
		if (Engine.useVBO) {
			// Without Engine.useVBO the data stays in client-side buffers.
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
		// Only positive names were generated, so only those are deleted; the loaded flag is
		// cleared so onLoadSurface rebuilds.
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
		// Each frame's coordinates are built once, with a buffer name from generateTextureID, and
		// then reused.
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
		// Multi-frame images get a new GL buffer name for per-frame coordinates; otherwise the
		// superclass supplies the name.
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
		// Rebuilds the client-side buffers for the current frame without uploading them.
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
}
