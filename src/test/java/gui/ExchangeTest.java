package gui;

import static org.junit.Assert.*;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.soldarix.ciabasis.R;

import common.F;
import engine.GameActivity;
import game.GameState;
import gui.component.TwoWayGridView;
import managers.ApiManager;
import servers.ApiServer;
import support.RunningGame;

/**
 * Exchanging: the cash counter opens the shop's treasure packs, where OK trades
 * diamonds for cash, or opens the bank with too few diamonds; a resource shortfall offers a
 * resource pack (or the gift pack window once the game server turns isUiOpen1 on), missing cash
 * with too few diamonds the VIP window when isUiOpen2 is on. The billing stand-in leaves every
 * order unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ExchangeTest {
	@Test
	public void treasurePackAndShortfallOffers() {
		RunningGame.settings("tutorialIsFinished", "1", "lastDailyReward", String.valueOf(F.getYYYYMMDD()),
				"cash", "1000", "diamonds", "20");
		RunningGame game = RunningGame.start();

		// the first treasure pack: 1 diamond for 10 000 cash
		RunningGame.click(R.id.hud_cash);
		assertTrue(ShopMenu.isOpen());
		TwoWayGridView grid = (TwoWayGridView) RunningGame.shown(R.id.grid);
		// The shop shows three treasure packs.
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		RunningGame.idle();
		assertTrue(DialogExchange.isOpen());
		assertEquals("1", text(R.id.currency1_value));
		assertEquals("10 000", text(R.id.currency2_value));
		RunningGame.click(R.id.dialog_ok);
		// 20 - 1 = 19 diamonds and 1000 + 10 000 = 11 000 cash.
		assertEquals(19, GameState.getAmountDiamonds());
		assertEquals(11000, GameState.getAmountCash());
		assertFalse(ShopMenu.isOpen());
		// After the exchange the shop closes and the result shows in the error-message window.
		assertTrue(ErrorMessage.isOpen());
		RunningGame.click(R.id.close_error);

		// the 10-diamond pack with 2 diamonds: nothing exchanged, the bank's diamond pack is ordered
		GameState.substractDiamonds(17);
		RunningGame.click(R.id.hud_cash);
		((TwoWayGridView) RunningGame.shown(R.id.grid)).performItemClick(null, 2, 2);
		RunningGame.idle();
		RunningGame.shown(R.id.dialog_ok).performClick();
		// The bank's diamond pack is buyIndex 4 with markNum 2.
		assertOrdered(4, 2, "钻石礼包");
		assertEquals(2, GameState.getAmountDiamonds());
		assertEquals(11000, GameState.getAmountCash());
		RunningGame.click(R.id.dialog_cancel);
		RunningGame.click(R.id.close_shopmenu);

		// fuel short: the big resource pack is ordered (online), unpaid
		long fuel = GameState.getAmountFuel();
		// Asking for 100 fuel with less on hand orders the resources pack.
		Exchange.show(Exchange.Currency.FUEL, 100);
		assertOrdered(7, 7, "燃油不足！");
		assertEquals(fuel, GameState.getAmountFuel());

		// the game server turns the gift-pack switches on: the gift pack window offers it instead
		ApiServer api = ApiServer.start();
		api.setApiProperty("isUiOpen1", "1");
		api.setApiProperty("isUiOpen2", "1");
		GameActivity.dcm.setGameStateProperty("apiServerUrl", api.getUrl());
		// Makes the next apiCall reach the server so both switches are fetched now.
		ApiManager.forceNextApiCallToServer();
		ApiManager.apiCall();
		assertTrue(RunningGame.waitFor(5000, () -> GameActivity.isUiOpen1 && GameActivity.isUiOpen2));
		// The same shortfall now opens the gift pack window rather than ordering the pack
		// directly.
		Exchange.show(Exchange.Currency.FUEL, 100);
		assertTrue(LiBao.isOpen());
		assertEquals("燃油不足！建议多建造或升级燃油库！", ShadowToast.getTextOfLatestToast());
		RunningGame.shown(R.id.libao_buy).performClick();
		assertFalse(LiBao.isOpen());
		assertOrdered(7, 7, "燃油不足");

		// 100 000 cash missing needs 100 diamonds: with isUiOpen2 the VIP window offers the 600 pack
		Exchange.show(Exchange.Currency.CASH, 100000);
		assertTrue(Vip.isOpen());
		assertEquals("钻石不足！无法兑换足够的现金。", ShadowToast.getTextOfLatestToast());
		RunningGame.shown(R.id.vipbutton).performClick();
		assertOrdered(4, 2, "钻石不足");
		assertEquals(2, GameState.getAmountDiamonds());
		assertEquals(11000, GameState.getAmountCash());
		game.finish();
		// The API server is stopped only after the game has finished.
		api.stop();
	}

	/** The pack is being ordered; the stand-in's answer (run by idle) ends the order unpaid. */
	private static void assertOrdered(int pack, int mark, String toast) {
		assertEquals(pack, GameActivity.buyIndex);
		assertEquals(mark, GameActivity.markNum);
		// Only the start is compared, since the toast may carry more text.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(toast));
		RunningGame.idle();
		// buyIndex back at 0 means no order is pending.
		assertEquals(0, GameActivity.buyIndex);
	}

	private static String text(int id) {
		return ((TextView) RunningGame.shown(id)).getText().toString();
	}
}
