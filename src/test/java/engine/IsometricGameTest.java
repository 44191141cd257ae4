package engine;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.soldarix.sty.mm.Game;

import common.F;
import gui.Building;
import managers.WindowManager;
import support.RunningGame;

/**
 * One finger drags the camera, two fingers zoom it (within Viewport's limits); fingers go through
 * the activity's touch dispatch, as the system delivers them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class IsometricGameTest {
	/**
	 * Static so touch() can dispatch to it.
	 */
	private static GameActivity activity;

	@Test
	public void dragPansAndPinchZoomsWithinLimits() {
		RunningGame.settings("tutorialIsFinished", "1", "lastDailyReward", String.valueOf(F.getYYYYMMDD()));
		RunningGame game = RunningGame.start();
		activity = game.activity;
		assertTrue(RunningGame.waitFor(3000, new RunningGame.Condition() {
			public boolean holds() {
				return !WindowManager.isAnyWindowVisible();
			}
		}));
		Viewport v = Engine.viewport;
		int screenWidth = activity.getWindow().getDecorView().getWidth();

		// drag 120 px left and 60 px up from the middle of the world: the scene follows the finger,
		// scaled by the zoom
		v.setCenter(GameActivity.getBackgroundTotalWidth() / 2, GameActivity.getBackgroundTotalHeight() / 2);
		int x = v.x, y = v.y, width = v.width, height = v.height;
		touch(MotionEvent.ACTION_DOWN, 400, 250);
		touch(MotionEvent.ACTION_MOVE, 340, 220);
		touch(MotionEvent.ACTION_MOVE, 280, 190);
		touch(MotionEvent.ACTION_UP, 280, 190);
		// 120 screen px become 120 x width / screenWidth world px; for example, a width of 1200 on
		// an 800 px screen gives 180. The delta of 2 absorbs rounding.
		assertEquals(x - 120 * width / screenWidth, v.x, 2);
		assertEquals(y - 60 * height / (float) activity.getWindow().getDecorView().getHeight(), v.y, 2);
		assertFalse("a drag is no tap", Building.isOpen() || WindowManager.isAnyWindowVisible());

		// fingers apart: the view shrinks by the distance ratio, then stops at MIN_ZOOM
		double zoom = v.getZoom();
		touch(MotionEvent.ACTION_DOWN, 300, 240);
		// The pointer index shifted into the action marks the second finger going down.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 240, 500, 240);
		// This first move fixes the starting distance at 200 px.
		touch(MotionEvent.ACTION_MOVE, 300, 240, 500, 240);
		touch(MotionEvent.ACTION_MOVE, 290, 240, 510, 240);
		// Fingers 200 then 220 apart multiply the zoom by 200 / 220; width is screenWidth x zoom,
		// so spreading the fingers shrinks the view.
		assertEquals(zoom * 200 / 220, v.getZoom(), 1e-6);
		// 800 apart would go far below MIN_ZOOM, so the zoom is held there.
		touch(MotionEvent.ACTION_MOVE, 0, 240, 800, 240);
		assertEquals(Viewport.MIN_ZOOM, v.getZoom(), 1e-9);
		assertEquals((int) (screenWidth * Viewport.MIN_ZOOM), v.width);
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 240, 800, 240);
		// Both fingers are lifted so the next pinch starts a new gesture.
		touch(MotionEvent.ACTION_UP, 0, 240);

		// fingers together: stops at MAX_ZOOM
		touch(MotionEvent.ACTION_DOWN, 100, 240);
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 240, 700, 240);
		touch(MotionEvent.ACTION_MOVE, 100, 240, 700, 240);
		// From 600 apart to 40 is a factor of 15, well past MAX_ZOOM.
		touch(MotionEvent.ACTION_MOVE, 380, 240, 420, 240);
		assertEquals(Viewport.MAX_ZOOM, v.getZoom(), 1e-9);
		assertEquals((int) (screenWidth * Viewport.MAX_ZOOM), v.width);
		game.finish();
	}

	@Test
	@Config(qualifiers = "w2400dp-h1600dp-land")
	public void farthestZoomOnALargeScreenKeepsItsShapeWithinTheScene() {
		// as the engine sets up its viewport on the first measure of a 2400x1600 screen
		activity = Robolectric.buildActivity(Game.class).get();
		GameActivity.instance = activity;
		int sceneWidth = GameActivity.getBackgroundTotalWidth();
		GameActivity.mEngine = new Engine(activity, sceneWidth, GameActivity.getBackgroundTotalHeight());
		Viewport v = new Viewport(2400, 1600, sceneWidth, GameActivity.getBackgroundTotalHeight());
		v.setZoom(Viewport.MAX_ZOOM);
		// At the farthest zoom the view is exactly as wide as the scene, and its height keeps the
		// screen's 1600 / 2400 shape.
		assertEquals(sceneWidth, v.width);
		assertEquals(sceneWidth * 1600 / 2400, v.height);
	}

	/** One event with a finger at each (x, y) pair, dispatched to the activity. */
	private static void touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		long now = SystemClock.uptimeMillis();
		// Down and event time are both now; the touchscreen source makes the activity treat it as
		// a finger touch.
		MotionEvent event = MotionEvent.obtain(now, now, action, n, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
		// Idled after each event so posted work runs before the next one.
		RunningGame.idle();
	}
}
