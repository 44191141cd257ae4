/*
 * Contract a drawable meets so a GL renderer can load it: texture state, generated buffer ids,
 * vertex, coordinate and index buffers, size, and load and unload hooks; Label is the
 * implementation shown.
 */
package drawables;

import com.e3roid.opengl.FastFloatBuffer;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public interface Sprite {
	
	public abstract boolean isLoaded();
	public abstract void reload();
	public abstract String getIdentifier();
	public abstract int getTextureID();

	public abstract int[] getGeneratedHardwareId();
	public abstract FastFloatBuffer getVertexBuffer();
	public abstract FastFloatBuffer getCoordBuffer();
	public abstract Buffer getIndiceBuffer();
	public abstract int[] getGeneratedTextureBufferId();
	
	/**
	 * With force true, an implementation reloads even when already loaded.
	 */
	public abstract void onLoadSurface(GL10 gl, boolean force);
	public abstract void unloadBuffer(GL11 gl);
	
	public abstract int getWidth();
	public abstract int getHeight();
}
