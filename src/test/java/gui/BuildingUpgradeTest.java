package gui;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.soldarix.ciabasis.R;

import common.F;
import engine.GameActivity;
import game.GameState;
import objects.GridObject;
import support.RunningGame;

/**
 * Job: the Building window's upgrade, paid in cash (terminal, traffic tower; short of cash the
 * missing cash is exchanged for diamonds first) or in diamonds (fuel pump; short → bank offer);
 * when the upgrade ends the level rises and the reward counter follows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class BuildingUpgradeTest {
	@Test
	public void upgradesArePaidAndRaiseTheLevel() {
		RunningGame.settings("tutorialIsFinished", "1", "lastDailyReward", String.valueOf(F.getYYYYMMDD()),
				"cash", "30000", "diamonds", "215");
		RunningGame.object(40, "fuelpump", 3, 53, 41);
		RunningGame.object(41, "fuelsilo", 3, 54, 41);
		RunningGame game = RunningGame.start();
		GridObject terminal = (GridObject) RunningGame.unit(18), tower = (GridObject) RunningGame.unit(19);
		GridObject pump = (GridObject) RunningGame.unit(40), silo = (GridObject) RunningGame.unit(41);

		terminal.click();
		// The terminal's upgrade costs 15 000 of the 30 000 cash, and its state becomes 4.
		RunningGame.click(R.id.button1);
		assertFalse(Building.isOpen());
		assertEquals(4, terminal.getState());
		assertEquals(15000, GameState.getAmountCash());
		assertTrue(terminal.getUpgradeTimeLeftSeconds() > 2600);
		assertEquals("4", GameActivity.dcm.getObjectProperties(18).get("state"));

		// 25 000 needed, 15 000 held: 10 diamonds buy the rest, the tower waits for a second tap
		tower.click();
		RunningGame.click(R.id.button1);
		assertEquals(3, tower.getState());
		assertEquals(25000, GameState.getAmountCash());
		assertEquals(205, GameState.getAmountDiamonds());
		// A second tap (the button drops taps within 200 ms), checked before the looper runs
		// again: the tower's upgrade ends at once and its reward and level up pay when they show
		RunningGame.play(250);
		// The second tap pays the full 25 000, leaving no cash.
		RunningGame.shown(R.id.button1).performClick();
		assertEquals(0, GameState.getAmountCash());
		// The level rises to 1 only when the upgrade ends and the window's rewards have shown.
		assertTrue(RunningGame.waitFor(5000, () -> tower.getState() == 3 && tower.getCurrentUpgradeLevel() == 1));
		assertEquals("1", GameActivity.dcm.getGameStateProperty("valueTrafficTowerUpgrades"));

		pump.click();
		// Read after the tower's rewards have paid, so only the pump's price is measured.
		long diamonds = GameState.getAmountDiamonds();
		RunningGame.shown(R.id.button1).performClick();
		assertEquals(4, pump.getState());
		// The pump's upgrade takes 200 diamonds.
		assertEquals(diamonds - 200, GameState.getAmountDiamonds());

		silo.click();
		diamonds = GameState.getAmountDiamonds();
		// Fewer than 200 diamonds are left after the pump, so the silo's upgrade is refused. Its
		// state stays 3 and no diamonds are taken.
		assertTrue(diamonds < 200);
		RunningGame.shown(R.id.button1).performClick();
		assertEquals(3, silo.getState());
		assertEquals(diamonds, GameState.getAmountDiamonds());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("钻石"));
		game.finish();
	}
}
