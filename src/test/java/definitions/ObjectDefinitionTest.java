/*
 * Checks the prices and build times that ObjectDefinition.getProperty returns, as strings, against
 * the copies already added to GameState, the itemsOnSale API property and the player's XP and
 * tutorial flag. Each test starts over a fresh island from RunningGame.freshIsland and reads
 * prices only after its own built calls, so the order of adding and reading matters.
 */
package definitions;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import engine.GameActivity;
import game.GameState;
import objects.StaticUnit;
import support.RunningGame;

/**
 * Price and build-time rules of ObjectDefinition over a fresh database, no game running.
 */
@RunWith(RobolectricTestRunner.class)
public class ObjectDefinitionTest {

	@Before
	public void setUp() {
		RunningGame.freshIsland();
	}

	/**
	 * Adds the given number of units of one key to GameState; the prices read afterwards count
	 * these copies.
	 */
	private static void built(String key, int copies) {
		for (int i = 0; i < copies; i++) {
			GameState.addUnit(StaticUnit.create(null, key, 3));
		}
	}

	/**
	 * Returns the stored property as text, so the tests compare strings such as "625".
	 */
	private static String price(String key, String currency) {
		return ObjectDefinition.getProperty(key, currency);
	}

	@Test
	public void everyCopyBuiltAddsAnEighthExceptForAttractionsAndDecorations() {
		built("countryhouse", 2);
		built("obstaclepark", 2);
		built("smallpark", 2);
		// Two countryhouse copies add an eighth of the 500 base each: 500 + 2 x 62 = 625 (62.5
		// each, rounded); cozyhouse, never built, keeps its base.
		assertEquals("625", price("countryhouse", "constructionCash"));
		assertEquals("1200", price("cozyhouse", "constructionCash"));
		assertEquals("1500", price("obstaclepark", "constructionCash"));
		assertEquals("100", price("smallpark", "constructionCash"));
	}

	@Test
	public void itemsOnSaleCostThreeQuarters() {
		GameActivity.dcm.setApiProperty("itemsOnSale", "countryhouse,mansion");
		built("countryhouse", 1);
		// (500 + 500 / 8) * 75 / 100, rounded down
		assertEquals("421", price("countryhouse", "constructionCash"));
		// The sale covers diamond prices too, while cozyhouse, not listed, stays at full price.
		assertEquals("60", price("mansion", "constructionDiamonds"));
		assertEquals("1200", price("cozyhouse", "constructionCash"));
	}

	@Test
	public void fuelDepotsCostMoreCashThenDiamonds() {
		// Each row is the price of the next depot, read before one more is built: three rising
		// cash steps, then diamonds only.
		String[][] prices = { { "20000", "0" }, { "35000", "0" }, { "50000", "0" }, { "0", "150" }, { "0", "200" } };
		for (String[] p : prices) {
			assertEquals(p[0], price("fueldepot", "constructionCash"));
			assertEquals(p[1], price("fueldepot", "constructionDiamonds"));
			built("fueldepot", 1);
		}
	}

	@Test
	public void buildTimeIsAtMost30SecondsDuringTheTutorialBelowLevel4() {
		assertEquals("20", price("hotel1", "constructionTime"));
		assertEquals("30", price("resort1", "constructionTime"));
		// Level 4's XP alone lifts the 30-second cap, and so does the finished tutorial at XP 0.
		GameActivity.dcm.setGameStateProperty("xp", new LevelDefinition(4).getXP());
		assertEquals("120", price("resort1", "constructionTime"));
		GameActivity.dcm.setGameStateProperty("xp", 0);
		GameActivity.dcm.setGameStateProperty("tutorialIsFinished", 1);
		assertEquals("120", price("resort1", "constructionTime"));
	}
}
