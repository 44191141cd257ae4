package objects;

import static org.junit.Assert.*;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import data.Database;
import definitions.LevelDefinition;
import engine.GameActivity;
import game.GameState;
import managers.DataManager;

/**
 * The guest flight offer's per-level table (fuel, tourist points, XP) reaches the last level: an
 * offer made at level 60 takes its costs and XP from the table's last levels. Saved as text, an
 * offer is restored with its destination and costs.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestFlightTest {
	@Test
	public void offerAtTheLastLevel() {
		Application app = RuntimeEnvironment.getApplication();
		Database.setContext(app);
		GameActivity.dcm = new DataManager();
		GameActivity.dcm.init(app);
		GameState.initGameState();
		// Half of Long.MAX_VALUE XP lies past the last level; the level stays at MAX.
		GameActivity.dcm.setGameStateProperty("xp", Long.valueOf(Long.MAX_VALUE / 2));
		assertEquals(LevelDefinition.MAX, GameState.getLevel());
		assertEquals(60, LevelDefinition.MAX);

		// The plane is drawn at random (a cargo plane finds no passenger destination, and the tower
		// drops such an offer); the costs come from the table either way
		GuestFlight flight = new GuestFlight();
		// XP of levels 57..60
		assertTrue(flight.getProfitXP() >= 2190 && flight.getProfitXP() <= 2350);
		// Fuel and tourist points: levels 57..60, times 0.5 to 1.0
		assertTrue(flight.getFuelCost() >= 1025 / 2 && flight.getFuelCost() <= 1100);
		assertTrue(flight.getTouristPointsCost() >= 1165 / 2 && flight.getTouristPointsCost() <= 1235);

		// An offer with a destination comes back from its own text
		while (flight.getDestination() == null) flight = new GuestFlight();
		GuestFlight restored = GuestFlight.fromString(flight.toString());
		assertNotNull(restored);
		assertEquals(flight.getDestination().getKey(), restored.getDestination().getKey());
		assertEquals(flight.getTouristPointsCost(), restored.getTouristPointsCost());
		assertEquals(flight.getFuelCost(), restored.getFuelCost());
		assertEquals(flight.getProfitXP(), restored.getProfitXP());
	}
}
