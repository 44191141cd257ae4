/*
 * Starts a game with the tutorial done and today's daily reward marked taken, then checks two
 * inventory items against the live game state. A time warp built from 24 × 3600 is stored and then
 * used, and must leave the first accommodation and attraction found with profit to collect and the
 * inventory empty again. A 30-diamond currency item must open MoneyReceived and raise the diamond
 * total by exactly 30.
 */
package items;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import common.F;
import engine.GameActivity;
import game.GameState;
import gui.MoneyReceived;
import objects.Accomodation;
import objects.Attraction;
import objects.StaticUnit;
import support.RunningGame;

/**
 * Jobs: a time warp from the inventory moves every unit's timers on and is used up; a currency
 * item credits its amount through MoneyReceived.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ItemsTest {
	@Test
	public void timeWarpAndCurrency() {
		RunningGame.settings("tutorialIsFinished", "1", "lastDailyReward", String.valueOf(F.getYYYYMMDD()));
		RunningGame game = RunningGame.start();

		Accomodation resort = (Accomodation) unit(Accomodation.class);
		Attraction park = (Attraction) unit(Attraction.class);
		assertFalse(resort.isProfitCollectable());
		assertFalse(park.isProfitCollectable());
		TimeWarp warp = TimeWarp.get(24 * 3600);
		warp.storeInInventory();
		// The count of 1 holds only if the game started with an empty inventory, so the warp is
		// its only item.
		assertEquals(1, GameActivity.dcm.getItemsInInventory().size());
		warp.use();
		assertTrue(resort.isProfitCollectable());
		assertTrue(park.isProfitCollectable());
		assertEquals(0, GameActivity.dcm.getItemsInInventory().size());

		long diamonds = GameState.getAmountDiamonds();
		Currency.get(Currency.DIAMONDS, 30).use();
		assertTrue(MoneyReceived.isOpen());
		assertEquals(diamonds + 30, GameState.getAmountDiamonds());

		game.finish();
	}

	/**
	 * Returns the first unit of the given class in GameState's list; if none exists the test fails
	 * with an AssertionError naming the class instead of getting null.
	 */
	private static StaticUnit unit(Class<?> type) {
		for (StaticUnit unit : GameState.getUnits()) {
			if (type.isInstance(unit)) return unit;
		}
		throw new AssertionError(type);
	}
}
