/*
 * Acts as the OpenGL renderer and the lifecycle hub for one GameActivity. The GL thread calls
 * onSurfaceCreated to set fixed drawing state, onSurfaceChanged on resize, and onDrawFrame each
 * frame. onDrawFrame draws the current scene unless there is none, it is paused, or the engine is
 * stopped. Scenes and services share one lifecycle list that receives resume, pause and dispose
 * calls in registration order. Services also get their own threads, tracked by thread id.
 */
package engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.android.opengl.GLSurfaceView;
import com.e3roid.lifecycle.E3LifeCycle;
import com.e3roid.lifecycle.E3Service;
import com.e3roid.opengl.Camera;
import com.e3roid.opengl.GLHelper;
import com.e3roid.opengl.RenderSurfaceView;
import com.e3roid.util.Debug;

import gui.ErrorMessage;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.connectbot.service.TerminalManager;

/**
 * An engine controls a scene and its objects
 */
@SuppressLint("WrongCall")
public class Engine implements E3LifeCycle, GLSurfaceView.Renderer {

	/**
	 * Shared by all engines and created only in the first onMeasure, from the measured view size
	 * and the logical width and height.
	 */
	public static Viewport viewport;
	public static boolean useVBO = true;
	/**
	 * Callers set this to request one screenshot; onDrawFrame clears it after reading the next
	 * frame's pixels.
	 */
	public boolean captureScreen = false;

	protected HashMap<Long, Thread> services = new HashMap<Long, Thread>();
	private ArrayList<E3LifeCycle> lifeCycles = new ArrayList<E3LifeCycle>();
	private Camera camera = new Camera();
	private String openGLDetails = "";

	/**
	 * Volatile because sleep and wakeUp may run on another thread while the render thread spins on
	 * it in onDrawFrame.
	 */
	protected volatile boolean freeze = false;

	private final DisplayMetrics displayMetrics;
	/**
	 * Set whenever the resolution changes, so the camera matrix is reloaded on the GL thread at
	 * the next drawn frame, where a GL context is current.
	 */
	private boolean matrixChanged = false;
	private final GameActivity context;
	/**
	 * Logical view size given to the camera; surface_w and surface_h hold the real GL surface
	 * size, used for glViewport and screen capture.
	 */
	private int width;
	private int height;
	int surface_w;
	int surface_h;
	private boolean stopped = false;
	private Scene scene;

	/**
	 * True only when VBOs are in use and the platform API level is above 10; decided in
	 * onSurfaceCreated.
	 */
	private boolean preserveGLContext = false;

	public Engine(final GameActivity context, int width, int height) {
		this.context = context;
		this.displayMetrics = context.getDisplayMetrics();

		updateResolution(width, height);
	}

	/**
	 * 
	 * @return The path of the image when the screen is saved
	 */
	public static String getCaptureScreenPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/CIG-screen.jpg";
	}

	/**
	 * When the engine is just created
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLHelper.reset(gl);

		GLHelper.hintPerspectiveCorrectionAndFastest(gl);

		gl.glDisable(GL10.GL_DEPTH_TEST);
		GLHelper.enableTextures(gl, true);
		GLHelper.enableTexCoordArray(gl, true);
		GLHelper.enableVertexArray(gl, true);
		GLHelper.enableLighting(gl, false);
		GLHelper.enableDither(gl, false);
		GLHelper.enableColorArray(gl, false); // Use texture color
		GLHelper.enableMultiSample(gl, false);
		GLHelper.enableBlend(gl, true); // This enables transparency
		// A source factor of one with one minus source alpha is the blend for colors already
		// multiplied by their alpha.
		GLHelper.blendMode(gl, GL10.GL_ONE,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		GLHelper.enableCulling(gl, true);
		gl.glFrontFace(GL10.GL_CCW);
		gl.glCullFace(GL10.GL_BACK);

		String gl_ext = gl.glGetString(GL10.GL_EXTENSIONS);
		String gl_ver = gl.glGetString(GL10.GL_VERSION);
		String gl_render = gl.glGetString(GL10.GL_RENDERER);

		// A substring check on the extension list; the result is only reported in openGLDetails
		// and does not change useVBO.
		boolean vbo_support = gl_ext.contains("vertex_buffer_object");
		openGLDetails = "vbo support: " + ((vbo_support) ? "true" : "false")
				+ ", " + "\nversion: " + gl_ver + ", " + "\nrenderer: "
				+ gl_render;
		preserveGLContext = useVBO && Build.VERSION.SDK_INT > 10;
	}

	/**
	 * 
	 * @return Details of the OpenGL driver of the device
	 */
	public String getOpenGLDetails() {
		return openGLDetails;
	}

	public boolean preserveGLContext() {
		return preserveGLContext;
	}

	/**
	 * When the screen size is updated
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		surface_w = w;
		surface_h = h;
		gl.glViewport(0, 0, w, h);
		// Passes the stored logical size, not w and h, so a surface resize changes only the GL
		// viewport while the camera keeps its logical view; the matrix is still marked for reload.
		updateResolution(width, height);
	}

	/**
	 * Main loop
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		if (scene != null && !scene.isPaused() && !stopped) {
			if (matrixChanged) {
				camera.reloadMatrix(gl);
				matrixChanged = false;
			}

			// Blocks the render thread in 25 ms sleeps while frozen, after the matrix reload but
			// before drawing, so no frame is drawn until wakeUp.
			while (freeze) {
				// keep waiting
				try {
					Thread.sleep(25);
				} catch (InterruptedException e) {
				}
			}

			camera.look(gl);
			scene.onDraw(gl);

			if (captureScreen) {
				// Pixels are read here on the GL thread, where the context is current; the colour
				// fix-up, encoding and saving run later in the background.
				int[] buf = new int[surface_w * surface_h];
				IntBuffer ib = IntBuffer.wrap(buf);
				ib.position(0);
				gl.glReadPixels(0, 0, surface_w, surface_h, GL10.GL_RGBA,
						GL10.GL_UNSIGNED_BYTE, ib);

				new AsyncTask<IntBuffer, Void, Void>() {
					@Override
					protected Void doInBackground(IntBuffer... params) {
						boolean problem = false;
						IntBuffer b = params[0];

						int[] pix = b.array();
						// swap red and blue, force full alpha
						for (int i = 0; i < pix.length; i++) {
							// Keeps bits 8 to 15, moves the low byte up to bits 16 to 23, moves
							// bits 16 to 23 down to the low byte, and sets the top byte to 0xff;
							// for 0x11223344 this yields 0xff443322.
							pix[i] = ((pix[i] & 0x0000ff00))
									| ((pix[i] & 0x000000ff) << 16)
									| ((pix[i] & 0x00ff0000) >> 16)
									| 0xff000000;
						}

						// flip vertically, GL rows start at the bottom
						for (int i = 0; i < surface_h - 1 - i; i++) {
							for (int j = 0; j < surface_w; j++) {
								int index = j + (surface_w * i);
								int mirrorIndex = j + (surface_w * (surface_h - 1 - i));
								int tmp = pix[index];
								pix[index] = pix[mirrorIndex];
								pix[mirrorIndex] = tmp;
							}
						}
						Bitmap resizedBitmap = Bitmap.createBitmap(pix,
								surface_w, surface_h, Bitmap.Config.ARGB_8888);

						try {
							FileOutputStream fos = new FileOutputStream(
									getCaptureScreenPath());
							// Saved as JPEG at quality 80; the file at getCaptureScreenPath is
							// overwritten on every capture.
							resizedBitmap.compress(
									Bitmap.CompressFormat.JPEG, 80, fos);
							fos.close();
						} catch (IOException ioe) {
							Log.e("CaptureScreen", "Exception", ioe);
							problem = true;
						}
						if (!problem) {
							// The game is notified on the UI thread because this code runs on a
							// background thread.
							context.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									IsometricGame.game
											.screenshotIsTaken();
								}
							});
						} else {
							// Any failure to write the file shows the message stored under this
							// key.
							ErrorMessage
									.show(GameActivity
											.string("no_internet_connection"));
						}
						return null;
					}
				}.execute(ib);
				// Cleared right after scheduling so each request captures exactly one frame, even
				// while the save is still running.
				captureScreen = false;

			}
		}
	}

	public void setSize(int width, int height) {
		updateResolution(width, height);
	}

	public boolean isPerspective() {
		return camera.isPerspective();
	}

	public void enablePerspective(boolean enable) {
		enablePerspective(enable, true);
	}

	public void enablePerspective(boolean enable, boolean defaultLook) {
		// Returns without touching the camera when the mode already matches, so defaultLook is
		// skipped as well.
		if (isPerspective() == enable)
			return;

		camera.enablePerspective(enable);

		if (defaultLook) {
			camera.defaultLook();
		}
	}

	protected void updateResolution(int width, int height) {
		this.width = width;
		this.height = height;
		camera.setView(width, height);
		// The game may not exist yet when the constructor calls this, so the viewport reset is
		// skipped in that case.
		if (GameActivity.game != null)
			GameActivity.game.resetViewport();

		matrixChanged = true;
	}

	public void onMeasure(final RenderSurfaceView view, int widthMeasureSpec,
			int heightMeasureSpec) {
		int w = View.MeasureSpec.getSize(widthMeasureSpec);
		int h = View.MeasureSpec.getSize(heightMeasureSpec);
		view.updateMeasuredDimension(w, h);
		if (viewport == null) {
			viewport = new Viewport(w, h, width, height);
		}
	}

	public void sleep() {
		freeze = true;
	}

	public void wakeUp() {
		freeze = false;
	}

	/**
	 * Called when app returns to the foreground
	 */
	@Override
	public void onResume() {
		for (E3LifeCycle lifeCycle : lifeCycles) {
			lifeCycle.onResume();
		}
	}

	/**
	 * Called when app is set to background
	 */
	@Override
	public void onPause() {
		for (E3LifeCycle lifeCycle : lifeCycles) {
			lifeCycle.onPause();
		}
	}

	@Override
	public void onDispose() {
		for (E3LifeCycle lifeCycle : lifeCycles) {
			lifeCycle.onDispose();
		}
	}

	public void onLoadScene(Scene scene) {
		this.scene = scene;
		if (!lifeCycles.contains(scene))
			lifeCycles.add(scene);
	}

	public GameActivity getContext() {
		return context;
	}

	public Scene getScene() {
		return scene;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public DisplayMetrics getDisplayMetrics() {
		return displayMetrics;
	}

	public Camera getCamera() {
		return camera;
	}

	/**
	 * Stops the main loop.
	 */
	public void stop() {
		stopped = true;
	}

	/**
	 * Starts the main loop.
	 */
	public void start() {
		stopped = false;
	}

	/**
	 * Register and start E3Service.
	 * 
	 * @param service
	 *            service
	 */
	public long registerService(E3Service service) {
		long serviceId = service.getId();
		// A service whose recorded thread is still alive is not started again and keeps its id;
		// otherwise a new thread runs it and its id becomes that thread's id.
		if (services.containsKey(serviceId)) {
			Thread thc = services.get(serviceId);
			if (thc != null && thc.isAlive()) {
				Debug.d(String.format("Requested service is already started: id=%d",
						service.getId()));
				return service.getId();
			}
		}
		Thread th = new Thread(service);
		th.start();
		long id = th.getId();
		service.setId(id);
		services.put(id, th);
		// A service registered again after its thread died stays listed once.
		if (!lifeCycles.contains(service))
			lifeCycles.add(service);
		return id;
	}

	/**
	 * Stops and interrupt the specified service.
	 * 
	 * @param service
	 *            service
	 */
	public boolean unregisterService(E3Service service) {
		boolean result = false;
		long serviceId = service.getId();
		if (services.containsKey(serviceId)) {
			Thread th = services.get(serviceId);
			// Interrupting only asks the thread to stop; the entry is removed and onDispose is
			// called without waiting for the thread to end.
			if (th.isAlive()) {
				th.interrupt();
			}
			services.remove(serviceId);
			service.onDispose();

			if (lifeCycles.contains(service))
				lifeCycles.remove(service);

			result = true;
		}
		// False when the service's id is not known, in which case nothing is disposed.
		return result;
	}

	public TerminalManager getTerminalManager(Context context) {
		return null;
	}

	/**
	 * Register life cycle object.
	 * 
	 * @param lifeCycle
	 *            life circle object
	 * @return whether the object was added
	 */
	public boolean addLifeCycle(E3LifeCycle lifeCycle) {
		// Refuses duplicates, so each object gets each lifecycle call at most once per round.
		return lifeCycles.contains(lifeCycle) ? false : lifeCycles
				.add(lifeCycle);
	}

	/**
	 * Remove life cycle object.
	 * 
	 * @param lifeCycle
	 *            life circle object
	 * @return whether the object was removed
	 */
	public boolean removeLifeCycle(E3LifeCycle lifeCycle) {
		return lifeCycles.remove(lifeCycle);
	}

}
