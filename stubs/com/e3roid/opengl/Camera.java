// Stand-in for the e3roid GL engine's camera (outside library, not rebuilt): keeps the view size; sets a flat projection on the GL it is given.
package com.e3roid.opengl;

import javax.microedition.khronos.opengles.GL10;

public class Camera {

	private int width;
	private int height;
	private boolean perspective = false;

	public Camera() {
	}

	public void setView(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean isPerspective() {
		return perspective;
	}

	public void enablePerspective(boolean enable) {
		perspective = enable;
	}

	public void defaultLook() {
	}

	/** Projection: (0,0) top left, (width,height) bottom right. */
	public void reloadMatrix(GL10 gl) {
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, width, height, 0, -1, 1);
	}

	public void look(GL10 gl) {
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}
}
