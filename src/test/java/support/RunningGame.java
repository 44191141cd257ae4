package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.soldarix.sty.mm.Game;

import data.Database;
import engine.GameActivity;
import game.GameState;
import managers.DataManager;

/**
 * Starts the launcher activity under Robolectric as Android would and runs the main looper, its
 * clock in step with the real time, while the game's own threads (render and game loop) go on.
 * Each test JVM runs one game at a time (restart() starts it again in the same process): the game
 * keeps its world in static fields for the life of the process.
 */
public class RunningGame {
	public final ActivityController<Game> controller;
	public final Game activity;

	private RunningGame(ActivityController<Game> controller) {
		this.controller = controller;
		this.activity = controller.get();
	}

	/** Writes settings (gamestate rows: name, value, name, value...) before the game starts. */
	public static void settings(String... namesAndValues) {
		Application app = RuntimeEnvironment.getApplication();
		Database.setContext(app);
		// A new DataManager reads the database of the context just set.
		GameActivity.dcm = new DataManager();
		GameActivity.dcm.init(app);
		// A first start writes the new game's amounts; without them the next init would seed the
		// starter island again.
		GameState.initGameState();
		// Pairs in order; a trailing name without a value is dropped.
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			GameActivity.dcm.setGameStateProperty(namesAndValues[i], namesAndValues[i + 1]);
		}
	}

	/**
	 * Writes a row of the objects table before the game starts (after settings), as a saved
	 * island holds it: id, key, state, grid position, then column, value... (timer stamps).
	 */
	public static void object(int id, String key, int state, int gridX, int gridY, String... namesAndValues) {
		java.util.HashMap<String, String> row = new java.util.HashMap<String, String>();
		row.put("id", String.valueOf(id));
		row.put("key", key);
		row.put("state", String.valueOf(state));
		row.put("gridX", String.valueOf(gridX));
		row.put("gridY", String.valueOf(gridY));
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			row.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		GameActivity.dcm.saveObject(String.valueOf(id), row);
	}

	/**
	 * Writes a row of the planes table before the game starts (after settings), as a saved game
	 * holds it: id, key, hangar id, then column, value... (destination, time stamps, counters).
	 */
	public static void plane(int id, String key, int hangarId, String... namesAndValues) {
		java.util.HashMap<String, String> row = new java.util.HashMap<String, String>();
		row.put("id", String.valueOf(id));
		row.put("key", key);
		row.put("hangarId", String.valueOf(hangarId));
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			row.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		((managers.DataManager) GameActivity.dcm).saveAirplane(id, row);
	}

	/**
	 * For rule tests that start no game: this test's fresh database (the tables are cached in
	 * static collections), new-game amounts, an empty unit list and a scene for their sprites.
	 */
	public static void freshIsland() {
		Application app = RuntimeEnvironment.getApplication();
		Database.setContext(app);
		// Clearing the cached tables makes the new DataManager read this test's database.
		if (data.DataCollection.getAll() != null) data.DataCollection.getAll().clear();
		GameActivity.dcm = new DataManager();
		GameActivity.dcm.init(app);
		GameState.initGameState();
		// Units make sprites, so a layer must exist before the first is created.
		engine.Scene.setLayers(new engine.Layer[] { new engine.Layer("") });
		GameState.getUnits().clear();
	}

	/** Launches the game and waits until the loading screen is gone. */
	public static RunningGame start() {
		// setup() runs create, start, resume and visible, as a launch does.
		RunningGame game = new RunningGame(Robolectric.buildActivity(Game.class).setup());
		// Loading runs on the game's own threads and may take up to 60 s.
		waitFor(60000, new Condition() {
			public boolean holds() {
				return GameActivity.isLoadingCompleted() && !GameActivity.isLoadingscreenVisible();
			}
		});
		return game;
	}

	public interface Condition {
		boolean holds();
	}

	/** Runs the main looper until the condition holds; false when the time ran out. */
	public static boolean waitFor(long millis, Condition condition) {
		// The condition is checked once more after the last idle, so one met on the final pass
		// still counts.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			idle();
			if (condition.holds()) return true;
			if (System.currentTimeMillis() > end) return false;
			// The sleep lets the game's threads run; the next idle moves the looper's clock by it.
			sleep(20);
		}
	}

	/** Lets the game run for a while in real time, with the main looper serving its posts. */
	public static void play(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			idle();
			sleep(20);
		}
		// Serves the posts made during the final sleep.
		idle();
	}

	/**
	 * Static, shared across games in the JVM; 0 means the looper was never run.
	 */
	private static long lastIdle = 0;

	/** Runs the main looper, its clock moved on by the real time passed since the last run. */
	public static void idle() {
		long now = System.currentTimeMillis();
		// The first call moves the clock by 0 ms; a call 20 ms later by 20 ms.
		long passed = lastIdle == 0 ? 0 : now - lastIdle;
		lastIdle = now;
		shadowOf(Looper.getMainLooper()).idleFor(passed, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Keeps the interrupt for the caller to see.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Leaves as a player does (Back, the offer's close icon, OK in the exit dialog) and starts the
	 * game again in this process, as Android does when it keeps the process.
	 */
	public RunningGame restart() {
		android.app.AlertDialog exit = null;
		// Up to three Backs: the VIP offer may show first and is closed by its icon before the
		// exit dialog comes.
		for (int i = 0; i < 3 && exit == null; i++) {
			activity.onBackPressed();
			idle();
			if (gui.Vip.isOpen()) click(com.soldarix.ciabasis.R.id.close_mall);
			android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			if (shown instanceof android.app.AlertDialog && shown.isShowing()) exit = (android.app.AlertDialog) shown;
		}
		exit.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// OK must finish the activity, or the game would run twice after start().
		if (!activity.isFinishing()) throw new AssertionError("the exit dialog left the game running");
		finish();
		// A new activity; the static world of the process stays.
		return start();
	}

	/**
	 * Static: the create listener is shared by the process.
	 */
	private static final java.util.ArrayList<org.robolectric.shadows.ShadowMediaPlayer> sounds = new java.util.ArrayList<>();

	/** Records the sound effects played from now on; played(raw id) tells whether one was. */
	public static void listenToSounds() {
		sounds.clear();
		// Replaces any earlier create listener.
		org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
	}

	public static boolean played(int rawId) {
		for (org.robolectric.shadows.ShadowMediaPlayer sound : sounds) {
			if (sound.getSourceResId() == rawId) return true;
		}
		return false;
	}

	public void finish() {
		// The lifecycle runs down in the order Android uses.
		controller.pause().stop().destroy();
		idle();
	}

	/** The view with this id that is on the screen (closed windows leave hidden copies behind), or null. */
	public static android.view.View shown(int id) {
		return shown(GameActivity.instance.getWindow().getDecorView(), id);
	}

	private static android.view.View shown(android.view.View view, int id) {
		// isShown is false when the view or any ancestor is hidden, which skips closed windows'
		// copies.
		if (view.getId() == id && view.isShown()) return view;
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			// Last child first, so the copy drawn on top is found first.
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				android.view.View found = shown(group.getChildAt(i), id);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Clicks the shown view with this id and runs the main looper; fails when no such view shows. */
	public static void click(int id) {
		android.view.View view = shown(id);
		if (view == null) throw new AssertionError("no view shown with id " + id);
		view.performClick();
		idle();
	}

	/** The text of the error message on the screen, or null when none shows. */
	public static String errorShown() {
		android.view.View view = shown(com.soldarix.ciabasis.R.id.errormessage);
		return view == null ? null : ((android.widget.TextView) view).getText().toString();
	}

	/**
	 * Waits (up to 10 s) for the reward popup that a finished step brings (the game sleeps under it)
	 * and closes it as the player would.
	 */
	public static void closeReward() {
		if (!waitFor(10000, new Condition() {
			public boolean holds() {
				return gui.Reward.isOpen() && shown(com.soldarix.ciabasis.R.id.reward_close) != null;
			}
		})) throw new AssertionError("no reward shown");
		play(850); // it takes a tap only 800 ms after it shows
		click(com.soldarix.ciabasis.R.id.reward_close);
	}

	/** A finger taps the island at a scene point: the camera is centred on it first. */
	public static void tap(int sceneX, int sceneY) {
		engine.Viewport viewport = engine.Engine.viewport;
		// Centring puts the point on the screen.
		viewport.setCenter(sceneX, sceneY);
		common.Point origin = viewport.getPoint(0, 0), far = viewport.getPoint(10000, 10000);
		// The viewport maps screen to scene linearly, so two points give its inverse: origin.x
		// 500, far.x 20500 and sceneX 1500 give 1000 x 10000 / 20000 = 500 px.
		float x = (sceneX - origin.x) * 10000f / (far.x - origin.x);
		float y = (sceneY - origin.y) * 10000f / (far.y - origin.y);
		android.view.View surface = surface(GameActivity.instance.getWindow().getDecorView());
		long now = android.os.SystemClock.uptimeMillis();
		// Up 50 ms after down: a tap, not a hold.
		android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
		android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
		surface.dispatchTouchEvent(down);
		surface.dispatchTouchEvent(up);
		// Events go back to the pool after dispatch.
		down.recycle();
		up.recycle();
		idle();
	}

	/** One finger event (MotionEvent action) at a scene point, the camera left where it is. */
	public static void touch(int action, int sceneX, int sceneY) {
		common.Point origin = engine.Engine.viewport.getPoint(0, 0), far = engine.Engine.viewport.getPoint(10000, 10000);
		long now = android.os.SystemClock.uptimeMillis();
		android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action,
				(sceneX - origin.x) * 10000f / (far.x - origin.x), (sceneY - origin.y) * 10000f / (far.y - origin.y), 0);
		surface(GameActivity.instance.getWindow().getDecorView()).dispatchTouchEvent(event);
		event.recycle();
		idle();
	}

	/** A finger drags over the island from one tile to another at most 3 tiles away. */
	public static void drag(int fromX, int fromY, int toX, int toY) {
		engine.Tile from = GameActivity.game.getGrid().getTile(fromX, fromY), to = GameActivity.game.getGrid().getTile(toX, toY);
		// The camera is centred on the start tile only; the end tile must still fall on the
		// screen.
		engine.Engine.viewport.setCenter(from.getCenterPixelX(), from.getCenterPixelY());
		touch(android.view.MotionEvent.ACTION_DOWN, from.getCenterPixelX(), from.getCenterPixelY());
		touch(android.view.MotionEvent.ACTION_MOVE, to.getCenterPixelX(), to.getCenterPixelY());
		touch(android.view.MotionEvent.ACTION_UP, to.getCenterPixelX(), to.getCenterPixelY());
	}

	/** The unit on the island with this id (of the objects table), or null. */
	public static objects.StaticUnit unit(int id) {
		for (objects.StaticUnit unit : GameState.getUnits()) {
			// Units not restored from a row may have no id.
			if (unit.getId() != null && unit.getId() == id) return unit;
		}
		return null;
	}

	private static android.view.View surface(android.view.View view) {
		// The first render surface found depth first takes the touches.
		if (view instanceof com.e3roid.opengl.RenderSurfaceView) return view;
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				android.view.View found = surface(group.getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}
}
