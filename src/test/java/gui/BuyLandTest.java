package gui;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.soldarix.ciabasis.R;

import common.F;
import definitions.RewardDefinition;
import engine.GameActivity;
import game.ExpansionBlock;
import game.GameState;
import game.Grid;
import support.RunningGame;

/**
 * Buying land (with a cash shortfall as BuyLand meets it): a tap on a sign opens
 * BuyLand; diamonds or cash pay; missing cash is exchanged from diamonds without a dialog; a player
 * short of both is offered a pack, which the billing stand-in leaves unpaid. The expansion reward's
 * popup offers the VIP pack; refused, GameActivity offers the exclusive one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class BuyLandTest {
	@Test
	public void signOpensBuyLandAndPaymentUnlocksTheBlock() {
		RunningGame.settings("tutorialIsFinished", "1", "lastDailyReward", String.valueOf(F.getYYYYMMDD()),
				"cash", "60000", "diamonds", "150", "lastLevelAnnounced", "60"); // no level-up window in the way
		RunningGame game = RunningGame.start();

		// (5,4) borders no owned land yet: no sign to tap
		ExpansionBlock third = Grid.getBlock(5, 4);
		tap(third);
		assertFalse(BuyLand.isOpen());

		// first expansion: 50 diamonds or 50 000 cash; paid with diamonds
		ExpansionBlock first = Grid.getBlock(5, 5);
		// Block (5,5) covers tiles 40 to 47 each way, so (44,44) and (40,47) are both inside it.
		assertFalse(GameActivity.game.getGrid().getTile(44, 44).isUnlocked());
		tapSign(first);
		// Prices are shown with a space between thousands.
		assertEquals("50 diamonds", text(R.id.button_diamonds_text));
		assertEquals("50 000 cash", text(R.id.button_cash_text));
		RunningGame.click(R.id.button_diamonds);
		assertFalse(BuyLand.isOpen());
		assertTrue(first.isUnlocked());
		assertTrue(GameActivity.game.getGrid().getTile(40, 47).isUnlocked());
		assertEquals("1", GameActivity.dcm.getGameStateProperty("expansion[5,5]"));
		assertEquals(100, GameState.getAmountDiamonds());
		assertEquals(60000, GameState.getAmountCash());
		// The EXPANSIONS reward counter follows the number of blocks bought.
		assertEquals(1, RewardDefinition.get("EXPANSIONS").getCurrentValue());

		// its reward pops up, offering the supreme VIP pack; refused, the exclusive one is offered
		rewardShown();
		RunningGame.shown(R.id.reward_get).performClick();
		// Set by the reward's button before the looper runs. Read them before idle.
		assertEquals(6, GameActivity.buyIndex);
		assertEquals(8, GameActivity.markNum);
		RunningGame.idle();
		assertFalse(Reward.isOpen());
		assertTrue(Vip.isOpen());
		assertEquals(1, Vip.vipType);
		// Opening the VIP window buys nothing: the VIP state stays 0.
		assertEquals(0, GameState.getVipState());
		RunningGame.click(R.id.close_mall);
		assertFalse(managers.WindowManager.isAnyWindowVisible());

		// second: 100 000 cash; 40 000 short, exchanged for 40 diamonds with no dialog, then paid
		ExpansionBlock second = Grid.getBlock(3, 5);
		tapSign(second);
		assertEquals("100 000 cash", text(R.id.button_cash_text));
		RunningGame.click(R.id.button_cash);
		// 40 000 cash was missing, so 40 diamonds were exchanged: 100 becomes 60. The block is not
		// paid yet.
		assertEquals(60, GameState.getAmountDiamonds());
		assertEquals(100000, GameState.getAmountCash());
		// The first click only exchanges, so the block stays locked and BuyLand stays open.
		assertFalse(second.isUnlocked());
		assertTrue(BuyLand.isOpen());
		RunningGame.play(250); // a button takes one click per 200 ms
		RunningGame.click(R.id.button_cash);
		assertTrue(second.isUnlocked());
		assertEquals(0, GameState.getAmountCash());
		rewardShown();
		RunningGame.click(R.id.reward_close);
		assertFalse(managers.WindowManager.isAnyWindowVisible());

		// third, next to the first (its sign came with it): 150 diamonds or 500 000 cash, too much
		// either way: a diamond pack is ordered, unpaid
		tapSign(third);
		// Each button orders pack 4. The progress dialog closes when the looper runs, buyIndex
		// returns to 0, and nothing is paid.
		for (int button : new int[] { R.id.button_diamonds, R.id.button_cash }) {
			// Waits out the 200 ms click guard before each press.
			RunningGame.play(250);
			RunningGame.shown(button).performClick();
			assertEquals(4, GameActivity.buyIndex);
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			RunningGame.idle();
			assertFalse(progress.isShowing());
			assertEquals(0, GameActivity.buyIndex);
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("钻石礼包"));
		}
		assertEquals(60, GameState.getAmountDiamonds());
		assertEquals(0, GameState.getAmountCash());
		assertFalse(third.isUnlocked());
		assertFalse(GameActivity.game.getGrid().getTile(44, 36).isUnlocked());
		game.finish();
	}

	private static void tapSign(ExpansionBlock block) {
		assertTrue(block.isAvailableToUnlock());
		tap(block);
		assertTrue(BuyLand.isOpen());
	}

	/** on the sign's place: the middle of the block's top half */
	private static void tap(ExpansionBlock block) {
		// 195 pixels below the block's top corner is the sign's place.
		RunningGame.tap(block.getLeftCorner().x + ExpansionBlock.WIDTH / 2, block.getTopCorner().y + 195);
	}

	private static String text(int id) {
		return ((TextView) RunningGame.shown(id)).getText().toString();
	}

	/** The expansion reward pops up; its buttons work after 800 ms. */
	private static void rewardShown() {
		assertTrue(RunningGame.waitFor(8000, new RunningGame.Condition() {
			public boolean holds() {
				return Reward.isOpen();
			}
		}));
		// 850 ms passes the 800 ms before the reward's buttons work.
		RunningGame.play(850);
	}
}
