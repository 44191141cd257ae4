package gui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.soldarix.ciabasis.R;

import common.F;
import definitions.LevelDefinition;
import engine.GameActivity;
import game.GameState;
import servers.ApiServer;
import servers.RankingServer;
import support.RunningGame;

/**
 * Jobs: at level 5 the tutorial is over; the HUD's settings (version, music and sound switches, help and about), friends (friend
 * code, redeem code against the API server) and ranking (list, my rank, rename; refused names and
 * an unreachable server give their toasts and no list) buttons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class HudMenusTest {
	@Test
	public void settingsFriendsAndRanking() {
		// Both servers start first because their URLs go into the saved settings.
		ApiServer api = ApiServer.start();
		api.addRedeemCode("SPRING", 50);
		RankingServer ranking = RankingServer.start();
		// Level 5 (the tutorial counts as finished) with a stored rank name the server refuses as
		// too long (rank -1)
		RunningGame.settings("apiServerUrl", api.getUrl(), "rankingServerUrl", ranking.getUrl(), "rankName", "Pilot12345",
				"xp", String.valueOf(new LevelDefinition(5).getXP()), "lastDailyReward", String.valueOf(F.getYYYYMMDD()));
		// Set before start; the game reads it as GameActivity.IMEI.
		android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f3a9c1e2b7d4a60");
		RunningGame game = RunningGame.start();
		assertTrue(Tutorial.isFinished());

		// Settings: version, music and sound switches, help and about
		RunningGame.click(R.id.hud_settings);
		assertTrue(Settings.isOpen());
		assertEquals(GameActivity.string("game_version", "4.0.0"), text(R.id.settings_version));
		RunningGame.click(R.id.button_music);
		assertEquals("off", GameActivity.dcm.getGameStateProperty("music"));
		assertEquals(GameActivity.string("option_music_off"), text(R.id.button_music));
		RunningGame.click(R.id.button_sfx);
		assertEquals("off", GameActivity.dcm.getGameStateProperty("sfx"));
		RunningGame.play(250); // buttons take one tap per 200 ms
		RunningGame.click(R.id.button_music);
		assertEquals("on", GameActivity.dcm.getGameStateProperty("music"));
		RunningGame.click(R.id.button_pushnotifications);
		// Help opens from the push-notifications button and about from the language button; both
		// use the language selector layout.
		assertEquals(GameActivity.instance.getString(R.string.language_selector_help_title), text(R.id.language_selector_title));
		RunningGame.click(R.id.language_selector_close);
		RunningGame.click(R.id.button_language);
		assertTrue(text(R.id.language_selector_text).contains("4.0.0"));
		RunningGame.click(R.id.language_selector_close);
		RunningGame.click(R.id.close);
		// Only lets the closing finish; the result is not asserted.
		RunningGame.waitFor(2000, () -> !Settings.isOpen());

		// Friends without a network: a message only
		ConnectivityManager connectivity = (ConnectivityManager) game.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored; null here means no connection.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		RunningGame.click(R.id.hud_social);
		assertFalse(SocialOptions.isOpen());
		assertEquals(GameActivity.string("no_internet_connection"), text(R.id.errormessage));
		RunningGame.click(R.id.close_error);
		shadowOf(connectivity).setActiveNetworkInfo(network);

		// Friends: the friend code is the user key; an empty code, an unknown one, then a good one
		RunningGame.click(R.id.hud_social);
		RunningGame.idle();
		assertEquals(GameState.getUserKey(), text(R.id.your_friend_code_value));
		RunningGame.click(R.id.redeem_code_button);
		assertEquals(GameActivity.string("social_empty_code"), text(R.id.errormessage));
		RunningGame.click(R.id.close_error);
		long diamonds = GameState.getAmountDiamonds();
		// An unregistered code: loading ends, the window stays open and nothing is credited.
		redeem("AUTUMN");
		assertTrue(RunningGame.waitFor(10000, () -> RunningGame.shown(R.id.loading) == null));
		assertTrue(SocialOptions.isOpen());
		redeem("SPRING");
		// A good code closes the friends window and shows the credited diamonds.
		assertTrue(RunningGame.waitFor(10000, MoneyReceived::isOpen));
		assertFalse(SocialOptions.isOpen());
		assertEquals(diamonds + 50, GameState.getAmountDiamonds());
		// Only the successful code counts.
		assertEquals(1, SocialOptions.codesRedeemed());
		RunningGame.click(R.id.button);

		// Ranking: the stored name is refused (too long), so a toast and no list
		RunningGame.click(R.id.hud_ranking);
		// "Pilot12345" is 10 characters, above the limit.
		assertTrue(RunningGame.waitFor(10000, () -> "命名错误，请重新命名".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, list().getChildCount());
		RunningGame.click(R.id.close);
		// A name with other characters is refused too (rank -2)
		GameState.setRankName("Ace_1");
		RunningGame.click(R.id.hud_ranking);
		assertTrue(RunningGame.waitFor(10000, () -> "昵称内有不文明或非法信息，请重新命名".equals(ShadowToast.getTextOfLatestToast())));
		RunningGame.click(R.id.close);
		// No name yet: the server names the player; the list and my rank show. The device id it
		// is sent stays out of the log.
		GameState.setRankName("");
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Standard output is captured to check that the device id is never printed; the finally
		// block restores it even if the wait fails.
		System.setOut(new PrintStream(log, true));
		try {
			RunningGame.click(R.id.hud_ranking);
			assertTrue(RunningGame.waitFor(10000, () -> list().getChildCount() == 1));
		} finally {
			System.setOut(out);
		}
		assertEquals("5f3a9c1e2b7d4a60", GameActivity.IMEI);
		assertFalse(log.toString().contains(GameActivity.IMEI));
		// The server assigned this name because none was stored.
		assertEquals("Player1", GameState.getRankName());
		assertEquals("我的排名：1", text(R.id.myranking));
		// Rename: the filter keeps letters and digits, 8 at most
		rename("Ace Pilot!");
		assertTrue(RunningGame.waitFor(10000, () -> "AcePilot".equals(GameState.getRankName())));
		assertEquals("AcePilot", text(R.id.namalable));
		// Filtered, this gives "AcePilot99", which is 10 characters, so it is refused and the name
		// is kept.
		rename("Ace Pilot 99");
		assertEquals("不得超过8个字符。", ShadowToast.getTextOfLatestToast());
		RunningGame.click(R.id.close);
		// The server gone: a toast and no list
		ranking.stop();
		RunningGame.click(R.id.hud_ranking);
		assertTrue(RunningGame.waitFor(10000, () -> "无法连接网络，请检查您的手机设置".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, list().getChildCount());
		// An unreachable server leaves the stored name unchanged.
		assertEquals("AcePilot", GameState.getRankName());

		game.finish();
		api.stop();
	}

	private static void redeem(String code) {
		// Wait past the 200 ms tap interval so the next click counts.
		RunningGame.play(250);
		((EditText) RunningGame.shown(R.id.redeem_code_input)).setText(code);
		RunningGame.click(R.id.redeem_code_button);
	}

	private static void rename(String name) {
		RunningGame.click(R.id.setname);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		RunningGame.idle();
	}

	private static ViewGroup list() {
		return (ViewGroup) RunningGame.shown(R.id.rankinglist);
	}

	private static String text(int id) {
		return ((TextView) RunningGame.shown(id)).getText().toString();
	}
}
