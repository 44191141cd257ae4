// Stand-in for a vendored copy of GLSurfaceView (outside library, not rebuilt): only its Renderer interface; com.e3roid.opengl.RenderSurfaceView drives it.
package com.android.opengl;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLSurfaceView {

	private GLSurfaceView() {
	}

	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);

		void onSurfaceChanged(GL10 gl, int width, int height);

		void onDrawFrame(GL10 gl);
	}
}
