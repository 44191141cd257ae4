package gui;

import static org.junit.Assert.*;

import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.soldarix.ciabasis.R;

import common.F;
import engine.GameActivity;
import engine.IsometricGame;
import engine.Tile;
import game.GameState;
import objects.StaticUnit;
import support.RunningGame;

/**
 * Job: pick a house in the shop grid, buy it, drag it, mirror it and build it with the HUD's ✓
 * (✗ first cancels a purchase without cost; ✓ on an occupied spot refuses); the construction
 * sound plays, and the house is there once, mirrored, when the game starts again. A landmark
 * short of medals only gives a hint.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ConstructionOptionTest {
	@Test
	public void boughtHouseIsDraggedAndBuilt() {
		RunningGame.settings("tutorialIsFinished", "1", "lastDailyReward", String.valueOf(F.getYYYYMMDD()));
		RunningGame game = RunningGame.start();

		// The first landmark needs a bronze medal: a hint instead of the build window
		RunningGame.click(R.id.hud_build);
		RunningGame.click(R.id.option8);
		((GridView) RunningGame.shown(R.id.grid)).performItemClick(null, 0, 0);
		RunningGame.idle();
		assertTrue(Tutorial.isOpen());
		assertFalse(ConstructionOption.isOpen());
		RunningGame.click(R.id.button_continue);
		RunningGame.click(R.id.close_shopmenu);

		StaticUnit house = buy();
		// A house is placed on land tiles.
		assertEquals(Tile.Type.LAND, GameActivity.game.getTileTypeOfDraggedBuilding());
		// While being dragged, the house is not yet one of the game's units.
		assertFalse(GameState.getUnits().contains(house));
		RunningGame.click(R.id.hud_confirm_cancel);
		assertEquals(IsometricGame.Mode.DEFAULT, IsometricGame.getMode());
		// Cancel takes nothing: cash stays at the starting 10 000 and no country house exists.
		assertEquals(10000, GameState.getAmountCash());
		assertEquals(0, GameState.countFacilities("countryhouse"));

		house = buy();
		// Dragged by touch onto the big park, ✓ refuses and charges nothing; back, it is built
		int x = house.getGridX(), y = house.getGridY();
		// One tile to the right is the park, where building is refused.
		RunningGame.drag(x, y, x + 1, y);
		assertEquals(x + 1, (int) house.getGridX());
		RunningGame.click(R.id.hud_confirm_ok);
		// Refused, the game stays in dragging mode and no cash is taken.
		assertEquals(IsometricGame.Mode.DRAGGING, IsometricGame.getMode());
		assertEquals(10000, GameState.getAmountCash());
		// Back on the first spot, which is free.
		RunningGame.drag(x + 1, y, x, y);
		RunningGame.click(R.id.hud_confirm_mirror);
		assertTrue(house.isMirrored());
		// Listening starts just before the build, so only its sound is checked.
		RunningGame.listenToSounds();
		// Checked before the looper runs again: the houses reward pays when it shows
		RunningGame.shown(R.id.hud_confirm_ok).performClick();
		assertTrue("construction sound", RunningGame.played(R.raw.build));
		assertEquals(IsometricGame.Mode.DEFAULT, IsometricGame.getMode());
		assertEquals(2, house.getState());
		long left = house.getConstructionTimeLeftSeconds();
		// The country house's timer lies between 1 and 10 s.
		assertTrue("construction timer " + left, left > 0 && left <= 10);
		// The 500 cash is taken once, at the build, not at the buy.
		assertEquals(10000 - 500, GameState.getAmountCash());
		assertTrue(GameState.getUnits().contains(house));
		assertEquals("countryhouse", GameActivity.dcm.getObjectProperties(house.getId()).get("key"));
		assertEquals("2", GameActivity.dcm.getObjectProperties(house.getId()).get("state"));
		assertEquals("1", GameActivity.dcm.getGameStateProperty("valueHousesBuilt"));
		assertNull("no mirror icon outside dragging", RunningGame.shown(R.id.hud_confirm_mirror));

		// The restart reloads from stored data. There must be exactly one house, and it must still
		// be mirrored.
		game = game.restart();
		assertEquals(1, GameState.countFacilities("countryhouse"));
		assertTrue(RunningGame.unit(house.getId()).isMirrored());
		game.finish();
	}

	/** Build button → Houses tab → first item (country house, 500 cash) → buy. */
	private static StaticUnit buy() {
		RunningGame.click(R.id.hud_build);
		RunningGame.click(R.id.option4);
		GridView grid = (GridView) RunningGame.shown(R.id.grid);
		grid.performItemClick(null, 0, 0);
		RunningGame.idle();
		assertTrue(ConstructionOption.isOpen());
		RunningGame.click(R.id.construction_buy);
		assertFalse(ShopMenu.isOpen());
		assertEquals(IsometricGame.Mode.DRAGGING, IsometricGame.getMode());
		assertNotNull(RunningGame.shown(R.id.hud_confirm));
		StaticUnit unit = GameActivity.game.getDraggingObject();
		assertEquals("countryhouse", unit.getKey());
		return unit;
	}
}
