package objects;

import static org.junit.Assert.*;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import data.Database;
import engine.GameActivity;
import game.GameState;
import managers.DataManager;

/**
 * Each completed flight to a destination is counted; the 5th, 15th and 30th bring its bronze,
 * silver and gold medal, once each, and add to the medal totals.
 */
@RunWith(RobolectricTestRunner.class)
public class DestinationForPassengersTest {
	@Test
	public void medalsAtFiveFifteenAndThirtyFlights() {
		Application app = RuntimeEnvironment.getApplication();
		Database.setContext(app);
		GameActivity.dcm = new DataManager();
		GameActivity.dcm.init(app);
		GameState.initGameState();

		for (int flight = 1; flight <= 30; flight++) {
			// A new instance is made each round, so the count must carry over between instances
			// rather than live in one object.
			new DestinationForPassengers("hongkong").completed();
			DestinationForPassengers d = new DestinationForPassengers("hongkong");
			assertEquals(flight, d.getAmountCompleted());
			assertEquals("bronze after " + flight, flight >= 5, d.hasBronzeMedal());
			assertEquals("silver after " + flight, flight >= 15, d.hasSilverMedal());
			assertEquals("gold after " + flight, flight >= 30, d.hasGoldMedal());
		}
		// Each medal is added to the totals once, though its check holds for every later flight,
		// e.g. bronze for rounds 5 to 30.
		assertEquals(1, GameState.getAmountBronzeMedals());
		assertEquals(1, GameState.getAmountSilverMedals());
		assertEquals(1, GameState.getAmountGoldMedals());
	}
}
