package gui;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.soldarix.ciabasis.R;

import common.F;
import engine.GameActivity;
import engine.IAPHandler;
import engine.IAPListener;
import game.GameState;
import support.RunningGame;

/**
 * Purchases: pending currency is paid out in a popup; the Mall (shop → currencies)
 * and the VIP offer (back key) order packs through GameActivity.payIndex. The billing stand-in
 * answers unpaid and nothing is granted; a paid answer, which only the test gives, grants the pack:
 * Mall item 1 once, the resources pack with the Mall page rebuilt, the supreme VIP for good.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class MallTest {
	/**
	 * Empty extras passed with every paid answer.
	 */
	private static final HashMap<String, String> RESULT = new HashMap<String, String>();

	@Test
	public void pendingCurrencyMallAndVip() {
		// 5 diamonds on hand plus 25 pending gives 30.
		RunningGame.settings("tutorialIsFinished", "1", "lastDailyReward", String.valueOf(F.getYYYYMMDD()),
				"diamonds", "5", "diamondsPurchased", "25");
		RunningGame game = RunningGame.start();
		// Built by the test so that it can give paid answers itself.
		IAPListener billing = new IAPListener(game.activity, new IAPHandler());

		// the 25 pending diamonds are credited and shown
		assertTrue(RunningGame.waitFor(8000, new RunningGame.Condition() {
			public boolean holds() {
				return MoneyReceived.isOpen();
			}
		}));
		assertEquals(30, GameState.getAmountDiamonds());
		// Pending diamonds reset to "0" so they are credited only once.
		assertEquals("0", GameActivity.dcm.getGameStateProperty("diamondsPurchased"));
		assertEquals("25", ((TextView) RunningGame.shown(R.id.currency_value1)).getText().toString());
		RunningGame.click(R.id.button);

		// shop → currencies → Mall; item 1 (70 diamonds) ordered, unpaid
		RunningGame.click(R.id.hud_build);
		RunningGame.click(R.id.option1);
		assertTrue(Mall.isOpen());
		RunningGame.shown(R.id.img_item0).performClick();
		assertEquals(1, GameActivity.buyIndex);
		// A progress dialog shows while the order is pending; the unpaid answer run by idle closes
		// it.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		RunningGame.idle();
		assertFalse(progress.isShowing());
		assertEquals(0, GameActivity.buyIndex);
		assertEquals(30, GameState.getAmountDiamonds());

		// ordered again and paid: 70 diamonds; after that item 1 is refused
		RunningGame.shown(R.id.img_item0).performClick();
		billing.onBillingFinish("1030000", RESULT);
		RunningGame.idle();
		// 30 + 70 = 100 diamonds.
		assertEquals(100, GameState.getAmountDiamonds());
		RunningGame.click(R.id.close_error);
		// A refused repeat order opens no new progress dialog, so the latest dialog stays the
		// same.
		progress = ShadowDialog.getLatestDialog();
		RunningGame.shown(R.id.img_item0).performClick();
		RunningGame.idle();
		assertEquals("对不起！此商品限购一次。", ShadowToast.getTextOfLatestToast());
		assertSame(progress, ShadowDialog.getLatestDialog());
		assertEquals(100, GameState.getAmountDiamonds());

		// the resources page's fuel pack (the page has no tab): paid, the Mall page is rebuilt
		long fuel = GameState.getAmountFuel();
		// Kept to check that the page is replaced after the purchase.
		View page = ((ViewGroup) RunningGame.shown(R.id.mall_info_layout)).getChildAt(0);
		// Ordered directly, since the resources page has no tab to click.
		GameActivity.payIndex(10, 3);
		billing.onBillingFinish("1030000", RESULT);
		RunningGame.idle();
		assertEquals(fuel + 2000, GameState.getAmountFuel());
		assertNotSame(page, ((ViewGroup) RunningGame.shown(R.id.mall_info_layout)).getChildAt(0));
		RunningGame.click(R.id.close_error);
		RunningGame.click(R.id.close_mall);
		assertFalse(Mall.isOpen());

		// back key: the supreme VIP is offered; paid, it is held and not offered again
		game.activity.onBackPressed();
		assertTrue(Vip.isOpen());
		// vipType 2 is the supreme VIP offer.
		assertEquals(2, Vip.vipType);
		RunningGame.shown(R.id.vipbutton).performClick();
		assertEquals(6, GameActivity.buyIndex);
		billing.onBillingFinish("1030000", RESULT);
		RunningGame.idle();
		assertEquals(2, GameState.getVipState());
		RunningGame.click(R.id.close_error);
		// Once the supreme VIP is held, Back shows an alert dialog instead of the VIP window.
		game.activity.onBackPressed();
		assertFalse(Vip.isOpen());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		game.finish();
	}
}
