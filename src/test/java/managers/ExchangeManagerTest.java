package managers;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import data.Database;
import definitions.LevelDefinition;
import engine.GameActivity;
import game.GameState;

/**
 * Diamonds asked for missing cash: ⌈cash / (1000 × devaluation)⌉, at least 1; the
 * devaluation is apidata deval_cash_<level>, else that of the nearest lower level, else 1.
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeManagerTest {

	private static long diamondsFor(long cash) {
		return ExchangeManager.exchangeValue(ExchangeManager.Input.DIAMONDS, ExchangeManager.Output.CASH, cash);
	}

	@Test
	public void diamondsForCash() {
		// diamondsFor reads apidata, so the data manager must be open.
		Application app = RuntimeEnvironment.getApplication();
		Database.setContext(app);
		GameActivity.dcm = new DataManager();
		GameActivity.dcm.init(app);
		// 2500 / (1000 × 1) = 2.5, rounded up to 3.
		assertEquals(3, diamondsFor(2500));
		// 1 / 1000 rounds up to 1, which is also the minimum.
		assertEquals(1, diamondsFor(1));
		// level 5: its own factor, else the nearest lower level's; higher levels' do not count
		GameState.addXP(new LevelDefinition(5).getXP());
		assertEquals(5, GameState.getLevel());
		// The level 6 factor is above level 5 and is ignored. The level 3 factor applies.
		GameActivity.dcm.setApiProperty("deval_cash_6", "10");
		GameActivity.dcm.setApiProperty("deval_cash_3", "2");
		// 2500 / (1000 × 2) = 1.25, rounded up to 2.
		assertEquals(2, diamondsFor(2500));
		GameActivity.dcm.setApiProperty("deval_cash_5", "0.5");
		// Level 5's own factor wins: 2500 / (1000 × 0.5) = 5.
		assertEquals(5, diamondsFor(2500));
	}

	@Test
	public void touristPointsForCash() {
		// 20 tourist points per 1000 cash
		assertEquals(20, ExchangeManager.exchangeValue(ExchangeManager.Input.CASH, 1000, ExchangeManager.Output.TOURISTPOINTS));
	}
}
