// Stand-in for the e3roid GL engine's texture base (outside library, not rebuilt): sizes from the image; GL calls only make ids.
package com.e3roid.drawable.texture;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public abstract class Texture {

	public static enum Option {
		NEAREST, BILINEAR, REPEATING_NEAREST, REPEATING_BILINEAR
	}

	/** Textures loaded into GL, for unloadUnusedTextures. */
	private static final ArrayList<Texture> loadedTextures = new ArrayList<Texture>();

	/** Current (frame) size. */
	protected int width;
	protected int height;

	private int glWidth = 1;
	private int glHeight = 1;
	private int textureID = 0;
	private boolean loaded = false;
	private boolean alive = false;
	private boolean antiAliasing = true;
	private final Option option;

	protected Texture(Option option) {
		this.option = option;
	}

	/** Full image size: sets width/height and the GL size (power of two, at least 1). */
	void setImageSize(int w, int h) {
		width = w;
		height = h;
		glWidth = powerOfTwo(w);
		glHeight = powerOfTwo(h);
	}

	private static int powerOfTwo(int n) {
		int p = 1;
		while (p < n) {
			p <<= 1;
		}
		return p;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	protected void setSize(int w, int h) {
		width = w;
		height = h;
	}

	public int getGLWidth() {
		return glWidth;
	}

	public int getGLHeight() {
		return glHeight;
	}

	public float getCoordStartX() {
		return 0;
	}

	public float getCoordStartY() {
		return 0;
	}

	public float getCoordEndX() {
		return (float) width / glWidth;
	}

	public float getCoordEndY() {
		return (float) height / glHeight;
	}

	public boolean isFlipped() {
		return false;
	}

	public boolean isLoaded() {
		return loaded;
	}

	protected void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public boolean isReusable() {
		return false;
	}

	public int getTextureID() {
		return textureID;
	}

	public void setAntiAliasing(boolean antiAliasing) {
		this.antiAliasing = antiAliasing;
	}

	public void loadTexture(GL10 gl) {
		textureID = newTextureID(gl);
		setLoaded(true);
		synchronized (loadedTextures) {
			if (!loadedTextures.contains(this)) {
				loadedTextures.add(this);
			}
		}
	}

	public void unloadTexture(GL10 gl) {
		if (textureID > 0) {
			gl.glDeleteTextures(1, new int[] { textureID }, 0);
		}
		textureID = 0;
		setLoaded(false);
		synchronized (loadedTextures) {
			loadedTextures.remove(this);
		}
	}

	public void remove(GL10 gl) {
		if (isLoaded()) {
			unloadTexture(gl);
		}
	}

	protected int generateTextureID(GL10 gl) {
		return newTextureID(gl);
	}

	private static int newTextureID(GL10 gl) {
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		return ids[0];
	}

	public String describe() {
		return getClass().getName() + " " + width + "x" + height + " (gl " + glWidth + "x" + glHeight + ", id "
				+ textureID + ", " + option + (antiAliasing ? "" : ", no anti-aliasing") + ")";
	}

	/** Marks the texture as used since the last sweep. */
	public void keepAlive() {
		alive = true;
	}

	/** Unloads every loaded texture that nobody kept alive since the last call. */
	public static void unloadUnusedTextures(GL10 gl) {
		ArrayList<Texture> list;
		synchronized (loadedTextures) {
			list = new ArrayList<Texture>(loadedTextures);
		}
		for (Texture t : list) {
			if (!t.alive && t.isLoaded()) {
				t.unloadTexture(gl);
			}
			t.alive = false;
		}
	}
}
