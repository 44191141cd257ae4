// Stand-in for the e3roid GL engine's GL helper (outside library, not rebuilt): each method hands on to the GL it is given.
package com.e3roid.opengl;

import com.e3roid.util.Debug;

import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GLHelper {

	private static void enable(GL10 gl, int cap, boolean enable) {
		if (enable) {
			gl.glEnable(cap);
		} else {
			gl.glDisable(cap);
		}
	}

	private static void enableClientState(GL10 gl, int array, boolean enable) {
		if (enable) {
			gl.glEnableClientState(array);
		} else {
			gl.glDisableClientState(array);
		}
	}

	public static void reset(GL10 gl) {
		gl.glClearColor(0, 0, 0, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	public static void hintPerspectiveCorrectionAndFastest(GL10 gl) {
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
	}

	public static void enableTextures(GL10 gl, boolean enable) {
		enable(gl, GL10.GL_TEXTURE_2D, enable);
	}

	public static void enableTexCoordArray(GL10 gl, boolean enable) {
		enableClientState(gl, GL10.GL_TEXTURE_COORD_ARRAY, enable);
	}

	public static void enableVertexArray(GL10 gl, boolean enable) {
		enableClientState(gl, GL10.GL_VERTEX_ARRAY, enable);
	}

	public static void enableColorArray(GL10 gl, boolean enable) {
		enableClientState(gl, GL10.GL_COLOR_ARRAY, enable);
	}

	public static void enableLighting(GL10 gl, boolean enable) {
		enable(gl, GL10.GL_LIGHTING, enable);
	}

	public static void enableDither(GL10 gl, boolean enable) {
		enable(gl, GL10.GL_DITHER, enable);
	}

	public static void enableMultiSample(GL10 gl, boolean enable) {
		enable(gl, GL10.GL_MULTISAMPLE, enable);
	}

	public static void enableBlend(GL10 gl, boolean enable) {
		enable(gl, GL10.GL_BLEND, enable);
	}

	public static void enableCulling(GL10 gl, boolean enable) {
		enable(gl, GL10.GL_CULL_FACE, enable);
	}

	public static void blendMode(GL10 gl, int source, int destination) {
		gl.glBlendFunc(source, destination);
	}

	public static void switchToModelViewMatrix(GL10 gl) {
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

	/** Logs a pending GL error; never throws. */
	public static void checkError(GL10 gl) {
		int error = gl.glGetError();
		if (error != GL10.GL_NO_ERROR) {
			Debug.d("GLError 0x" + Integer.toHexString(error));
		}
	}

	public static void bindBuffer(GL11 gl, int id) {
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, id);
	}

	public static void bindElementBuffer(GL11 gl, int id) {
		gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, id);
	}

	public static void deleteBuffer(GL11 gl, int id) {
		gl.glDeleteBuffers(1, new int[] { id }, 0);
	}

	public static void deleteElementBuffer(GL11 gl, int id) {
		gl.glDeleteBuffers(1, new int[] { id }, 0);
	}

	/** size: number of floats. */
	public static void bufferFloatData(GL11 gl, int size, FastFloatBuffer data, int usage) {
		gl.glBufferData(GL11.GL_ARRAY_BUFFER, size * 4, data.buffer, usage);
	}

	/** size: number of shorts. */
	public static void bufferElementShortData(GL11 gl, int size, ShortBuffer data, int usage) {
		gl.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, size * 2, data, usage);
	}

	public static void vertexZeroPointer(GL11 gl) {
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);
	}

	public static void texCoordZeroPointer(GL11 gl) {
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);
	}

	public static void vertexPointer(GL10 gl, FastFloatBuffer data) {
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, data.buffer);
	}

	public static void texCoordPointer(GL10 gl, FastFloatBuffer data) {
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, data.buffer);
	}
}
