package game;

import static org.junit.Assert.*;

import android.app.Application;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import data.Database;
import definitions.ExpansionDefinition;
import engine.GameActivity;
import engine.Layer;
import engine.Scene;
import managers.DataManager;

/**
 * Rules of the buy-land signs: price by the number of blocks bought, lowered by the
 * share of unusable tiles, halved in an expansion sale; a sign only next to owned land with at
 * least 16 usable tiles. Island as assets/files/tiletypes.txt lays it out, starter blocks (4,5), (6,5).
 */
@RunWith(RobolectricTestRunner.class)
public class ExpansionBlockTest {

	@Before
	public void island() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Database.setContext(app);
		GameActivity.dcm = new DataManager();
		GameActivity.dcm.init(app);
		GameActivity.dcm.saveApiProperties(new Properties()); // no sale left from another test
		Scene.setLayers(new Layer[] { new Layer("") }); // the signs' sprites
		BufferedReader in = new BufferedReader(new InputStreamReader(app.getAssets().open("files/tiletypes.txt")));
		// The asset must hold 64 lines of at least 56 characters each, or readLine returns null or
		// charAt throws.
		for (int y = 0; y < 64; y++) {
			String line = in.readLine();
			// The grid is indexed [y][x]. '.' becomes -1 and a digit becomes its value.
			for (int x = 0; x < 56; x++) Game.GRID_TILETYPES[y][x] = line.charAt(x) == '.' ? -1 : line.charAt(x) - '0';
		}
		in.close();
		// The unlocked table is static, so ownership left by an earlier test is cleared before the
		// starter blocks are set.
		for (int[] row : ExpansionDefinition.unlocked) Arrays.fill(row, 0);
		own(4, 5);
		own(6, 5);
	}

	private static void own(int x, int y) {
		ExpansionDefinition.unlocked[y][x] = 1;
	}

	/** n more blocks bought, in the rows above the starter land */
	private static void bought(int n) {
		// Each call starts again at (0,0), so the blocks bought are the largest n asked so far:
		// bought(1) then bought(8) leaves 8. Keep n at 35 or less so rows stay 0 to 4, clear of
		// the starter row 5.
		for (int i = 0; i < n; i++) own(i % 7, i / 7);
	}

	@Test
	public void priceFollowsTheNumberOfBlocksBought() {
		// (5,5) lies between the two starter blocks, so its sign is shown. With nothing bought it
		// costs 50 000 cash or 50 diamonds.
		ExpansionBlock block = new ExpansionBlock(5, 5);
		assertEquals(50000, block.getCostCash());
		assertEquals(50, block.getCostDiamonds());
		bought(1);
		assertEquals(100000, block.getCostCash());
		assertEquals(100, block.getCostDiamonds());
		bought(8);
		assertEquals(6000000, block.getCostCash());
		assertEquals(500, block.getCostDiamonds());
		// past the cash table only diamonds are asked
		bought(33);
		assertEquals(0, block.getCostCash());
		assertEquals(500, block.getCostDiamonds());
	}

	@Test
	public void unusableTilesLowerThePriceAndASaleHalvesIt() {
		// (6,6) has 3 of 64 tiles unusable: 95 %
		ExpansionBlock block = new ExpansionBlock(6, 6);
		// 95 % of 50 000 is 47 500. 95 % of 50 is 47.5, shown as 47.
		assertEquals(47500, block.getCostCash());
		assertEquals(47, block.getCostDiamonds());
		// The block was created before the sale was set, so its price is worked out again on each
		// call.
		GameActivity.dcm.setApiProperty("expansionSale", "1");
		assertEquals(23750, block.getCostCash());
		// Halved in the sale, 47.5 becomes 23.75, shown as 24.
		assertEquals(24, block.getCostDiamonds());
		// A block with all 64 tiles usable is halved as well: 25 000.
		assertEquals(25000, new ExpansionBlock(5, 5).getCostCash());
		// 19 blocks bought: 95 % of 24 million, halved
		bought(19);
		assertEquals(11400000, block.getCostCash());
	}

	@Test
	public void signOnlyNextToOwnedLandWithSixteenUsableTiles() {
		assertTrue(new ExpansionBlock(5, 5).isAvailableToUnlock());
		// (4,5) is already owned, so it has no sign.
		assertFalse(new ExpansionBlock(4, 5).isAvailableToUnlock());
		// (3,3) borders no owned block.
		assertFalse(new ExpansionBlock(3, 3).isAvailableToUnlock());
		own(5, 6);
		own(6, 6);
		// below them: (5,7) keeps 44 usable tiles, (6,7) only 14
		assertTrue(new ExpansionBlock(5, 7).isAvailableToUnlock());
		assertFalse(new ExpansionBlock(6, 7).isAvailableToUnlock());
	}
}
