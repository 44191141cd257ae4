/*
 * Rows are written straight into the database through DataManager between RunningGame.settings and
 * RunningGame.start, and are then read back from the live grid and GameState. The seeded rows are
 * a house under construction at tile 33,44, row 18 raised to level 2, row 4 mirrored with a profit
 * stamp, and one plane in the air. After start, the house is sped up through its Building window.
 * The objects table is then queried directly to check what was saved.
 */
package objects;

import static org.junit.Assert.*;

import android.database.Cursor;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.soldarix.ciabasis.R;

import common.F;
import data.Database;
import engine.GameActivity;
import game.GameState;
import gui.Building;
import managers.DataManager;
import support.RunningGame;
import vehicles.OwnAirplane;

/**
 * An island saved in the database comes back on start (objects and planes rows), and a unit's
 * change goes back into its row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class StaticUnitTest {

	@Test
	public void savedIslandIsRestoredAndChangesAreSaved() {
		RunningGame.settings("tutorialIsFinished", "1", "lastDailyReward", String.valueOf(F.getYYYYMMDD()), "diamonds", "500");
		DataManager dcm = (DataManager) GameActivity.dcm;
		// The construction stamp lies an hour ahead, so the house must come back still building;
		// the 3500..3600 s check below leaves room for the time start takes.
		dcm.saveObject("30", row("id", "30", "key", "cozyhouse", "state", "2", "constructionTimeStamp", "" + F.getYYYYMMDDHHSS(3600),
				"currentLevel", "0", "mirrored", "0", "gridX", "33", "gridY", "44"));
		// Copies the stored properties, so only the changed columns differ when the row is saved
		// again.
		HashMap<String, String> terminal = new HashMap<String, String>(dcm.getObjectProperties(18));
		terminal.put("currentLevel", "2");
		dcm.saveObject("18", terminal);
		HashMap<String, String> resort = new HashMap<String, String>(dcm.getObjectProperties(4));
		resort.put("mirrored", "1");
		resort.put("profitTimeStamp", "" + F.getYYYYMMDDHHSS(100));
		dcm.saveObject("4", resort);
		dcm.saveAirplane(7, row("id", "7", "key", "plane1", "hangarId", "1", "destination", "asia_hongkong",
				"arrivalTimeStamp", "" + F.getYYYYMMDDHHSS(3600), "flightCounter", "3"));

		// Start restores the rows written above, so every write must come before this line.
		RunningGame game = RunningGame.start();

		GridObject house = (GridObject) grid().getTile(33, 44).getObject();
		assertEquals("cozyhouse", house.getKey());
		assertEquals(2, house.getState());
		assertTrue(house.getConstructionTimeLeftSeconds() > 3500 && house.getConstructionTimeLeftSeconds() <= 3600);
		// The upgrade level written into row 18 must show on the unit at tile 48,44.
		assertEquals(2, grid().getTile(48, 44).getObject().getCurrentUpgradeLevel());
		GridObject resortUnit = (GridObject) grid().getTile(37, 40).getObject();
		assertTrue(resortUnit.isMirrored());
		long profitLeft = resortUnit.getProfitTimer().getTimeLeftSeconds();
		assertTrue("profit timer " + profitLeft, profitLeft > 0 && profitLeft <= 100);

		assertEquals(1, GameState.getOwnAirplanes().size());
		OwnAirplane plane = GameState.getOwnAirplanes().get(0);
		assertEquals(Integer.valueOf(7), plane.getId());
		assertEquals(3, plane.getFlightCount());
		// A stored destination and a future arrival stamp make the plane come back flying.
		assertEquals("IN_AIR", plane.getStateName());
		assertEquals(Integer.valueOf(1), plane.getHangar().getId());

		// the player speeds the construction up in the building's window: the row says built
		house.click();
		// Runs the looper so the click's window is open before Building.isOpen is checked.
		RunningGame.idle();
		assertTrue(Building.isOpen());
		RunningGame.click(R.id.button1);
		assertEquals(3, house.getState());
		// Reads the table itself, not DataManager's cache, so the check proves the write reached
		// the database.
		Cursor c = Database.instance.getCursor("SELECT state, constructionTimeStamp FROM objects WHERE id = 30", null);
		assertTrue(c.moveToFirst());
		assertEquals("3", c.getString(0));
		// The stamp is parsed with a default of 0, so a stamp that is zero or not a number both
		// pass.
		assertEquals("no timer left", 0L, (long) F.toLong(c.getString(1), 0L));
		c.close();
		game.finish();
	}

	private static game.Grid grid() {
		return game.Game.grid;
	}

	/**
	 * Pairs each name with the value after it; a trailing name without a value is dropped by the i
	 * + 1 bound.
	 */
	private static HashMap<String, String> row(String... namesAndValues) {
		HashMap<String, String> row = new HashMap<String, String>();
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) row.put(namesAndValues[i], namesAndValues[i + 1]);
		return row;
	}
}
