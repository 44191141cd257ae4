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
 * Job: a building under construction finishes by itself, or at once from its Building window for
 * diamonds; short of diamonds the bank offer comes instead and nothing is paid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class BuildingSpeedUpTest {
	@Test
	public void constructionEndsByItselfOrIsSpedUpForDiamonds() {
		RunningGame.settings("tutorialIsFinished", "1", "lastDailyReward", String.valueOf(F.getYYYYMMDD()), "diamonds", "100");
		// The houses finish 1 s, 6000 s and 36000 s (10 h) from now.
		RunningGame.object(30, "countryhouse", 2, 32, 46, "constructionTimeStamp", String.valueOf(F.getYYYYMMDDHHSS(1)));
		RunningGame.object(31, "hotel1", 2, 33, 44, "constructionTimeStamp", String.valueOf(F.getYYYYMMDDHHSS(6000)));
		RunningGame.object(32, "hotel1", 2, 36, 44, "constructionTimeStamp", String.valueOf(F.getYYYYMMDDHHSS(36000)));
		RunningGame game = RunningGame.start();
		GridObject done = (GridObject) RunningGame.unit(30), quick = (GridObject) RunningGame.unit(31), slow = (GridObject) RunningGame.unit(32);

		// The 1 s house moves from state 2 to state 3 without any tap.
		assertTrue(RunningGame.waitFor(5000, () -> done.getState() == 3));

		// 10 h left cost more than 100 diamonds: the bank offer, nothing paid
		slow.click();
		assertTrue(Building.isOpen());
		assertTrue(slow.getSpeedUpCostDiamonds() > 100);
		RunningGame.click(R.id.button1);
		assertEquals(100, GameState.getAmountDiamonds());
		assertEquals(2, slow.getState());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("钻石"));
		RunningGame.click(R.id.close_building);

		quick.click();
		// The cost is read before paying, so the balance can be checked against the price asked.
		long cost = quick.getSpeedUpCostDiamonds();
		// Checked before the looper runs again: the speed-up reward pays diamonds when it shows
		RunningGame.shown(R.id.button1).performClick();
		assertFalse(Building.isOpen());
		assertEquals(3, quick.getState());
		// Only the asked cost is taken, and the new state is stored.
		assertEquals(100 - cost, GameState.getAmountDiamonds());
		assertEquals("3", GameActivity.dcm.getObjectProperties(31).get("state"));
		// The speed-up counter rises to 1.
		assertEquals("1", GameActivity.dcm.getGameStateProperty("valueSpeedup"));
		game.finish();
	}
}
