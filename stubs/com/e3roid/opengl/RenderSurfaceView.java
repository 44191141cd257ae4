// Stand-in for the e3roid GL view (outside library, not rebuilt): a plain View whose own thread calls the Renderer ~30 times a second with a do-nothing GL.
package com.e3roid.opengl;

import android.content.Context;
import android.view.View;

import com.android.opengl.GLSurfaceView;

import engine.Engine;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class RenderSurfaceView extends View {

	private static final long FRAME_MILLIS = 33;

	private final Object lock = new Object();
	private GLSurfaceView.Renderer renderer;
	private Thread thread;
	private boolean running = false;
	private boolean paused = false;
	private boolean preserveContext = false;
	private int surfaceWidth = 0;
	private int surfaceHeight = 0;

	public RenderSurfaceView(Context context) {
		super(context);
	}

	/** Starts the render thread; it begins drawing once the view has a size. */
	public void setRenderer(GLSurfaceView.Renderer renderer) {
		// A second call does not throw here, unlike GLSurfaceView, which throws
		// IllegalStateException; a render loop that is already running keeps drawing with the
		// renderer it began with.
		this.renderer = renderer;
		start();
	}

	/** false (the default): a resume after a pause calls onSurfaceCreated again. */
	public void setPreserveEGLContextOnPause(boolean preserve) {
		preserveContext = preserve;
	}

	public void onResume() {
		synchronized (lock) {
			paused = false;
			lock.notifyAll();
		}
	}

	public void onPause() {
		synchronized (lock) {
			// This only sets a flag and returns at once, unlike GLSurfaceView, whose onPause waits
			// for its render thread to pause, so a frame may still be drawn after this returns.
			paused = true;
		}
	}

	/** Stops the render thread (call from the activity's onDestroy). */
	public void onDestroy() {
		Thread t;
		synchronized (lock) {
			running = false;
			t = thread;
			thread = null;
			lock.notifyAll();
		}
		if (t != null && t != Thread.currentThread()) {
			t.interrupt();
			try {
				t.join(1000);
			} catch (InterruptedException e) {
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (renderer instanceof Engine) {
			((Engine) renderer).onMeasure(this, widthMeasureSpec, heightMeasureSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void updateMeasuredDimension(int width, int height) {
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		synchronized (lock) {
			surfaceWidth = w;
			surfaceHeight = h;
			lock.notifyAll();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (renderer != null) {
			start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		onDestroy();
		super.onDetachedFromWindow();
	}

	private void start() {
		synchronized (lock) {
			if (thread != null) {
				return;
			}
			running = true;
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					renderLoop(renderer);
				}
			}, "GLThread");
			thread.setDaemon(true);
			thread.start();
		}
	}

	private void renderLoop(GLSurfaceView.Renderer renderer) {
		GL10 gl = newGL();
		boolean created = false;
		int w = 0, h = 0;
		while (true) {
			synchronized (lock) {
				while (running && (paused || surfaceWidth <= 0 || surfaceHeight <= 0)) {
					if (paused && !preserveContext) {
						created = false;
					}
					try {
						lock.wait();
					} catch (InterruptedException e) {
					}
				}
				if (!running || thread != Thread.currentThread()) {
					return;
				}
				if (surfaceWidth != w || surfaceHeight != h) {
					w = surfaceWidth;
					h = surfaceHeight;
					if (created) {
						renderer.onSurfaceChanged(gl, w, h);
					}
				}
			}
			if (!created) {
				// The config is null here, unlike GLSurfaceView, which passes the EGLConfig it
				// chose.
				renderer.onSurfaceCreated(gl, null);
				renderer.onSurfaceChanged(gl, w, h);
				created = true;
			}
			renderer.onDrawFrame(gl);
			try {
				Thread.sleep(FRAME_MILLIS);
			} catch (InterruptedException e) {
			}
		}
	}

	/** A GL10/GL11 that does nothing: glGetString gives "", glGen* give fresh ids, the rest 0/false/null. */
	private static GL10 newGL() {
		return (GL10) Proxy.newProxyInstance(RenderSurfaceView.class.getClassLoader(), new Class<?>[] { GL11.class },
				new InvocationHandler() {
					private int nextId = 1;

					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						String name = method.getName();
						if (name.equals("glGetString")) {
							return "";
						} else if (name.startsWith("glGen") && args != null && args.length >= 2) {
							int n = (Integer) args[0];
							if (args[1] instanceof int[]) {
								int[] ids = (int[]) args[1];
								int offset = args.length > 2 ? (Integer) args[2] : 0;
								for (int i = 0; i < n; i++) {
									ids[offset + i] = nextId++;
								}
							} else if (args[1] instanceof IntBuffer) {
								IntBuffer ids = (IntBuffer) args[1];
								for (int i = 0; i < n; i++) {
									ids.put(ids.position() + i, nextId++);
								}
							}
							return null;
						} else if (name.equals("toString")) {
							return "GL (stand-in)";
						} else if (name.equals("hashCode")) {
							return System.identityHashCode(proxy);
						} else if (name.equals("equals")) {
							return proxy == args[0];
						}
						Class<?> type = method.getReturnType();
						if (type.isPrimitive() && type != void.class) {
							return Array.get(Array.newInstance(type, 1), 0);
						}
						return null;
					}
				});
	}
}
