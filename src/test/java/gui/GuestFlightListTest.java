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
import game.Game;
import game.GameState;
import objects.GuestFlight;
import objects.Icon;
import objects.Runway;
import objects.TrafficTower;
import support.RunningGame;
import vehicles.Airplane;
import vehicles.GuestAirplane;

/**
 * Job: guest flights. The traffic tower makes offers; its icon opens the list, a tapped offer
 * lands on the free runway (a second one finds it taken). Tapped on the runway, the guest takes
 * fuel and tourist points, gives XP and loads; tapped again it takes off and leaves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class GuestFlightListTest {
	@Test
	public void receiveAGuestFlight() {
		RunningGame.settings("tutorialIsFinished", "1", "lastDailyReward", String.valueOf(F.getYYYYMMDD()),
				"fuel", "200", "touristPoints", "0");
		RunningGame game = RunningGame.start();
		final TrafficTower tower = TrafficTower.get();
		Runway runway = (Runway) Game.grid.getTile(50, 42).getObject();
		// Cleared so that exactly the three checks below fill the list, one offer each.
		TrafficTower.clearGuestFlightList();
		TrafficTower.check();
		TrafficTower.check();
		TrafficTower.check();
		assertEquals(3, tower.getFlights().size());
		GuestFlight expiring = tower.getFlights().get(0), offer = tower.getFlights().get(1), second = tower.getFlights().get(2);

		// The first offer leaves the tower's list while the list still shows it: the row tapped lands
		openList(tower, "images/icon_airplane_3.png");
		// Removed after the list is shown, so row 1 still stands for offer and does not shift to
		// second.
		TrafficTower.removeFromGuestFlightList(expiring);
		pick(1);
		assertFalse(GuestFlightList.isOpen());
		// Both the removed offer and the landed one are gone from the tower.
		assertEquals(1, tower.getFlights().size());
		assertSame(second, tower.getFlights().get(0));
		Airplane guest = runway.getAirplane();
		assertTrue(guest instanceof GuestAirplane);
		assertEquals(offer.getAirplaneKey(), guest.getKey());
		assertTrue(guest.isLanding());

		// The runway is taken: the second offer stays
		openList(tower, "images/icon_airplane_1.png");
		pick(0);
		assertEquals(GameActivity.instance.getString(R.string.no_runway_of_type_n_or_higher_available), RunningGame.errorShown());
		assertSame(second, tower.getFlights().get(0));
		ErrorMessage.close();
		RunningGame.click(R.id.close_guestflightlist);

		assertTrue(RunningGame.waitFor(60000, new RunningGame.Condition() {
			public boolean holds() { return "ON_RUNWAY_IN".equals(guest.getStateName()); }
		}));
		// No tourist points: a resources pack is offered, nothing is taken
		assertTrue(runway.click());
		// With no tourist points the resources pack is ordered (buyIndex 7); the guest stays on
		// the runway.
		assertEquals(7, GameActivity.buyIndex);
		RunningGame.idle();
		assertEquals(200, GameState.getAmountFuel());
		assertEquals("ON_RUNWAY_IN", guest.getStateName());

		GameState.addTouristPoints(100, true);
		long xp = GameState.getAmountXP();
		assertTrue(runway.click());
		// Fuel, tourist points and XP all follow the accepted offer's own values.
		assertEquals(200 - offer.getFuelCost(), GameState.getAmountFuel());
		assertEquals(100 - offer.getTouristPointsCost(), GameState.getAmountTouristPoints());
		assertEquals(xp + offer.getProfitXP(), GameState.getAmountXP());
		assertEquals("1", GameActivity.dcm.getGameStateProperty("valueGuestFlights"));
		assertEquals("1", GameActivity.dcm.getGameStateProperty("TUTORIAL_RECEIVE_FLIGHT"));
		assertEquals("LOADING", guest.getStateName());
		RunningGame.closeReward(); // the tutorial step's reward

		// Loaded, it takes off on a tap and leaves the runway
		assertTrue(RunningGame.waitFor(15000, new RunningGame.Condition() {
			public boolean holds() { return guest.isTakeOff(); }
		}));
		// The runway's tap starts the guest's take-off.
		assertTrue(runway.click());
		assertEquals("TAKING_OFF", guest.getStateName());
		assertTrue(RunningGame.waitFor(5000, new RunningGame.Condition() {
			public boolean holds() { return runway.isEmpty(); }
		}));
		game.finish();
	}

	/** Waits for the tower's icon to show the offers, then taps it. */
	private static void openList(final TrafficTower tower, final String image) {
		assertTrue(RunningGame.waitFor(5000, new RunningGame.Condition() {
			public boolean holds() { return image.equals(tower.getIcon().getImagePath()); }
		}));
		Icon icon = tower.getIcon();
		// Tap the centre of the icon's bounds.
		RunningGame.tap(icon.getX() + icon.getWidth() / 2, icon.getY() + icon.getHeight() / 2);
		assertTrue(GuestFlightList.isOpen());
	}

	private static void pick(int position) {
		GridView grid = (GridView) RunningGame.shown(R.id.grid);
		// No row view is passed; the position doubles as the item id.
		grid.performItemClick(null, position, position);
		RunningGame.idle();
	}
}
