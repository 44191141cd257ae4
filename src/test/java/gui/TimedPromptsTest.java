package gui;

import static org.junit.Assert.*;

import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.soldarix.ciabasis.R;

import common.F;
import definitions.LevelDefinition;
import engine.GameActivity;
import game.Game;
import game.GameState;
import managers.ApiManager;
import managers.WindowManager;
import servers.ApiServer;
import support.RunningGame;

/**
 * Job: the HUD checks the timed prompts once loading is done, one window at a time. This build
 * turns the social features off (init arg 9), so only the items-on-sale notice and the friend
 * reward open; with the switch on, update, rate, private sale and offerwall follow their rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class TimedPromptsTest {
	@Test
	public void hudOpensTheTimedPromptsOneAtATime() throws Exception {
		// The api server starts before the settings so its URL can be passed in.
		ApiServer api = ApiServer.start();
		api.setApiProperty("itemsOnSale", "cozyhouse");
		api.setApiProperty("latestVersion", "9.0.0");
		String today = String.valueOf(F.getYYYYMMDD());
		// The XP is exactly level 11's threshold, and level 11 is marked announced, so no level
		// notice gets in the queue.
		RunningGame.settings("apiServerUrl", api.getUrl(), "tutorialIsFinished", "1", "lastDailyReward", today,
				"xp", String.valueOf(new LevelDefinition(11).getXP()), "lastLevelAnnounced", "11",
				"minutesPlayed", "100", "daysPlayed", "5", "lastDayPlayed", today);
		RunningGame game = RunningGame.start();

		// The items on sale from the api answer; a tap on one opens its construction window
		open(ItemSaleNotification::isOpen);
		((LinearLayout) RunningGame.shown(R.id.items)).getChildAt(0).performClick();
		assertTrue(ConstructionOption.isOpen());
		// Back closes the construction window. The sale notice is still open and is closed next.
		game.activity.onBackPressed();
		RunningGame.click(R.id.close);

		// A friend reward pays out through MoneyReceived
		long cash = GameState.getAmountCash();
		FriendReward.addFriendReward(500, 0);
		open(MoneyReceived::isOpen);
		assertEquals(cash + 500, GameState.getAmountCash());
		RunningGame.click(R.id.button);

		// Update, rate, sale and offerwall are due (level 11, day 5 with the day-4 rating not yet
		// asked, 10 minutes in, new version) but off
		for (int i = 0; i < 10; i++) Game.minutePlayedInThisSession();
		// Two seconds give the HUD time for its check, yet no window opens while the switch is
		// off.
		RunningGame.play(2000);
		assertFalse(WindowManager.isAnyWindowVisible());

		// With the social features on they come one after another
		setFlag("disableSparkSocFeatures", false);
		open(UpdateAvailable::isOpen);
		// Showing the update notice counts it under this version key in gamestate.
		assertEquals("1", GameActivity.dcm.getGameStateProperty("updateScreensShown-version-4.0.0"));
		RunningGame.click(R.id.button_cancel);
		open(RateGame::isOpen);
		assertEquals("1", GameActivity.dcm.getGameStateProperty("timesAskedForRating"));
		RunningGame.click(R.id.close);
		// The first private sale is the long one: 12 hours
		open(SaleNotification::isOpen);
		// A 5 s tolerance covers the time between the sale starting and this read.
		assertEquals(12 * 3600, secondsUntil("privateSaleExpireStamp"), 5);
		assertEquals("1", GameActivity.dcm.getGameStateProperty("longPrivateSale_Amount"));
		assertEquals(GameActivity.instance.getString(R.string.sale_diamonds), text(R.id.header));
		RunningGame.click(R.id.close);
		open(OfferwallDialog::isOpen);
		RunningGame.click(R.id.button_no);

		// Five days, four levels and an hour of play later, with no sale from the server, a short
		// private sale starts: 2 hours. The new answer looks at the update again, which stays
		// closed within two days (it would come first)
		GameActivity.dcm.setGameStateProperty("lastPrivateSale_Stamp", F.getYYYYMMDDHHSS(-6 * 86400L));
		GameActivity.dcm.setGameStateProperty("lastPrivateSale_Level", 7);
		GameActivity.dcm.setGameStateProperty("lastPrivateSale_MinutesPlayed", Game.getTotalMinutesPlayedStatic() - 60);
		api.setApiProperty("itemsOnSale", null);
		// Without this, apiCall could reuse the last answer and still see the items on sale.
		ApiManager.forceNextApiCallToServer();
		ApiManager.apiCall();
		open(SaleNotification::isOpen);
		assertEquals(2 * 3600, secondsUntil("privateSaleExpireStamp"), 5);
		assertEquals("2", GameActivity.dcm.getGameStateProperty("privateSalesAmount"));
		RunningGame.click(R.id.close);

		// A beta build whose beta is over must update: cancel is refused, closing ends the game
		setFlag("beta", true);
		// Resetting the last-shown stamp to 0 lifts the two-day wait, so the update notice may
		// open again.
		GameActivity.dcm.setGameStateProperty("updateScreenLastShown-version-4.0.0", 0);
		UpdateAvailable.recheck();
		open(UpdateAvailable::isOpen);
		assertEquals("Beta testing period expired", text(R.id.update_header));
		RunningGame.click(R.id.button_cancel);
		// Idling runs the posted work of the refused cancel, which opens the error.
		RunningGame.idle();
		assertTrue(ErrorMessage.isOpen());
		RunningGame.click(R.id.close_error);
		assertTrue(UpdateAvailable.isOpen());
		game.activity.onBackPressed();
		// In a beta that is over, back on the update notice finishes the activity.
		assertTrue(game.activity.isFinishing());

		game.finish();
		api.stop();
	}

	private static void open(RunningGame.Condition window) {
		assertTrue(RunningGame.waitFor(10000, window));
	}

	private static String text(int id) {
		return ((TextView) RunningGame.shown(id)).getText().toString();
	}

	/**
	 * The stored stamp is parsed with 0 as the fallback when it is missing.
	 */
	private static long secondsUntil(String stamp) {
		return F.getSecondsDiff(F.getYYYYMMDDHHSS(), F.toLong(GameActivity.dcm.getGameStateProperty(stamp), 0));
	}

	/**
	 * The field is static, so it is set with a null receiver. setAccessible allows a non-public
	 * field.
	 */
	private static void setFlag(String name, boolean value) throws Exception {
		Field field = GameActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		field.setBoolean(null, value);
	}
}
