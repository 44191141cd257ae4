package objects;

import static org.junit.Assert.*;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.soldarix.ciabasis.R;

import common.F;
import engine.GameActivity;
import engine.IsometricGame;
import gui.Building;
import interfaces.Grid;
import support.RunningGame;

/**
 * Job: a building is relocated from its Building window (✓ puts it down elsewhere) and in the
 * HUD's relocate mode by a tap (✗ puts it back); the HUD's mirror icon mirrors the moved building
 * and that is saved, terminal and runway refuse.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // taps hit the mirrored image's pixels
public class StaticUnitRelocateTest {
	@Test
	public void relocatedBuildingMovesOrGoesBack() {
		RunningGame.settings("tutorialIsFinished", "1", "lastDailyReward", String.valueOf(F.getYYYYMMDD()));
		RunningGame game = RunningGame.start();
		Grid grid = GameActivity.game.getGrid();
		// Id 4 is the starter island's resort row, on tile (37, 40).
		GridObject resort = (GridObject) RunningGame.unit(4);

		resort.click();
		// The window's relocate button closes it, enters dragging and frees the old tiles at once.
		RunningGame.click(R.id.button2);
		assertFalse(Building.isOpen());
		assertEquals(IsometricGame.Mode.DRAGGING, IsometricGame.getMode());
		assertNull(grid.getTile(37, 40).getObject());
		// Three tiles down, within drag's limit.
		RunningGame.drag(37, 40, 37, 43);
		RunningGame.click(R.id.hud_confirm_mirror);
		RunningGame.click(R.id.hud_confirm_ok);
		assertEquals(IsometricGame.Mode.DEFAULT, IsometricGame.getMode());
		// The building covers more than one tile: (38, 44) lies under it while its saved anchor is
		// (37, 43).
		assertSame(resort, grid.getTile(38, 44).getObject());
		assertNull(grid.getTile(37, 40).getObject());
		assertEquals(3, resort.getState());
		// The row is written when the move is confirmed.
		assertEquals("43", GameActivity.dcm.getObjectProperties(4).get("gridY"));
		assertTrue(resort.isMirrored());
		assertEquals("1", GameActivity.dcm.getObjectProperties(4).get("mirrored"));
		// The relocate step's reward shows
		RunningGame.closeReward();

		RunningGame.click(R.id.hud_relocate);
		assertEquals(IsometricGame.Mode.RELOCATE, IsometricGame.getMode());
		// The centre of the resort's image; with native graphics the tap tests its pixels.
		RunningGame.tap(resort.getX() + resort.getWidth() / 2, resort.getY() + resort.getHeight() / 2);
		assertEquals(IsometricGame.Mode.DRAGGING, IsometricGame.getMode());
		RunningGame.drag(37, 43, 34, 44);
		// Cancel puts it back at (37, 43), leaving (34, 44) empty.
		RunningGame.click(R.id.hud_confirm_cancel);
		assertEquals(IsometricGame.Mode.DEFAULT, IsometricGame.getMode());
		assertEquals(37, (int) resort.getGridX());
		assertSame(resort, grid.getTile(37, 43).getObject());
		assertNull(grid.getTile(34, 44).getObject());

		// Ids 18 and 20 are the terminal and the runway; mirror leaves both unmirrored.
		RunningGame.unit(18).mirror();
		assertFalse(RunningGame.unit(18).isMirrored());
		RunningGame.unit(20).mirror();
		assertFalse(RunningGame.unit(20).isMirrored());
		game.finish();
	}
}
