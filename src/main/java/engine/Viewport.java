/*
 * Keeps the visible part of the scene as a rectangle, which is used to turn screen touches into
 * scene points and to apply zoom. The constructor stores the screen and scene sizes in static
 * fields, works out the zoom limits from the physical screen diagonal, and then applies the
 * default zoom. x and y hold the negated scene offset, kept between 0 and -(scene size - view
 * size). getPoint adds that offset to a screen pixel scaled by view size over screen size. setZoom
 * resizes the engine camera and shifts the offset so the view stays centred.
 */
package engine;

import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.e3roid.opengl.Camera;

import common.Point;
import common.Rectangle;

@SuppressWarnings("serial")
public class Viewport extends Rectangle{
	
	/**
	 * These limits are static and stay zero until a Viewport has been constructed; building
	 * another Viewport overwrites them.
	 */
	public static double MIN_ZOOM;
	public static double MAX_ZOOM;
	public static double DEFAULT_ZOOM;
	private static double zoomfactor = 1;
	private static int screenWidth;
	private static int screenHeight;
	private static int sceneWidth;
	private static int sceneHeight;
	private static long mLastMoveTime;
	
	public Viewport(int __screenWidth, int __screenHeight, int __sceneWidth, int __sceneHeight){
		//use dimensions from engine, as our camera might not be initialized yet.
		super(0,0,MetaData.getScreenWidthPixels(GameActivity.instance),MetaData.getScreenHeightPixels(GameActivity.instance));
		
		sceneWidth = __sceneWidth;
		sceneHeight = __sceneHeight;
		screenWidth = __screenWidth;
		screenHeight = __screenHeight;
		DisplayMetrics dm = new DisplayMetrics();
		GameActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The width in pixels is divided by dots per inch to give inches, so the diagonal below
		// comes out in inches and is then multiplied by 2.54 to give centimetres.
		double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		double screenCentimeter = Math.sqrt(x+y)*2.54;
		// pixels per centimeter of screen diagonal, depending on the device size
		double tileCenti = 60;
		if(screenCentimeter <= 12)
			tileCenti = 80;
		if(screenCentimeter >= 20)
			tileCenti = 40;
		// Example: a 10 cm diagonal takes the 80 branch, giving 800 pixels; on a 480-pixel-wide
		// screen MIN_ZOOM is about 1.67, MAX_ZOOM about 4.83 and DEFAULT_ZOOM about 2.45.
		double xPixelsOnDefaultZoom = tileCenti*screenCentimeter;
		MIN_ZOOM = xPixelsOnDefaultZoom/MetaData.getScreenWidthPixels(GameActivity.instance);
		MAX_ZOOM = 2.9f*MIN_ZOOM;
		DEFAULT_ZOOM = 1.47f*MIN_ZOOM;
		
		setDefaultZoom();
		mLastMoveTime = SystemClock.uptimeMillis();
	
	}
	
	/**
	 * x and y are never positive, so their absolute values are the scene position of the view's
	 * top-left corner.
	 */
	public Rectangle getAbsoluteBounds() {
		return new Rectangle(Math.abs(x), Math.abs(y), width, height);
	}
	public void move(final float x, final float y){
		move(x,y,true);
	}

	public void move(final float move_x, final float move_y, boolean checkTimer){
		boolean move = false;
		
		//no timer?
		if(!checkTimer)
			move = true;
		
		if(!move){
			long now = System.currentTimeMillis();
			// A timed move only goes ahead if more than 150 ms have passed since the previous
			// timed call, and every timed call resets the timestamp.
			move = now - mLastMoveTime > 150;
			mLastMoveTime = now;
		}
		
		if(move){
			// Example: scene 4000 wide, view 1000, x = -100, move_x = -3500 gives -3600, which is
			// clamped to -3000 so the view cannot pass the scene edge.
			super.x = (int) Math.max(Math.min(0, super.x+move_x), (sceneWidth - width)*-1);
			super.y = (int) Math.max(Math.min(0, super.y+move_y), (sceneHeight - height)*-1);
		}
	}
	
	public void setCenter(final int x, final int y){
		// The requested scene point becomes the view centre: centre 2000 with width 1000 gives x =
		// -1500, within the same clamp that move uses.
		super.x = Math.max(Math.min(0, (x - (this.width / 2)) * -1), (sceneWidth - width)*-1);
		super.y = Math.max(Math.min(0, (y - (this.height / 2)) * -1), (sceneHeight - height)*-1);
	}
	
	public Point getPoint(MotionEvent e, int index) {
		return getPoint((int) e.getX(index), (int) e.getY(index));
	}
	
	public Point getPoint(MotionEvent e) {
		return getPoint((int) e.getX(), (int) e.getY());
	}
	
	public Point getPoint(Point p) {
		return getPoint(p.x, p.y);
	}
	
	/**
	 * Example: x = -1500, width 2000, screenWidth 1000, p_x = 100 gives 1500 + 2000*100/1000 =
	 * 1700, using integer division after the multiplication.
	 */
	public Point getPoint(final int p_x, final int p_y){
		return new Point(
			super.x*-1 + width * p_x / screenWidth,
			super.y*-1 + height * p_y / screenHeight
		);
	}
	
	public double getZoom(){
		return zoomfactor;
	}
	
	public boolean setDefaultZoom(){
		return setZoom(DEFAULT_ZOOM);
	}
	
	public boolean setZoom(double zoom){
		boolean result = false;
		// This returns false and changes nothing until the engine and its camera exist.
		if(GameActivity.instance != null && GameActivity.mEngine != null && GameActivity.mEngine.getCamera() != null){
			Camera cam = GameActivity.mEngine.getCamera();
			zoom = Math.min(MAX_ZOOM, zoom);
			zoom = Math.max(MIN_ZOOM, zoom);
			int new_width = (int)(screenWidth * zoom);
			int new_height = (int)(screenHeight * zoom);
			// If the zoomed view is wider or taller than the scene it is clamped to the scene, and
			// the other side keeps the screen's aspect ratio.
			if(new_width > sceneWidth){
				new_width = sceneWidth;
				// Example: screen 800x480 at zoom 2 gives 1600x960; on a scene 1200 wide this
				// becomes 1200x720.
				new_height = sceneWidth * screenHeight / screenWidth;
			}
			if(new_height > sceneHeight){
				new_height = sceneHeight;
				new_width = sceneHeight * screenWidth / screenHeight;
			}
			int old_width = cam.getWidth();
			int old_height = cam.getHeight();
			zoomfactor = zoom;
			cam.setView(new_width, new_height);
			// The size is read back from the camera, so the rectangle matches whatever the camera
			// accepted.
			width = cam.getWidth();
			height = cam.getHeight();
			// Half the growth is added to the negative offset, which keeps the centre in place;
			// the untimed move also clamps the result to the scene.
			move((new_width - old_width) / 2,(new_height - old_height) / 2, false);
			result = true;
		}
		return result;
	}
	
	 public void centerCamera(){
		 if(GameActivity.game.getGrid() != null) {
			 // These raw offsets are not clamped here; the move inside setZoom clamps them, but
			 // only if the camera exists.
			 x = -GameActivity.game.getGrid().getTopCorner().x + width / 2;
			 y = -GameActivity.game.getGrid().getTopCorner().y - 400;
			 setZoom(DEFAULT_ZOOM);
		 }
	 }
}
