package engine;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.soldarix.ciabasis.R;

import common.F;
import common.Point;
import game.Game;
import game.GameState;
import gui.Building;
import gui.Hangar;
import managers.WindowManager;
import objects.StaticUnit;
import support.RunningGame;

/**
 * Taps (down and up, no drag) on the island go to the building under the finger: its window opens,
 * or in DESTROY mode it is marked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // taps test the building image's pixels
@Config(qualifiers = "w800dp-h480dp-land")
public class GameActivityTest {

	@Test
	public void tapOpensTheBuildingsWindowOrMarksItInDestroyMode() {
		// The test waits until no window is visible before tapping.
		RunningGame.settings("tutorialIsFinished", "1", "lastDailyReward", String.valueOf(F.getYYYYMMDD()));
		RunningGame game = RunningGame.start();
		assertTrue(RunningGame.waitFor(3000, noWindow));

		StaticUnit terminal = unit("terminal");
		tapOn(terminal);
		assertTrue("terminal opens the building window", Building.isOpen());
		assertSame(terminal, Building.getObject());
		// Each window is closed and the test waits for it, so the next tap reaches the island.
		game.activity.onBackPressed();
		assertTrue(RunningGame.waitFor(3000, noWindow));

		tapOn(unit("hangar1"));
		assertTrue("hangar opens its own window", Hangar.isOpen());
		assertFalse(Building.isOpen());
		game.activity.onBackPressed();
		assertTrue(RunningGame.waitFor(3000, noWindow));

		// In DESTROY mode a tap marks the building and opens no window.
		RunningGame.click(R.id.hud_destroy);
		StaticUnit resort = unit("resort1");
		tapOn(resort);
		assertTrue("marked for demolishing", resort.isMarkedForDemolishing());
		assertFalse(WindowManager.isAnyWindowVisible());
		game.finish();
	}

	private static final RunningGame.Condition noWindow = new RunningGame.Condition() {
		public boolean holds() {
			return !WindowManager.isAnyWindowVisible();
		}
	};

	private static StaticUnit unit(String key) {
		for (StaticUnit u : GameState.getUnits()) if (key.equals(u.getKey())) return u;
		throw new AssertionError("no " + key);
	}

	/** Taps the middle of the unit's footprint (tiles are 100 x 50, tile (x, y) has its top corner at top + ((x - y) * 50, (x + y) * 25)). */
	private static void tapOn(StaticUnit u) {
		Point top = Game.grid.getTopCorner();
		// Coordinates are doubled so the footprint's middle stays an integer. A 2 x 2 unit at (48,
		// 44) gives x = 98 and y = 90: (98 - 90) x 100 / 4 = 200 px right of the top corner and
		// 188 x 50 / 4 = 2350 px below it.
		int x = 2 * u.getGridX() + u.getBlocksSizeX(), y = 2 * u.getGridY() + u.getBlocksSizeY();
		RunningGame.tap(top.x + (x - y) * Tile.WIDTH / 4, top.y + (x + y) * Tile.HEIGHT / 4);
		RunningGame.idle();
	}
}
