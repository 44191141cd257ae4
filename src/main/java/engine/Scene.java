/*
 * Draws all sprite holders each frame through OpenGL ES 1.1, with every piece of state kept static
 * and shared. Callers queue holders with add and remove, and onDraw applies the queues at the
 * start of the next unpaused frame. It re-sorts by layer, z-order and identifier only when holders
 * were added or a sort was forced, then paints in that order. It rebinds textures and buffers only
 * when the sprite identifier changes. The first full frame is a preloading pass: it paints every
 * sprite at the origin and reports loading progress. Unused textures are unloaded on a timer, and
 * FPS can be measured.
 */
package engine;

import android.annotation.SuppressLint;
import android.view.MotionEvent;

import com.e3roid.drawable.texture.Texture;
import com.e3roid.lifecycle.E3LifeCycle;
import com.e3roid.opengl.GLHelper;

import common.Alert;
import common.F;

import drawables.Image;
import drawables.Sprite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import objects.Icon;
import objects.SpriteHolder;

/**
 * Default scene responsible for rendering Sprites in an OpenGL game.
 */
public class Scene implements E3LifeCycle {

	/**
	 * Ascending draw order. Layer index decides first, but only when both holders have a layer.
	 * Then zindex, then zpriority, then the sprite identifier. A holder on layer 0 sorts before
	 * one on layer 1, whatever their zindex.
	 */
	private static Comparator<SpriteHolder> comparator = new Comparator<SpriteHolder>() {
		@Override
		public int compare(SpriteHolder obj1, SpriteHolder obj2) {

			int val = -1;
			
			if (obj1.getLayer() != null && obj2.getLayer() != null && obj1.getLayer().index < obj2.getLayer().index) {
				// skip
			} else if (obj1.getLayer() != null && obj2.getLayer() != null && obj1.getLayer().index > obj2.getLayer().index) {
				val = 1;
			} else if (obj1.getZindex() < obj2.getZindex()) {
				// skip
			} else if (obj1.getZindex() > obj2.getZindex()) {
				val = 1;
			} else if (obj1.getZpriority() < obj2.getZpriority()) {
				// skip
			} else if (obj1.getZpriority() > obj2.getZpriority()) {
				val = 1;
			} else if (obj1.sprite.getIdentifier().compareTo(obj2.sprite.getIdentifier()) < 0) {
				// skip
			} else if (obj1.sprite.getIdentifier().compareTo(obj2.sprite.getIdentifier()) > 0) {
				val = 1;
			} else {
				val = 0;
			}
			
			return val;
		}
		
	};

	
	
	public static boolean measureFPS = false;
	public static boolean fullPaintJobDone = false;
	
	
	
	/**
	 * Set from the GL object handed to onDraw, so it is null until the first frame.
	 */
	public static GL11 gl;
	/**
	 * Viewport position and size for the current frame; the prev_ fields keep the last values
	 * seen, to detect a change.
	 */
	private static int viewport_x;
	private static int viewport_y;
	private static int viewport_width;
	private static int viewport_height;
	private static int prev_viewport_x;
	private static int prev_viewport_y;
	private static int prev_viewport_width;
	private static int prev_viewport_height;
	/**
	 * Viewport offset scaled by the holder's layer move speed, added to its position when
	 * painting.
	 */
	private static int scene_x;
	private static int scene_y;
	/**
	 * Starts true, so nothing is painted until onResume or setPaused(false).
	 */
	private static boolean paused = true;
	/**
	 * True until the first unpaused frame finishes the preloading pass.
	 */
	private static boolean preloadingNeeded = true;
	private static boolean viewportChanged = true;
	private static boolean forceSortOnNextDraw = true;
	/**
	 * FPS sampling: time marks the start of the window, and draws counts the frames in it.
	 */
	private static long draws = 0;
	private static long time = 0;
	public static long fps = 0;
	private static Layer[] layers;
	private static Layer defaultLayer;
	/**
	 * Timer for unloading textures: first set to 10 seconds, then every 5 seconds.
	 */
	private static Alert textureAlert;

	/**
	 * Holders in draw order. Only onDraw changes this list; other callers go through the queues
	 * below.
	 */
	private static ArrayList<SpriteHolder> holders = new ArrayList<SpriteHolder>();
	private static ArrayList<SpriteHolder> remove = new ArrayList<SpriteHolder>();
	private static ArrayList<SpriteHolder> add = new ArrayList<SpriteHolder>();
	protected Engine engine;


	/**
	 * Runs the static clear, so it releases buffers for every holder, not only for this instance.
	 * Any failure is ignored.
	 */
	@Override
	public void finalize() {
		try {
			clear();
			super.finalize();
		} catch (Throwable e) {
			
		}
	}

	/**
	 * Each layer's index becomes its array position, which the comparator uses. If several are
	 * default, the last one wins.
	 */
	public static void setLayers(Layer[] definition) {
		Scene.layers = definition;
		int i = 0;
		for (Layer layer: Scene.layers) {
			layer.index = i;
			if (layer.isDefault()) {
				Scene.defaultLayer = layer;
			}
			i++;
		}
		return;
	}
	
	/**
	 * Returns the first non-default layer whose assetRegExp appears as a plain substring of the
	 * identifier, or else the default layer. setLayers must be called first.
	 */
	public static Layer getLayer(Sprite sprite) {
		Layer result = defaultLayer;
		for (int i=0;i<layers.length;i++) {
			if (!layers[i].isDefault() && sprite.getIdentifier().contains(layers[i].assetRegExp)) {
				result = layers[i];
				break;
			}
		}
		return result;
	}
	
	public static void add(SpriteHolder sh) {
		if (sh != null) {
			add.add(sh);
		}
	}
	/**
	 * Also drops a pending add. Since removals are applied before additions, a remove followed by
	 * an add in the same frame leaves the holder present.
	 */
	public static void remove(SpriteHolder sh) {
		if (sh != null) {
			remove.add(sh);
			add.remove(sh);
		}
	}
	
	public static void forceSortOnNextDraw() {
		forceSortOnNextDraw = true;
	}
	

	
	/**
	 * Unloads the sprite buffers only once a GL object exists, and clears the image cache; the
	 * holders list itself is kept. Exceptions are swallowed.
	 */
	public static void clear() {
		try {
			if (gl != null) {
				for (SpriteHolder sh : holders) {
					if (sh != null && sh.sprite != null) {
						sh.sprite.unloadBuffer(gl);
					}
				}
			}
			
			
			Image.clearCache();
		} catch (Exception e) {

		}
	}


	
	/**
	 * Runs per-holder updates only after loading has finished and the loading screen is hidden.
	 */
	public static void update() {
		if (Scene.holders != null && GameActivity.isLoadingscreenVisible()==false && GameActivity.isLoadingCompleted()) {
			try {
				for (int i=0;i<Scene.holders.size();i++) {
					if (i < Scene.holders.size()) {
						SpriteHolder sh = Scene.holders.get(i);
						if (sh != null) {
							sh.onSceneUpdate();
						}
					}
				}
			} catch (Exception e) { F.debug(e); }
		}
	}
	

	
	
	
	/**
	 * Called once per frame. It applies queued changes, sorts if needed, and paints visible
	 * holders, or every holder during preloading.
	 */
	public void onDraw(GL10 _gl) {
		Scene.gl = (GL11)_gl;
		GameActivity.updateTimePassedMillis();
		
		// Once preloading is done, frames are skipped while the loading screen shows. During
		// preloading they still draw.
		if (Scene.preloadingNeeded==false && GameActivity.isLoadingscreenVisible() == true) {
			/* skip because loading screen has to be shown */
		} else {
			
			

			if (!GameActivity.isLoadingscreenVisible()) {
				
				if (Scene.textureAlert == null) {
					Scene.textureAlert = Alert.setRelativeExpirationSeconds(10);
				} 
				

				// keepAlive calls later in this frame mark textures in use, so
				// unloadUnusedTextures spares them on the next run.
				if (Scene.textureAlert.isExpired()) {
					Texture.unloadUnusedTextures(Scene.gl);
					Scene.textureAlert = Alert.setRelativeExpirationSeconds(5);
				}
			}
	
			
	
			// FPS counting runs even when paused, because the window check further down sits
			// outside the paused block.
			if (Scene.measureFPS) {
				if (time==0) {
					time = System.currentTimeMillis();
				}
				draws++;
			}
	
	
			if (!paused) {
	
				Scene.viewport_x = Engine.viewport.x;
				Scene.viewport_y = Engine.viewport.y;
				Scene.viewport_width = Engine.viewport.width;
				Scene.viewport_height = Engine.viewport.height;
	
				// viewportChanged is true for exactly one frame after any edge moves, and is
				// passed on to isWithinViewport.
				if (Scene.viewport_x != Scene.prev_viewport_x || Scene.viewport_y != Scene.prev_viewport_y || Scene.viewport_width != Scene.prev_viewport_width || Scene.viewport_height != Scene.prev_viewport_height) {
					Scene.viewportChanged = true;
					Scene.prev_viewport_x = Scene.viewport_x;
					Scene.prev_viewport_y = Scene.viewport_y;
					Scene.prev_viewport_width = Scene.viewport_width;
					Scene.prev_viewport_height = Scene.viewport_height;
				} else {
					Scene.viewportChanged = false;
				}
	
	
	
	
				Scene.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
				GLHelper.switchToModelViewMatrix(Scene.gl);
	
	
				try {
					boolean changed = false;
					// Each queue is copied and then cleared before use, so a call made during this
					// step lands in the next frame.
					if (remove != null && remove.size() > 0) {
						ArrayList<SpriteHolder> removeLocal = new ArrayList<SpriteHolder>();
						removeLocal.addAll(remove);
						remove.clear();

						for (SpriteHolder removeSh : removeLocal) {
							if (removeSh != null) {
								holders.remove(removeSh);
							}
						}
						
						removeLocal.clear();
						
					}
					if (add != null && add.size() > 0) {
						ArrayList<SpriteHolder> addLocal = new ArrayList<SpriteHolder>();
						addLocal.addAll(add);
						add.clear();

						for (SpriteHolder addSh : addLocal) {
							if (addSh != null) {
								holders.add(addSh);
								changed = true;
							}
						}
						
						addLocal.clear();
					}
					
				
						// Only additions set changed, because removing items keeps the rest in
						// sorted order.
						if (Scene.forceSortOnNextDraw || changed) {
							Collections.sort(holders, Scene.comparator);
							Scene.forceSortOnNextDraw = false;
						}
				
						String previousIdentifier = null;
						int len = holders.size();
						for (int i=0;i<len;i++) {
	
							SpriteHolder h = holders.get(i);
	
							if (h.sprite != null && h.sprite instanceof Texture) {
								Texture texture = (Texture) h.sprite;
								texture.keepAlive();
							}
	
							// During preloading, visibility is ignored, so every sprite gets bound
							// and its surface loaded once.
							if (h.sprite != null && (Scene.preloadingNeeded || drawSprite(h))) {
									// Parallax: with viewport_x 200 and a layer move speed of 0.5,
									// scene_x is 100. A holder with no layer uses speed 1.
									Scene.scene_x = (int)(Scene.viewport_x * ((h.getLayer()==null)?1:h.getLayer().getMoveSpeed()));
									Scene.scene_y = (int)(Scene.viewport_y * ((h.getLayer()==null)?1:h.getLayer().getMoveSpeed()));
	
									String identifier = h.sprite.getIdentifier();
	
									// Consecutive holders with the same identifier, ignoring case,
									// reuse the current binding.
									boolean changedSprite = (previousIdentifier == null || previousIdentifier.equalsIgnoreCase(identifier) == false);
									
	
									if (changedSprite) {
										unbindSprite(Scene.gl);
										bindSprite(Scene.gl, h.sprite);
									}
	
	
									if (Scene.preloadingNeeded) {
										// Progress scales by position: holder 50 of 200 reports a
										// quarter of MAX_PROGRESS.
										int progress = (i*LoadingScreenProgress.MAX_PROGRESS) / holders.size();
										LoadingScreenProgress.setPaintingProgress(progress);
										paintSprite(Scene.gl, h.sprite, 0, 0, 1f, 1f, false);
									} else {
										paintSprite(Scene.gl, h.sprite, h.getX()+Scene.scene_x, h.getY()+Scene.scene_y, h.scaleX, h.scaleY, h.mirror);
									}
	
									// After a mirrored sprite this is reset to null. The next
									// sprite then rebinds, and bindSprite reloads the identity
									// matrix, wiping the transforms paintSprite left after a
									// mirror.
									previousIdentifier = (h.mirror == true?null:identifier);
								}
					}
					unbindSprite(Scene.gl);
	
					Scene.fullPaintJobDone  = true;
					// Preloading ends after one complete pass, and progress is set to its full
					// value.
					if (Scene.preloadingNeeded) {
						LoadingScreenProgress.setPaintingProgress(LoadingScreenProgress.MAX_PROGRESS);
						Scene.preloadingNeeded = false;
					}
				} catch (Exception e) {F.debug(e);}
	
	
	
	
			}
	
			// After more than one second, fps = draws*1000/elapsed. For example, 45 draws in 1500
			// ms give 30.
			if (Scene.measureFPS &&  System.currentTimeMillis()-time > 1000) {
				fps = (draws*1000)/ ( System.currentTimeMillis()-time );
				time = 0;
				draws=0;
			}
		}

	}

	/**
	 * Icons always draw unless the view type is SURFACES. Hidden holders never draw, and the rest
	 * depend on the viewport test.
	 */
	private boolean drawSprite(SpriteHolder h) {
		boolean result = false;
		
		if (h instanceof Icon && IsometricGame.viewType != IsometricGame.ViewType.SURFACES ) {
			result = true;
		} else if (h.isVisible() == false) {
			result = false;
		} else {
			result = h.isWithinViewport(Scene.viewportChanged, Scene.viewport_x, Scene.viewport_y, Scene.viewport_width, Scene.viewport_height);
		}
		return result;
	}

	/**
	 * Loads the sprite surface, binds its texture and resets the model-view matrix. The order
	 * matters: the texture ID may be created only by onLoadSurface.
	 */
	@SuppressLint("WrongCall")
	private void bindSprite(GL11 gl, Sprite sprite) {

		sprite.onLoadSurface(gl, false);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, sprite.getTextureID());
		gl.glLoadIdentity();


		// With VBOs, hardware id 0 holds vertices, id 1 holds indices, and the texture buffer
		// holds UVs. Otherwise client-side buffers are used.
		if (Engine.useVBO) {
			GLHelper.bindBuffer(gl, sprite.getGeneratedHardwareId()[0]);
			GLHelper.vertexZeroPointer(gl);

			GLHelper.bindBuffer(gl, sprite.getGeneratedTextureBufferId()[0]);
			GLHelper.texCoordZeroPointer(gl);

			GLHelper.bindElementBuffer(gl, sprite.getGeneratedHardwareId()[1]);
		} else {
			GLHelper.vertexPointer(gl, sprite.getVertexBuffer());
			GLHelper.texCoordPointer(gl, sprite.getCoordBuffer());
		}

	}

	private void paintSprite(GL11 gl, Sprite sprite, int x, int y, float scaleX, float scaleY, boolean mirror) {
		gl.glPushMatrix();
		
		
		gl.glTranslatef(x, y, 0);
		
		
		// Scales around the point (1,1). The scale is applied when either factor is non-zero.
		if (scaleX != 0 || scaleY != 0) {
			gl.glTranslatef(1, 1, 0);
			gl.glScalef(scaleX, scaleY, 1f);
			gl.glTranslatef(-1, -1, 0);
		}
		
		// Flipping x mirrors the sprite around its left edge, so it shifts by its width to stay in
		// place. The flip reverses the triangle winding, hence front-face culling.
		if (mirror) {
			
			gl.glScalef(-1f, 1f, 1f);
			float translate = -sprite.getWidth();	
			gl.glTranslatef(translate, 0, 0);
			
			
			gl.glCullFace(GL10.GL_FRONT);
			
			
		}        

		// Four indices as a triangle fan draw the quad.
		if (Engine.useVBO) {
			gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, 0);
		} else {
			gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, sprite.getIndiceBuffer());
		}


		
		
		gl.glPopMatrix();	
		
		// Runs after the pop, so it acts on the outer matrix and restores back-face culling.
		if (mirror) {
			gl.glTranslatef(sprite.getWidth(),0,0);
			gl.glCullFace(GL10.GL_BACK);
			gl.glScalef(-1f,1f,1f);
		}
		

		GLHelper.checkError(gl);
	}


	/**
	 * Binding 0 to both buffer targets leaves no VBO bound.
	 */
	private void unbindSprite(GL11 gl) {
		GLHelper.bindBuffer(gl, 0);
		GLHelper.bindElementBuffer(gl, 0);
	}


	public static void setPaused(boolean p) {
		Scene.paused = p;
	}
	
	public boolean isPaused() {
		return Scene.paused;
	}

	/**
	 * The same shared pause flag that setPaused writes.
	 */
	@Override
	public void onResume() {
		Scene.paused = false;
	}

	@Override
	public void onPause() {
		Scene.paused = true;
	}

	@Override
	public void onDispose() {
		Scene.clear();
	}

	/**
	 * Keeps the engine, whose width and height the event mappings below need.
	 */
	public void onLoadEngine(Engine engine) {
		this.engine = engine;

	}

	/**
	 * Get the event X position within the game, taking positioning and scaling into account
	 * @param event the motion event
	 * @param viewLocationX the x position of the screen, which is retrieved using view.getLocationOnScreen(location) with location=new int[2]
	 * @param measuredWidth the measured width of the view
	 */
	public int getEventX(MotionEvent event, int viewLocationX, float measuredWidth) {
		return getEventX(event, viewLocationX, measuredWidth, 0);
	}
	
	/**
	 * Maps a view pixel to game units. With engine width 800, measured width 1600, touch x 400 and
	 * the view at 0, the result is 200.
	 */
	public int getEventX(MotionEvent event, int viewLocationX, float measuredWidth, int pointer) {
		float x = (event.getX(pointer) - (viewLocationX));
		int finalX = (int)(this.engine.getWidth() / measuredWidth * x);
		return finalX;
	}

	/**
	 * Get the event Y position within the game, taking positioning and scaling into account
	 * @param event the motion event
	 * @param viewLocationY the y position of the screen, which is retrieved using view.getLocationOnScreen(location) with location=new int[2]
	 * @param measuredHeight the measured height of the view
	 */
	public int getEventY(MotionEvent event, int viewLocationY, float measuredHeight) {
		return getEventY(event, viewLocationY, measuredHeight, 0);
	}
	
	/**
	 * Same mapping vertically, using the engine height.
	 */
	public int getEventY(MotionEvent event, int viewLocationY, float measuredHeight, int pointer) {
		float y = (event.getY(pointer) - (viewLocationY));
		int finalY =  (int)(this.engine.getHeight() / measuredHeight * y);
		return finalY;
	}



}
