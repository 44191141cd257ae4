/*
 * Builds a GL-drawable text label: the text is painted once into an Android Bitmap, which becomes
 * this BitmapTexture, and a single quad is built to show it. The constructor and setText go
 * through the same static getBitmap, then setSize, useDefaultRotationAndScaleCenter and
 * createBuffers, in that order, because the quad and the centres are read from the new size.
 * onLoadSurface later uploads the quad, the texture and the texture coordinates to GL, using
 * buffer objects only when Engine.useVBO is set. onRemove and unloadBuffer release that state
 * again.
 */
package drawables;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.e3roid.drawable.texture.BitmapTexture;
import com.e3roid.drawable.texture.Texture;
import com.e3roid.opengl.FastFloatBuffer;
import com.e3roid.opengl.GLHelper;
import com.e3roid.util.Debug;

import common.F;

import engine.Engine;
import engine.GameActivity;

import java.nio.Buffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import managers.ResourceManager;

@SuppressLint("FloatMath")
public class Label extends BitmapTexture implements Sprite {

	public static final int AXIS_X = 0;
	public static final int AXIS_Y = 1;
	public static final int AXIS_Z = 2;
	
	protected static final int RECTANGLE_POINTS = 4;
	protected static final short[] RECTANGLE_INDICE = { 0 , 1 , 2 , 3 };
	private static final int padding = 3;
	
	/**
	 * Slot 0 holds the vertex buffer id and slot 1 the index buffer id, both made by glGenBuffers
	 * in onLoadSurface; unloadBuffer treats 0 as never generated.
	 */
	protected final int[] GENERATED_HARDWAREID = new int[2];
	protected boolean removed = false;
	protected boolean visible = true;
	protected int x = 0, y = 0, z = 0;

	protected FastFloatBuffer vertexBuffer;
	protected FastFloatBuffer coordBuffer;
	protected ShortBuffer indiceBuffer;

	/**
	 * Id of the buffer holding texture coordinates, generated separately after the texture is
	 * loaded.
	 */
	protected final int[] GENERATED_TEXTURE_BUFFER_ID = new int[1];
	
	protected float[] color = { 1.0f, 1.0f, 1.0f, 1.0f };

	protected float[] translateParams = { 0.0f, 0.0f, 0.0f };
	/**
	 * Fourth element: the rotation axis.
	 */
	protected float[] rotateParams = { 0.0f, 0.0f, 0.0f, AXIS_Z };
	protected float[] scaleParams = { 1.0f, 1.0f, 0.0f, 0.0f };

	/**
	 * Both centres are reset to the bitmap centre whenever the size changes, through
	 * useDefaultRotationAndScaleCenter.
	 */
	protected float[] rotateCenter = { 0.0f, 0.0f };
	protected float[] scaleCenter = { 0.0f, 0.0f };
	
	private String identifier;
	private Paint textPaint;
	private Paint outlinePaint;
	private Paint backPaint;
	
	public Label(String text, Paint textPaint, Paint backPaint, Paint outlinePaint) {
		// The superclass needs the bitmap before any field is set, so it comes from a static
		// method that takes the paints as arguments.
		super(getBitmap(text, textPaint, backPaint, outlinePaint), Texture.Option.REPEATING_BILINEAR);
		// Built from the text alone, so two labels with equal text report the same identifier.
		identifier = "/label_" + text;
		this.textPaint = textPaint;
		this.outlinePaint = outlinePaint;
		this.backPaint = backPaint;
		setSize(getWidth(), getHeight());
		useDefaultRotationAndScaleCenter();
		createBuffers();
	}
	
	/**
	 * Makes a label in the shared style: yellow gradient fill, 4 px round black outline and a
	 * transparent background, all sized from FONT_LABEL_SIZE.
	 */
	public static Label get(String text) {

		Paint textPaint = new Paint();
		textPaint.setColor(Color.YELLOW);
		textPaint.setTypeface(ResourceManager.getLabelFont());
		textPaint.setTextSize(GameActivity.integer("FONT_LABEL_SIZE"));
		textPaint.setAntiAlias(true);
		
		Paint backPaint = new Paint();
		backPaint.setColor(Color.TRANSPARENT);
		backPaint.setStyle(Paint.Style.FILL);
		
		Paint outlinePaint = new Paint();
		outlinePaint.setTypeface(ResourceManager.getLabelFont());
		outlinePaint.setTextSize(GameActivity.integer("FONT_LABEL_SIZE"));
		outlinePaint.setAntiAlias(true);
		outlinePaint.setColor(Color.BLACK);
		outlinePaint.setStrokeJoin(Paint.Join.ROUND);
		outlinePaint.setStrokeCap(Paint.Cap.ROUND);
		outlinePaint.setStrokeWidth(4);
		outlinePaint.setStyle(Paint.Style.STROKE);             

		int height = getTextHeight(text, textPaint);
		
		// The gradient runs from y 0 to the height of all lines together, so a multi-line label
		// shades once from top to bottom, not once per line.
		textPaint.setShader(new LinearGradient(0, 0, 0, height, Color.argb(255, 255, 250, 45), Color.argb(255, 255, 170, 40), Shader.TileMode.CLAMP)); 

		return new Label(text, textPaint, backPaint, outlinePaint);
	}
	
	public static int getTextHeight(String text, Paint textPaint) {
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		// Line height is ascent plus descent plus leading, rounded up; for example 14.2 + 3.6 + 0
		// gives 18, and 3 lines give 54.
		int text_height = (int) Math.ceil(Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent) + Math.abs(fontMetrics.leading));		
		return text_height * text.split("\n").length;
	}
	
	/**
	 * Sizes the bitmap to the widest line and the line height times the number of lines, plus
	 * padding on each side, then draws each line at its own baseline.
	 */
	private static Bitmap getBitmap(String text, Paint textPaint, Paint backPaint, Paint outlinePaint) {

		String[] lines = text.split("\n");
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		
		int text_width = 0;
		int text_height = (int) Math.ceil(Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent) + Math.abs(fontMetrics.leading));		
		
		for (int i = 0; i < lines.length; i ++) 
			text_width = Math.max(text_width, (int) Math.ceil(textPaint.measureText(lines[i])));
		
		int width = text_width;
		int height = text_height * lines.length;
		
		width += 2 * padding; 
		height += 2 * padding; 

		Bitmap bitmap = F.createTransparentImage(width, height);
		Canvas canvas = new Canvas(bitmap);
		
		// Fills the whole bitmap with the background paint, which get sets to transparent.
		canvas.drawRect(0, 0, width, height, backPaint);
		
		int plusY = padding;
		for (int i = 0; i < lines.length; i ++) {
			// The outline is stroked before the fill so the fill covers the inner half of the
			// stroke; a null outline paint draws fill only.
			if (outlinePaint != null)
				canvas.drawText(lines[i], padding, plusY + Math.abs(fontMetrics.ascent), outlinePaint);	
			
			canvas.drawText(lines[i], padding, plusY + Math.abs(fontMetrics.ascent), textPaint);	
			
			// Lines advance by the full line height, the same step getTextHeight uses.
			plusY += text_height;
		}
		
		return bitmap;
	}
	
	/**
	 * Redraws the bitmap with the paints kept from construction, then rebuilds the size, centres
	 * and quad in the same order as the constructor.
	 */
	public void setText(String text) {
		Bitmap bmp = getBitmap(text, textPaint, backPaint, outlinePaint);
		setBitmap(bmp);
		setSize(bmp.getWidth(), bmp.getHeight());
		useDefaultRotationAndScaleCenter();
		createBuffers();
	}
	
	public float[] getLocalCenterCoordinates() {
		float[] coord = { getWidth() * 0.5f, getHeight() * 0.5f };
		return coord;
	}
	
	public void setRotationAndScaleCenter(final float localX, final float localY) {
		setRotationCenter(localX, localY);
		setScaleCenter(localX, localY);
	}
	
	public void useDefaultRotationAndScaleCenter() {
		float[] coord = getLocalCenterCoordinates();
		setRotationAndScaleCenter(coord[0], coord[1]);
	}
	
	public void setRotationCenter(final float localX, final float localY) {
		rotateCenter[0] = localX;
		rotateCenter[1] = localY;
	}

	public void setScaleCenter(final float localX, final float localY) {
		scaleCenter[0] = localX;
		scaleCenter[1] = localY;
	}
	
	/**
	 * The four corners run (x,y), (x,y+h), (x+w,y+h), (x+w,y), and the texture coordinates below
	 * follow the same order, so each corner gets the matching texture corner; the index buffer
	 * lists them 0 to 3.
	 */
	protected void createBuffers() {
		float[] POSITION = { x, y, z,
							x, y + height, z,
							x + width, y + height, z,
							x + width, y, z, };
		
		vertexBuffer = FastFloatBuffer.createBuffer(POSITION);
		indiceBuffer = ShortBuffer.wrap(RECTANGLE_INDICE);

		float[] SPRITE_COORDS = { 
			getCoordStartX(), getCoordStartY(),
			getCoordStartX(), getCoordEndY(),
			getCoordEndX(), getCoordEndY(),
			getCoordEndX(), getCoordStartY() };
		coordBuffer = FastFloatBuffer.createBuffer(SPRITE_COORDS);
	}

	protected void loadTextureBuffer(GL11 gl) {
		loadTextureBuffer(gl, coordBuffer);
	}

	/**
	 * Only uploads when Engine.useVBO is set, and it binds GENERATED_TEXTURE_BUFFER_ID, so that id
	 * must already be generated; without buffer objects the buffer is just kept for
	 * getCoordBuffer.
	 */
	protected void loadTextureBuffer(GL11 gl, final FastFloatBuffer coordBuffer) {
		if (Engine.useVBO) {
			GLHelper.bindBuffer(gl, GENERATED_TEXTURE_BUFFER_ID[0]);
			GLHelper.bufferFloatData(gl, coordBuffer.capacity(), coordBuffer, GL11.GL_STATIC_DRAW);
		}
		this.coordBuffer = coordBuffer;
	}

	/**
	 * Drops the client-side buffers, so the getters return null from here on.
	 */
	public void onRemove() {
		removed = true;

		vertexBuffer = null;
		indiceBuffer = null;
		coordBuffer = null;
	}

	/**
	 * Frees the texture only when it is loaded and not reusable, but clears the loaded flag in
	 * every case.
	 */
	protected void unload(GL10 gl) {
		if (!isReusable() && isLoaded()) {
			unloadTexture(gl);
			Debug.d(String.format("%s is unloaded.", describe()));
		}
		setLoaded(false);
	}

	public boolean isRemoved() {
		return removed;
	}
	
	public void onLoadSurface(GL10 _gl) {
		onLoadSurface(_gl, false);
	}
	
	@Override
	public void onLoadSurface(GL10 _gl, boolean force) {
		// Steps run in order: delete old buffers when forced, generate and fill vertex and index
		// buffers, replace the texture, then generate and fill the texture-coordinate buffer.
		GL11 gl = (GL11)_gl;
		if (force || !isLoaded()) {
			boolean wasLoaded = isLoaded();
			if (force && isLoaded())
				unloadBuffer(gl);
			
			if (Engine.useVBO) 
				gl.glGenBuffers(GENERATED_HARDWAREID.length, GENERATED_HARDWAREID, 0);
			
			loadVertexBuffer(gl);
			
			// unloadBuffer has already cleared the loaded flag, so the texture unload goes by the
			// flag read before it.
			if (force && wasLoaded)
				unloadTexture(gl);
			
			// Also true on the forced path, because unloadBuffer cleared the flag, so the texture
			// is always loaded again there.
			if (!isLoaded())
				loadTexture(gl);
			
			if (Engine.useVBO)
				gl.glGenBuffers(1, GENERATED_TEXTURE_BUFFER_ID, 0);
			loadTextureBuffer(gl, coordBuffer);
		}
	}
	
	protected void loadVertexBuffer(GL11 gl) {
		
		if (Engine.useVBO) {
			GLHelper.bindBuffer(gl, GENERATED_HARDWAREID[0]);
			GLHelper.bufferFloatData(gl, vertexBuffer.capacity(), vertexBuffer, GL11.GL_STATIC_DRAW);
			GLHelper.bindElementBuffer(gl, GENERATED_HARDWAREID[1]);
			GLHelper.bufferElementShortData(gl, RECTANGLE_INDICE.length, indiceBuffer, GL11.GL_STATIC_DRAW);
		}
	}
	
	/**
	 * Turns any pending GL error into a RuntimeException that shows the code in hex.
	 */
	protected void checkGLError(GL10 gl) {
		int error = gl.glGetError();
		if (error != GL10.GL_NO_ERROR)
			throw new RuntimeException("GLError 0x" + Integer.toHexString(error));
	}

	@Override
	public void unloadBuffer(GL11 gl) {
		// Each id is deleted only if it was generated, so calling this before onLoadSurface
		// deletes nothing and only clears the loaded flag.
		if (GENERATED_HARDWAREID[0] > 0)
			GLHelper.deleteBuffer(gl, GENERATED_HARDWAREID[0]);
		if (GENERATED_HARDWAREID[1] > 0)
			GLHelper.deleteElementBuffer(gl, GENERATED_HARDWAREID[1]);
		if (GENERATED_TEXTURE_BUFFER_ID[0] > 0)
			GLHelper.deleteBuffer(gl, GENERATED_TEXTURE_BUFFER_ID[0]);
		
		setLoaded(false);
	}
	
	@Override
	public void reload() {
		
	}
	
	public Label copy() {
		return copy("");
	}
	
	/**
	 * The copy reuses the same Paint objects, so any later change to a paint shows in both labels.
	 */
	public Label copy(String text) {
		return new Label(text, textPaint, backPaint, outlinePaint);
	}
	
	@Override
	public String getIdentifier() {
		return identifier;
	}
	
	@Override
	public int[] getGeneratedTextureBufferId() {
		return GENERATED_TEXTURE_BUFFER_ID;
	}
	
	@Override
	public int[] getGeneratedHardwareId() {
		return GENERATED_HARDWAREID;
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
