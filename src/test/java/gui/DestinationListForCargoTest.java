package gui;

import static org.junit.Assert.*;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.soldarix.ciabasis.R;

import common.F;
import engine.GameActivity;
import game.Game;
import game.GameState;
import managers.DataManager;
import objects.DestinationForCargo;
import objects.Runway;
import support.RunningGame;
import vehicles.OwnAirplane;

/**
 * Job: a cargo flight. A saved game has a cargo plane 1 (300 cargo, needs runway type 2) in a
 * type 2 hangar and a type 2 runway. "Fly" opens the ten cargo destinations: a locked one is
 * unlocked for diamonds, the flight takes cargo and fuel and pays cash and XP on arrival.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class DestinationListForCargoTest {
	@Test
	public void unlockAndFlyCargo() {
		RunningGame.settings("tutorialIsFinished", "1", "lastDailyReward", String.valueOf(F.getYYYYMMDD()),
				"xp", "400", "cargo", "0"); // level 3: the speed-up reward's 300 XP bring no level-up
		RunningGame.object(21, "hangar2", 3, 53, 40);
		RunningGame.object(22, "runway2", 3, 55, 40);
		// Plane id 1 is put in the type 2 hangar (unit 21).
		RunningGame.plane(1, "plane_cargo1", 21);
		RunningGame game = RunningGame.start();
		objects.Hangar hangar = (objects.Hangar) Game.grid.getTile(53, 40).getObject();
		Runway runway = (Runway) Game.grid.getTile(55, 40).getObject();
		OwnAirplane plane = hangar.getAirplane();
		assertTrue(hangar.click());
		RunningGame.idle();
		RunningGame.click(R.id.airplane_fly);

		// Destination 2 is locked: 80 diamonds, 25 on hand, so the bank first
		pick("CARGO_DESTINATION_2");
		// Only 25 diamonds are held against the 80 asked, so the dialog offers the bank. Its OK
		// orders pack 4, and idle ends the order unpaid.
		assertTrue(Dialog.isOpen());
		RunningGame.shown(R.id.dialog_ok).performClick();
		assertEquals(4, GameActivity.buyIndex);
		RunningGame.idle();
		assertFalse(DestinationForCargo.get("CARGO_DESTINATION_2").isUnlocked());
		// 25 + 100 = 125. The unlock takes 80, leaving 45.
		GameState.addDiamonds(100);
		RunningGame.click(R.id.dialog_ok);
		assertEquals(45, GameState.getAmountDiamonds());
		assertTrue(DestinationForCargo.get("CARGO_DESTINATION_2").isUnlocked());
		assertEquals("1", GameActivity.dcm.getGameStateProperty("CARGO_DESTINATION_2_unlocked"));
		// ... but it needs 380 cargo, more than this plane holds
		pick("CARGO_DESTINATION_2");
		assertEquals(GameActivity.instance.getString(R.string.airplane_cant_handle_that_much_cargo), RunningGame.errorShown());
		ErrorMessage.close();

		// Destination 1 needs 250 cargo and 15 + 15 fuel: without cargo a resources pack is offered
		pickWithoutIdle("CARGO_DESTINATION_1");
		// Read before idle, since the pack order is over once the looper runs.
		assertEquals(7, GameActivity.buyIndex);
		RunningGame.idle();
		assertTrue(plane.isInHangar());
		// 300 cargo is added. The flight takes 250, leaving 50.
		GameState.addCargo(300, true);
		pick("CARGO_DESTINATION_1");
		assertFalse(Hangar.isOpen());
		assertEquals("LOADING", plane.getStateName());
		assertSame(plane, runway.getAirplane());
		assertEquals(50, GameState.getAmountCargo());
		// 15 + 15 fuel taken leaves 170.
		assertEquals(170, GameState.getAmountFuel());
		assertEquals("CARGO_DESTINATION_1", DataManager.planes.getRecordById("1").getValue("destination"));

		// The plane stays LOADING until it can take off. A runway tap then sends it off.
		assertTrue(RunningGame.waitFor(15000, new RunningGame.Condition() {
			public boolean holds() { return plane.isTakeOff(); }
		}));
		assertTrue(runway.click());
		assertEquals("TAKING_OFF", plane.getStateName());
		assertTrue(RunningGame.waitFor(60000, new RunningGame.Condition() {
			public boolean holds() { return plane.isInAir(); }
		}));
		// The speed-up makes the plane arrive sooner. The first speed-up opens a reward that has
		// to be closed.
		plane.speedUp();
		RunningGame.closeReward(); // the first speed-up's reward
		assertTrue(RunningGame.waitFor(60000, new RunningGame.Condition() {
			public boolean holds() { return "ON_RUNWAY_IN".equals(plane.getStateName()); }
		}));
		long cash = GameState.getAmountCash(), xp = GameState.getAmountXP();
		assertTrue(runway.click());
		// The runway tap on arrival pays 900 cash and 5000 XP, and the plane goes back to its
		// hangar.
		assertEquals(cash + 900, GameState.getAmountCash());
		assertEquals(xp + 5000, GameState.getAmountXP());
		assertEquals("1", GameActivity.dcm.getGameStateProperty("valueCargoFlights"));
		assertTrue(plane.isInHangar());
		game.finish();
	}

	/**
	 * Without idle, the caller can read what the click set before the looper runs.
	 */
	private static void pickWithoutIdle(String destination) {
		ListView list = (ListView) RunningGame.shown(R.id.grid);
		int position = DestinationForCargo.getList().indexOf(DestinationForCargo.get(destination));
		list.performItemClick(null, position, position);
	}

	private static void pick(String destination) {
		pickWithoutIdle(destination);
		RunningGame.idle();
	}
}
