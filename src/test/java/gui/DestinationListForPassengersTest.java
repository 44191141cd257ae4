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
import objects.DestinationForPassengers;
import objects.Runway;
import support.RunningGame;
import vehicles.OwnAirplane;

/**
 * Job: a passenger flight. Level 4 (750 XP), a plane1 (20 seats) in the starter hangar (id 1) and
 * one in a second hangar (id 21); one runway. The hangar's "fly" opens the destinations; a tap on
 * one dispatches the plane, which loads on the runway, takes off when tapped, lands once the
 * flight is over and pays when its cash icon is tapped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class DestinationListForPassengersTest {
	@Test
	public void flyToHongKongAndBack() {
		// Fuel and passengers start at 0, so the first Hong Kong picks below fail on resources.
		RunningGame.settings("tutorialIsFinished", "1", "lastDailyReward", String.valueOf(F.getYYYYMMDD()),
				"xp", "750", "fuel", "0", "passengers", "0");
		RunningGame.object(20, "runway1", 3, 55, 40); // at the east edge: shorter climb and approach
		RunningGame.object(21, "hangar1", 3, 53, 40);
		RunningGame.plane(1, "plane1", 1);
		RunningGame.plane(2, "plane1", 21);
		RunningGame game = RunningGame.start();
		// The starter hangar holding plane id 1 sits at (51, 45); the second hangar and the runway
		// are at the coordinates placed above.
		objects.Hangar hangar = (objects.Hangar) Game.grid.getTile(51, 45).getObject();
		objects.Hangar hangar2 = (objects.Hangar) Game.grid.getTile(53, 40).getObject();
		Runway runway = (Runway) Game.grid.getTile(55, 40).getObject();
		OwnAirplane plane = hangar.getAirplane(), plane2 = hangar2.getAirplane();
		assertTrue(plane.isInHangar() && plane2.isInHangar());

		openDestinations(hangar);
		// Not for this plane: Singapore opens at level 5, Bangkok needs 35 seats
		pick("asia_singapore");
		assertEquals(GameActivity.instance.getString(R.string.will_be_unlocked_at, 5), RunningGame.errorShown());
		ErrorMessage.close();
		pick("asia_bangkok");
		assertEquals(GameActivity.instance.getString(R.string.airplane_cant_handle_that_many_passengers), RunningGame.errorShown());
		ErrorMessage.close();
		// Hong Kong needs 10 + 5 fuel and 10 passengers: without them a resources pack is offered
		pickWithoutIdle("asia_hongkong");
		// buyIndex 7 means the resources pack is being ordered; idle then runs the unpaid answer,
		// which clears it.
		assertEquals(7, GameActivity.buyIndex);
		RunningGame.idle();
		// With 100 fuel the pick still fails, because passengers are still 0.
		GameState.addFuel(100, true);
		pickWithoutIdle("asia_hongkong");
		assertEquals(7, GameActivity.buyIndex);
		RunningGame.idle();
		assertTrue(plane.isInHangar());
		// A refused pick takes no fuel.
		assertEquals(100, GameState.getAmountFuel());

		GameState.addPassengers(50, true);
		pick("asia_hongkong");
		assertFalse(Hangar.isOpen());
		assertEquals("LOADING", plane.getStateName());
		assertSame(plane, runway.getAirplane());
		// 100 - (10 + 5) = 85 fuel and 50 - 10 = 40 passengers are charged on dispatch.
		assertEquals(85, GameState.getAmountFuel());
		assertEquals(40, GameState.getPassengers());
		assertEquals("asia_hongkong", DataManager.planes.getRecordById("1").getValue("destination"));
		// The first dispatch completes this tutorial step; its reward popup must be closed before
		// another window can be used.
		assertEquals("1", GameActivity.dcm.getGameStateProperty("TUTORIAL_SEND_PLANE"));
		RunningGame.closeReward(); // the tutorial step's reward

		// The only runway is taken: the second plane stays in its hangar and nothing is charged
		openDestinations(hangar2);
		// The loading plane holds the only runway.
		pick("asia_hongkong");
		assertEquals(GameActivity.instance.getString(R.string.no_runway_of_type_n_or_higher_available), RunningGame.errorShown());
		assertTrue(plane2.isInHangar());
		assertEquals(85, GameState.getAmountFuel());
		assertEquals(40, GameState.getPassengers());
		ErrorMessage.close();
		// The list is a window: Back closes it, and then the hangar window
		assertTrue(DestinationListForPassengers.isOpen());
		game.activity.onBackPressed();
		assertFalse(DestinationListForPassengers.isOpen());
		assertTrue(Hangar.isOpen());
		game.activity.onBackPressed();
		assertFalse(Hangar.isOpen());

		// Loaded, it takes off on a tap and is on its way
		assertTrue(RunningGame.waitFor(10000, new RunningGame.Condition() {
			public boolean holds() { return plane.isTakeOff(); }
		}));
		// Tap the centre of the plane's bounds.
		RunningGame.tap(plane.getX() + plane.getWidth() / 2, plane.getY() + plane.getHeight() / 2);
		assertEquals("TAKING_OFF", plane.getStateName());
		// Flight count and minutes are recorded on take-off, before the plane is in the air.
		assertEquals(1, plane.getFlightCount());
		assertEquals(1, plane.getTotalFlightMinutes());
		assertTrue(plane.getArrivalTimeSecondsLeft() > 20);
		assertTrue(RunningGame.waitFor(60000, new RunningGame.Condition() {
			public boolean holds() { return plane.isInAir(); }
		}));
		// The runway is free again once the plane is airborne.
		assertNull(runway.getAirplane());

		// The flight is over at once; it lands and waits for its cash to be collected
		plane.speedUp();
		RunningGame.closeReward(); // the first speed-up's reward
		assertTrue(RunningGame.waitFor(60000, new RunningGame.Condition() {
			public boolean holds() { return "ON_RUNWAY_IN".equals(plane.getStateName()); }
		}));
		long cash = GameState.getAmountCash(), xp = GameState.getAmountXP();
		assertTrue(runway.click()); // its cash icon
		// A Hong Kong flight pays 300 cash and 15 XP.
		assertEquals(cash + 300, GameState.getAmountCash());
		assertEquals(xp + 15, GameState.getAmountXP());
		assertEquals(1, new DestinationForPassengers("asia_hongkong").getAmountCompleted());
		assertEquals("1", GameActivity.dcm.getGameStateProperty("valueFlights"));
		assertTrue(plane.isInHangar());
		// Once collected, the saved destination is the text "null", not an empty value.
		assertEquals("null", DataManager.planes.getRecordById("1").getValue("destination"));

		// The second plane, sped up while it waits on the runway, keeps its whole flight
		openDestinations(hangar2);
		pick("asia_hongkong");
		assertTrue(RunningGame.waitFor(10000, new RunningGame.Condition() {
			public boolean holds() { return plane2.isTakeOff(); }
		}));
		long flight = plane2.getArrivalTimeSecondsLeft();
		plane2.speedUp();
		assertEquals(flight, plane2.getArrivalTimeSecondsLeft());
		assertTrue(plane2.isTakeOff());
		game.finish();
	}

	/**
	 * Idle lets the hangar window lay out before its fly button is clicked.
	 */
	private static void openDestinations(objects.Hangar hangar) {
		assertTrue(hangar.click());
		RunningGame.idle();
		RunningGame.click(R.id.airplane_fly);
	}

	/**
	 * Without idle, the state right after the click can be checked, such as buyIndex before the
	 * billing answer resets it. Rows must follow the order of getListOfNames.
	 */
	private static void pickWithoutIdle(String destination) {
		ListView list = (ListView) RunningGame.shown(R.id.grid);
		int position = DestinationForPassengers.getListOfNames().indexOf(destination);
		// No row view is passed; the position doubles as the item id.
		list.performItemClick(null, position, position);
	}

	private static void pick(String destination) {
		pickWithoutIdle(destination);
		RunningGame.idle();
	}
}
