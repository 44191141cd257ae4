/*
 * Turns touch events into interactions with the isometric map. A one-finger move pans the
 * viewport, or moves the object game_2 reports as being dragged. A two-finger pinch changes the
 * zoom, and a touch in BUILD_TRACK mode places a road, walkway or river on the touched tile. Mode,
 * view type, track type and the touch tracking fields are all static, so every instance shares
 * them and they carry over from one event to the next. Tracks placed in one build session collect
 * in tracks until buildTracks either keeps them or demolishes them.
 */
package engine;

import android.annotation.SuppressLint;
import android.view.MotionEvent;

import com.e3roid.opengl.Camera;

import common.F;
import common.Point;

import java.util.ArrayList;

import managers.WindowManager;

import objects.River;
import objects.Road;
import objects.StaticUnit;
import objects.Track;
import objects.Walkway;

public abstract class IsometricGame extends GameActivity {
	public enum Mode { DEFAULT, DRAGGING, BUILD_TRACK, SHARE, DESTROY, RELOCATE }
	public enum ViewType { DEFAULT, UPGRADES, SURFACES }
	public static Mode mode = Mode.DEFAULT;
	public static ViewType viewType = ViewType.DEFAULT;
	
	/**
	 * The previous and current event positions follow the finger between MOVE events in screen
	 * pixels, while mouse holds the last point converted to world coordinates.
	 */
	private static Point previousEventPosition, currentEventPosition, mouse;
	/**
	 * cancelDragging is set when a finger lifts, so MOVE events arriving after that are ignored.
	 * wasZoomingOrDragging tells the next lift whether the gesture was a pan or a pinch.
	 */
	private static boolean cancelDragging = false, wasZoomingOrDragging = false;
	private static Tile previousTouchedTile, currentTouchedTile;
	private static StaticUnit dragging;
	/**
	 * A value of 0 means there is no pinch baseline yet, so the next measurement only records one.
	 */
	private static float lastFingerDistance;
	/**
	 * Screen-pixel distance moved by one finger since it touched down; past 20 the move counts as
	 * a drag.
	 */
	private static double lastDraggingDistance = 0;
	
	private static String trackType;
	private static ArrayList<Track> tracks;
	
	public static void setMode(Mode _mode) {
		mode = _mode;
	}
	
	public static Mode getMode() {
		return mode;
	}
	
	public static void setViewType(ViewType _viewType) {
		viewType = _viewType;
	}
	
	public static ViewType getViewType() {
		return viewType;
	}
	
	
	public Point getMouse() {
		return mouse;
	}
	
	public static String getTrackType() {
		return trackType;
	}
	
	/**
	 * Only null or one of the three known keys is accepted, and any other key leaves the previous
	 * value in place. null turns track placement off.
	 */
	public static void setTrackType(String key) {
		if(key == null || key.equals("road") || key.equals("walkway") || key.equals("river")) {
			trackType = key;
		}
	}
	
	public void updateMousePosition(MotionEvent event) {
		updateMousePosition((int)event.getX(), (int)event.getY());
	}
	
	/**
	 * Scales the screen pixel to camera size, then offsets it by the viewport. For example, camera
	 * width 800, engine width 400 and x 100 give 200 plus viewport.x. When there is no engine or
	 * camera, mouse keeps its old value.
	 */
	public void updateMousePosition(int x, int y) {
		if(mEngine != null && mEngine.getCamera() != null) {
			Camera cam = mEngine.getCamera();
			Point translated = new Point((cam.getWidth() * x) / mEngine.getWidth(),(cam.getHeight() * y) / mEngine.getHeight());
			mouse = new Point(Engine.viewport.x + translated.x, Engine.viewport.y + translated.y);
		}
	}
	
	@SuppressLint("FloatMath")
	private float getZoomDistance(MotionEvent event) {
		float result = 0f;
		try {
			float currentFingerDistance = (float)Math.sqrt(Math.pow((event.getX(0) - event.getX(1)), 2) + Math.pow((event.getY(0) - event.getY(1)), 2));
			if(lastFingerDistance > 0) {
				result  = (lastFingerDistance / currentFingerDistance);
			}
			lastFingerDistance = currentFingerDistance;
		}
		catch(Exception e) { }
		return result;
	}

	/**
	 * With ok, returns the number of tracks placed and keeps them built; otherwise each one is
	 * demolished and 0 is returned. The list is emptied either way, so the next session starts
	 * fresh.
	 */
	public static int buildTracks(boolean ok) {
		int buildCount = 0;
		if(tracks != null) {
			if(ok) {
				buildCount = tracks.size();
			}
			else {
				for(Track t: tracks) {
					t.demolish();
				}
			}
			tracks.clear();
		}
		return buildCount;
	}
	
	public void screenshotIsTaken() {}
	
	@Override
	@SuppressWarnings("deprecation")
	public synchronized boolean onSceneTouchEvent(MotionEvent event) {
		// While loading, or while any window is showing, the event is consumed so the map
		// underneath does not react.
		if(!mLoadingCompleted || WindowManager.isAnyWindowVisible()) {
			return true;
		}
		else if(Engine.viewport == null || event == null) {
			return false;
		}
		try {
			final int pointers = event.getPointerCount();
			boolean performedAction = false;
			if(game_2.getGrid() == null || Engine.viewport == null) {
				return false;
			}
			
			
			
			// ACTION_MASK strips the pointer index, so the secondary-pointer up and down actions
			// match these cases.
			switch(event.getAction() & MotionEvent.ACTION_MASK) {
			
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_UP:
					mIsFingerDown = false;
					dragging = null;
					cancelDragging = true;
					// A touch with no pan or pinch returns false. When the second finger of a
					// pinch lifts, pointers is 2, so the last finger's lift also reports an
					// action.
					performedAction = wasZoomingOrDragging;
					wasZoomingOrDragging = pointers == 2;
					lastFingerDistance = 0;
					lastDraggingDistance = 0;
					previousTouchedTile = null;
					currentTouchedTile = null;
					return performedAction;
			
				
				
				case MotionEvent.ACTION_POINTER_DOWN:
				case MotionEvent.ACTION_DOWN:
					mIsFingerDown = true;
					// The dragged object is taken at touch-down; when it is null, a later move
					// pans the viewport instead.
					dragging = game_2.getDraggingObject();
					cancelDragging = false;
					if(pointers == 2) {
						wasZoomingOrDragging = true;
						return true;
					}
					else {
						lastFingerDistance = 0;
						lastDraggingDistance = 0;
						previousEventPosition = new Point(event.getX(), event.getY());
						// The touched tile is the grid tile containing the touch point converted
						// through the viewport.
						previousTouchedTile = game_2.getGrid().inside(Engine.viewport.getPoint(event));
							
						// Placement needs a tile with no unit on it, no dragging object on the
						// same grid cell, and coordinates within the grid bounds.
						if(trackType != null && mode == Mode.BUILD_TRACK && previousTouchedTile != null) {
							StaticUnit object = previousTouchedTile.getObject();
							int x = previousTouchedTile.getCoordinates().x;
							int y = previousTouchedTile.getCoordinates().y;
							boolean occupied = false;
							ArrayList<StaticUnit> list = game_2.getDraggingObjects();
							int len = list.size();
							for(int i = 0; i < len && !occupied; i++) {
								if(list.get(i).getGridX() == x && list.get(i).getGridY() == y) {
									occupied = true;
								}
							}
							
							if(!occupied && object == null && game_2.getGrid().isWithinBounds(previousTouchedTile.getCoordX(), previousTouchedTile.getCoordY())) {
								if(tracks == null) {
									tracks = new ArrayList<Track>();
								}
								Track track = null;
								// setTrackType admits only these three keys, so with a non-null
								// trackType one branch always creates the track.
								if(trackType.equals("road")) {
									track = new Road(null);
								}
								else if(trackType.equals("walkway")) {
									track = new Walkway(null);
								}
								else if(trackType.equals("river")) {
									track = new River(null);
								}
								track.snapToTile(previousTouchedTile);
								// A track that fails to build is removed from the game and
								// released, and the event reports false.
								if(track.build()) {
									game_2.addUnit(track);
									tracks.add(track);
									return true;
								}
								else {
									game_2.removeUnit(track);
									track.setSprite(null);
									track.clear();
									return false;
								}
							}
							
						}	
					}	
				break;
			
				case MotionEvent.ACTION_MOVE:
					mIsFingerDown = true;
					// After a lift, moves stay ignored until the next touch-down clears
					// cancelDragging.
					if(cancelDragging) {
						return true;
					}
					else if(pointers == 1) {
						currentEventPosition = new Point(event.getX(), event.getY());
						if(previousEventPosition == null) {
							previousEventPosition = currentEventPosition.clone();
						}
						int screenWidth = MetaData.getScreenWidthPixels(this);
						int screenHeight = MetaData.getScreenHeightPixels(this);
						// The finger delta is scaled from screen pixels to viewport units. For
						// example, viewport width 1600, screen width 800 and a 10 px move give 20.
						float diff_x = (currentEventPosition.x - previousEventPosition.x) * Engine.viewport.getWidth() / screenWidth;
						float diff_y = (currentEventPosition.y - previousEventPosition.y) * Engine.viewport.getHeight() / screenHeight;
						lastDraggingDistance += Math.sqrt(Math.pow(Math.abs(currentEventPosition.x - previousEventPosition.x), 2) + Math.pow(Math.abs(currentEventPosition.y - previousEventPosition.y), 2));
						
						
						
						// Smaller total movement is treated as jitter, so the viewport does not
						// pan.
						if(lastDraggingDistance > 20) {
							
							wasZoomingOrDragging = true;
							performedAction = true;
							
						}
						
						
						
						previousEventPosition = currentEventPosition.clone();
						
						// While an object is dragged outside track building, the finger moves the
						// object; this branch returns before the pan code below.
						if(dragging != null && mode != Mode.BUILD_TRACK) {
							
							
							currentTouchedTile = game_2.getGrid().inside(Engine.viewport.getPoint(event));
							
							if(dragging != null && !dragging.isRoad() && previousTouchedTile != null && currentTouchedTile != null) {
								
								// The tile change is clamped to plus or minus 3 on each axis per
								// event, so a delta of 5 tiles moves the object 3.
								int tile_x_diff = currentTouchedTile.getCoordX() - previousTouchedTile.getCoordX();
								int tile_y_diff = currentTouchedTile.getCoordY() - previousTouchedTile.getCoordY();
								
								tile_x_diff = Math.max(-3,tile_x_diff );
								tile_x_diff = Math.min(3,tile_x_diff);
								
								tile_y_diff = Math.max(-3,tile_y_diff );
								tile_y_diff = Math.min(3,tile_y_diff);
								
							
								if(dragging != null) {
									performedAction = true;
									if(dragging.getGridX() != null && 
									   dragging.getGridY() != null) {
									
									
									
									
									Tile nextTile = game_2.getGrid().getTile(
											dragging.getGridX() + tile_x_diff,
											dragging.getGridY() + tile_y_diff);
									
									
									
									// getTile yields null off the grid, and the object then stays
									// where it is.
									if(nextTile != null) {
										
										dragging.snapToTile(nextTile);
										
										
										// scroll the viewport when the dragged object reaches its edge
										int left = -(Engine.viewport.x);
										int right = -(Engine.viewport.x) + Engine.viewport.getWidth();
										int top = -(Engine.viewport.y);
										int bottom = -(Engine.viewport.y) + Engine.viewport.getHeight();
										int move_x = 0;
										int move_y = 0;
										if(nextTile.x < left) {
											move_x = 10;
										}
										if(nextTile.x + Tile.WIDTH > right) {
											move_x = -10;
										}
										if(nextTile.y < top) {
											move_y = 5;
										}
										if(nextTile.y + Tile.HEIGHT > bottom) {
											move_y = -5;
										}
										
									 
									if(move_x != 0 || move_y != 0) {
											
											Engine.viewport.move(move_x, move_y, false);
											
										}
									}
									}
								}
								
							}
							
							// Stored even when null, so the next delta is measured from the latest
							// touched tile.
							previousTouchedTile = currentTouchedTile;
							
							
							return performedAction;
							
							
						}

						// Panning only starts once the 20-pixel threshold has been passed during
						// this gesture.
						if(performedAction) {
							Engine.viewport.move(diff_x, diff_y, false);
						}
						return performedAction;
						
						
						
						
					}
					else if(pointers == 2) {
						wasZoomingOrDragging = true;
						// The zoom is multiplied by the ratio. For example, zoom 1.0 with fingers
						// moving from 100 to 80 apart becomes 1.25; a ratio of 0 from the first
						// sample is skipped.
						float zoomDistance = getZoomDistance(event);
						
						
						
						
						if(zoomDistance > 0) {
							Engine.viewport.setZoom(Engine.viewport.getZoom() * zoomDistance);
						}
						return true;
						
					}
				break;
			}
		}
		catch(Exception e) {
			// Any failure is logged, and the event falls through to report that it was not
			// handled.
			System.out.println("触摸事件异常：" + e.toString());
			F.debug(e);
		}
		return false;
	}
}
