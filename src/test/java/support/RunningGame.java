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
 * Starts the launcher activity under Robolectric as Android would and runs the main looper while
 * the game's own threads (render and game loop) go on in real time. Each test JVM runs one game:
 * the game keeps its world in static fields for the life of the process.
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
		GameActivity.dcm = new DataManager();
		GameActivity.dcm.init(app);
		// A first start writes the new game's amounts; without them the next init would seed the
		// starter island again.
		GameState.initGameState();
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			GameActivity.dcm.setGameStateProperty(namesAndValues[i], namesAndValues[i + 1]);
		}
	}

	/** Launches the game and waits until the loading screen is gone. */
	public static RunningGame start() {
		RunningGame game = new RunningGame(Robolectric.buildActivity(Game.class).setup());
		waitFor(30000, new Condition() {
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
		long end = System.currentTimeMillis() + millis;
		while (true) {
			idle();
			if (condition.holds()) return true;
			if (System.currentTimeMillis() > end) return false;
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
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public void finish() {
		controller.pause().stop().destroy();
		idle();
	}
}
