package objects;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import common.Alert;
import engine.GameActivity;
import game.GameState;
import support.RunningGame;

/**
 * State and timer rules of the grid buildings over a fresh database, no game running: the
 * speed-up price, the terminal's last upgrade and the buildings that cannot be demolished.
 */
@RunWith(RobolectricTestRunner.class)
public class GridObjectTest {

	@Before
	public void setUp() {
		RunningGame.freshIsland();
	}

	@Test
	public void speedUpCostsADiamondPerStartedHalfMinuteRoundedUp() {
		GridObject hotel = (GridObject) StaticUnit.create(null, "hotel1", 2);
		// seconds left → diamonds: 0.31 per started 30 s, rounded up, at least 1
		long[][] costs = { { 20, 1 }, { 95, 2 }, { 600, 7 } };
		for (long[] cost : costs) {
			hotel.constructionTimer = Alert.setRelativeExpirationSeconds(cost[0]);
			assertEquals("after " + cost[0] + " s", cost[1], hotel.getSpeedUpCostDiamonds());
		}
		// Only the timer of the state counts
		hotel.setState(4);
		// Upgrading reads upgradeTimer, which is not set yet, so there is nothing to pay.
		assertEquals(0, hotel.getSpeedUpCostDiamonds());
		hotel.upgradeTimer = Alert.setRelativeExpirationSeconds(600);
		assertEquals(7, hotel.getSpeedUpCostDiamonds());
		hotel.setState(3);
		// An active building has no running timer to speed up.
		assertEquals(0, hotel.getSpeedUpCostDiamonds());
	}

	@Test
	public void terminalUpgradesUpToLevel6AndTerminalAndTowerStay() {
		GameActivity.dcm.setGameStateProperty("cash", 2000000);
		// Its upgrade rewards were paid already (a reward shown needs the activity)
		GameActivity.dcm.setGameStateProperty("valueTerminalUpgrades.level", 6);
		Terminal terminal = (Terminal) StaticUnit.create(null, Terminal.KEY, 3);
		terminal.setCurrentUpgradeLevel(5);
		assertTrue(terminal.startUpgrade());
		assertEquals(4, terminal.getState());
		// Level 5 to 6 took 1,750,000 of the 2,000,000.
		assertEquals(250000, GameState.getAmountCash());
		assertTrue(terminal.getUpgradeTimeLeftSeconds() > 32000);

		terminal.setCurrentUpgradeLevel(6);
		terminal.setState(3);
		// At level 6 the upgrade is refused, the state stays and no cash is charged.
		assertFalse(terminal.startUpgrade());
		assertEquals(3, terminal.getState());
		assertEquals(250000, GameState.getAmountCash());

		// Demolishing the terminal or the tower leaves either active.
		terminal.startDemolish();
		assertEquals(3, terminal.getState());
		StaticUnit tower = StaticUnit.create(null, TrafficTower.KEY, 3);
		tower.startDemolish();
		assertEquals(3, tower.getState());
	}
}
