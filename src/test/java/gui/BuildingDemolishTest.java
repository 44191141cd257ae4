/*
 * Seeds a saved game with a fountain, a country house and a plane in hangar 1, starts it, then
 * drives demolition through clicks and taps while checking unit states, the grid, the unit list
 * and the stored records. The setup calls come before RunningGame.start so they are in place when
 * the game starts; every later check reads the static game that start left in GameActivity.
 */
package gui;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.soldarix.ciabasis.R;

import common.F;
import engine.GameActivity;
import engine.IsometricGame;
import engine.Tile;
import interfaces.Grid;
import objects.GridObject;
import objects.Hangar;
import objects.StaticUnit;
import support.RunningGame;

/**
 * Job: demolish one building from its Building window (confirm dialog, state 5, gone when the
 * timer ends, the bulldozer heard) and many in the HUD's demolish mode (roads at once, a second tap
 * unmarks one); the terminal and a hangar that holds a plane cannot be marked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class BuildingDemolishTest {
	@Test
	public void demolishedBuildingsAndRoadsLeaveTheIsland() {
		// Tutorial done and today's daily reward already claimed, so neither opens a window in
		// front of the Building window.
		RunningGame.settings("tutorialIsFinished", "1", "lastDailyReward", String.valueOf(F.getYYYYMMDD()));
		RunningGame.object(50, "fountain", 3, 33, 44);
		RunningGame.object(51, "countryhouse", 3, 32, 46);
		RunningGame.plane(60, "plane1", 1);
		RunningGame game = RunningGame.start();
		Grid grid = GameActivity.game.getGrid();
		GridObject fountain = (GridObject) RunningGame.unit(50), house = (GridObject) RunningGame.unit(51);
		GridObject terminal = (GridObject) RunningGame.unit(18);
		Hangar hangar = (Hangar) RunningGame.unit(1);
		// The plane in this hangar is what should keep it from being marked further down.
		assertFalse(hangar.isEmpty());

		house.click();
		RunningGame.click(R.id.button1);
		assertTrue(Dialog.isOpen());
		// Listening starts just before the confirm, so the demolish sound is caught at that click.
		RunningGame.listenToSounds();
		RunningGame.click(R.id.dialog_ok);
		assertTrue("bulldozer", RunningGame.played(R.raw.demolish));
		assertFalse(Building.isOpen() || Dialog.isOpen());
		assertEquals(5, house.getState());
		assertTrue(house.getDemolishTimeLeftSeconds() > 0);

		RunningGame.click(R.id.hud_destroy);
		assertEquals(IsometricGame.Mode.DESTROY, IsometricGame.getMode());
		Tile end = grid.getTile(39, 47);
		StaticUnit road = end.getObject();
		// Three taps on one road tile mark, unmark and mark it again, so the road ends up marked
		// for the confirm.
		RunningGame.tap(end.getCenterPixelX(), end.getCenterPixelY());
		assertTrue(road.isMarkedForDemolishing());
		RunningGame.tap(end.getCenterPixelX(), end.getCenterPixelY());
		assertFalse(road.isMarkedForDemolishing());
		RunningGame.tap(end.getCenterPixelX(), end.getCenterPixelY());
		assertTrue(road.isMarkedForDemolishing());
		fountain.click();
		terminal.click();
		hangar.click();
		assertTrue(fountain.isMarkedForDemolishing());
		assertFalse(terminal.isMarkedForDemolishing());
		assertFalse(hangar.isMarkedForDemolishing());
		RunningGame.click(R.id.hud_confirm_ok);
		assertEquals(IsometricGame.Mode.DEFAULT, IsometricGame.getMode());
		// Roads are removed at confirm from the grid, the unit list and the data, while the
		// fountain only enters state 5 and waits out its timer.
		assertNull(end.getObject());
		assertFalse(GameActivity.game.getUnits().contains(road));
		assertFalse(GameActivity.dcm.objectWithIdExists(road.getId()));
		assertEquals(5, fountain.getState());
		assertEquals(3, terminal.getState());
		assertEquals(3, hangar.getState());

		// Removed when its demolish timer (5 s) ends
		assertTrue(RunningGame.waitFor(8000, () -> RunningGame.unit(50) == null));
		assertNull(grid.getTile(33, 44).getObject());
		assertFalse(GameActivity.dcm.objectWithIdExists(50));
		game.finish();
	}
}
