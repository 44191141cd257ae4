package engine;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.soldarix.ciabasis.R;

import common.F;
import common.Point;
import drawables.Image;
import game.GameState;
import interfaces.Grid;
import objects.River;
import objects.Road;
import objects.StaticUnit;
import objects.Walkway;
import support.RunningGame;

/**
 * Job: in the HUD's track mode touching free tiles lays roads, walkways and (from level 1, as the
 * data says) rivers, and neighbours change their images; water, locked land and occupied tiles
 * refuse; ✓ pays and keeps them, ✗ removes them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class IsometricGameTracksTest {
	@Test
	public void touchedTilesGetTracksThatArePaidOrRemoved() {
		// Block 5,5 bought (its reward paid): water inside a bought block
		RunningGame.settings("tutorialIsFinished", "1", "lastDailyReward", String.valueOf(F.getYYYYMMDD()),
				"expansion[5,5]", "1", "valueExpansions", "1", "valueExpansions.level", "1");
		RunningGame game = RunningGame.start();
		// A starter road; its image follows which neighbours are roads.
		StaticUnit corner = tile(36, 42).getObject();
		assertEquals("images/road4.png", image(corner));
		int roads = GameState.countFacilities(Road.class);

		RunningGame.click(R.id.hud_road);
		assertEquals(IsometricGame.Mode.BUILD_TRACK, IsometricGame.getMode());
		lay(36, 43);
		lay(33, 43);
		RunningGame.click(R.id.hud_track_walkway);
		// Of the next three walkway taps, 42,44 and 33,48 must stay empty and 35,42 gets no
		// walkway: these are tiles the mode refuses.
		lay(33, 45);
		lay(42, 44);
		lay(33, 48);
		lay(35, 42);
		RunningGame.click(R.id.hud_track_river);
		lay(34, 45);
		assertTrue(tile(34, 45).getObject() instanceof River);
		assertTrue(tile(36, 43).getObject() instanceof Road);
		assertTrue(tile(33, 45).getObject() instanceof Walkway);
		// The new road at 36,43 turns the corner from road4 to road11.
		assertEquals("images/road11.png", image(corner));
		assertEquals("images/road2.png", image(tile(36, 43).getObject()));
		assertNull(tile(42, 44).getObject());
		assertNull(tile(33, 48).getObject());
		assertFalse(tile(35, 42).getObject() instanceof Walkway);
		// Only 36,43 and 33,43 add roads.
		assertEquals(roads + 2, GameState.countFacilities(Road.class));
		long cash = GameState.getAmountCash();
		RunningGame.shown(R.id.hud_confirm_ok).performClick();
		assertEquals(IsometricGame.Mode.DEFAULT, IsometricGame.getMode());
		// Two roads at 10, one walkway at 5 and one river at 20 are paid only on confirming.
		assertEquals(cash - 2 * 10 - 5 - 20, GameState.getAmountCash());
		assertTrue(GameActivity.dcm.objectWithIdExists(tile(33, 45).getObject().getId()));
		assertEquals("1", GameActivity.dcm.getGameStateProperty("TUTORIAL_BUILD_ROAD"));

		// The road step's reward shows
		RunningGame.closeReward();
		cash = GameState.getAmountCash();
		RunningGame.click(R.id.hud_road);
		lay(37, 43);
		StaticUnit laid = tile(37, 43).getObject();
		assertEquals("images/road4.png", image(tile(36, 43).getObject()));
		// Cancel removes the unconfirmed road from the tile, GameState and database, restores the
		// neighbour's image and charges nothing.
		RunningGame.click(R.id.hud_confirm_cancel);
		assertNull(tile(37, 43).getObject());
		assertFalse(GameState.getUnits().contains(laid));
		assertFalse(GameActivity.dcm.objectWithIdExists(laid.getId()));
		assertEquals("images/road2.png", image(tile(36, 43).getObject()));
		assertEquals(cash, GameState.getAmountCash());

		// the last column and row have no east or south neighbours
		assertEquals(2, tile(55, 63).getNeighbours().size());
		// a shape hit-tests at the place it was moved to
		IsometricShape shape = new IsometricShape(0, 0, 1);
		// The point (50, 25) lies inside the shape at its first place, and moving it by (200, 100)
		// moves that point to (250, 125).
		assertTrue(shape.getShape().contains(new Point(50, 25)));
		shape.setLocation(200, 100);
		assertTrue(shape.getShape().contains(new Point(250, 125)));
		game.finish();
	}

	private static Tile tile(int x, int y) {
		return ((Grid) GameActivity.game.getGrid()).getTile(x, y);
	}

	private static void lay(int x, int y) {
		// Taps the tile's center pixel, as a finger would.
		RunningGame.tap(tile(x, y).getCenterPixelX(), tile(x, y).getCenterPixelY());
	}

	private static String image(StaticUnit track) {
		return ((Image) track.getSprite()).getAssetPath();
	}
}
