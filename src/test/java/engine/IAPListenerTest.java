/*
 * Drives IAPListener.onBillingFinish directly over a fresh database and an activity that is built
 * but not started. Every message the listener posts is caught by overriding sendMessageAtTime on
 * GameActivity.myHandler, so none is queued on the main looper. Each call goes through result,
 * which sets buyIndex and markNum, clears the captured messages and afterwards checks both fields
 * are back at zero. Grants are then read back from GameState and gamestate properties.
 */
package engine;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.soldarix.sty.mm.Game;

import data.Database;
import game.GameState;
import managers.DataManager;

/**
 * What a billing result grants: only a success code with a result map
 * pays, by the pack ordered (buyIndex); packs 5-13 ask GameActivity to refresh the mall (1000); a
 * refusal grants nothing and asks for the fallback offer of packs 6, 4 and 2 (1001-1003). The
 * order is always over afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class IAPListenerTest {
	/**
	 * Result code the tests use for a refusal; the other codes passed to paid all count as
	 * success.
	 */
	private static final String REFUSED = "1000000";
	/**
	 * Each captured message as {what, arg1}, in posting order.
	 */
	private final List<int[]> sent = new ArrayList<int[]>();
	private IAPListener listener;

	@Before
	public void game() {
		Application app = RuntimeEnvironment.getApplication();
		Database.setContext(app);
		GameActivity.dcm = new DataManager();
		GameActivity.dcm.init(app);
		GameActivity activity = Robolectric.buildActivity(Game.class).get();
		GameActivity.game_2 = activity;
		// Android's sendMessage, sendEmptyMessage and post all end in sendMessageAtTime, so this
		// override records every message and returns true without enqueuing it.
		GameActivity.myHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				sent.add(new int[] { msg.what, msg.arg1 });
				return true;
			}
		};
		listener = new IAPListener(activity, new IAPHandler());
	}

	/**
	 * The refusal tests show that mark returns as arg1 of the fallback offer message.
	 */
	private void result(int buyIndex, int mark, String code, HashMap<String, String> map) {
		GameActivity.buyIndex = buyIndex;
		GameActivity.markNum = mark;
		sent.clear();
		listener.onBillingFinish(code, map);
		assertEquals(0, GameActivity.buyIndex);
		assertEquals(0, GameActivity.markNum);
	}

	/**
	 * A success needs a non-null map, and an empty one is enough.
	 */
	private void paid(int buyIndex, String code) {
		result(buyIndex, 3, code, new HashMap<String, String>());
	}

	private long[] resources() {
		return new long[] { GameState.getAmountFuel(), GameState.getPassengers(), GameState.getTouristPoints(), GameState.getAmountCargo() };
	}

	/**
	 * Arguments are flat (what, arg1) pairs; calling it with none asserts that nothing was posted.
	 */
	private void assertMessages(int... whatAndArg) {
		assertEquals(whatAndArg.length / 2, sent.size());
		for (int i = 0; i < sent.size(); i++) {
			assertEquals(whatAndArg[2 * i], sent.get(i)[0]);
			assertEquals(whatAndArg[2 * i + 1], sent.get(i)[1]);
		}
	}

	@Test
	public void paidDiamondPacks() {
		long diamonds = GameState.getAmountDiamonds();
		// onlyOneBuy is cleared first so the first purchase can be seen setting it.
		GameActivity.dcm.setGameStateProperty("onlyOneBuy", 0);
		paid(1, "1030000");
		// The += moves the expected total along, so each step checks only its own pack: 70, 80,
		// 230 and 600 diamonds.
		assertEquals(diamonds += 70, GameState.getAmountDiamonds());
		assertTrue(GameState.isOnlyOneBuy());
		paid(2, "1020000");
		assertEquals(diamonds += 80, GameState.getAmountDiamonds());
		paid(3, "1090003");
		assertEquals(diamonds += 230, GameState.getAmountDiamonds());
		paid(4, "1030000");
		assertEquals(diamonds += 600, GameState.getAmountDiamonds());
		assertMessages();
	}

	@Test
	public void paidVipAndResourcePacksAskForAMallRefresh() {
		// The VIP flags start at 0 so pack 5 is seen raising the VIP state to 1.
		for (String vip : new String[] { "viplv1", "viplv2", "buyvipnet" }) GameActivity.dcm.setGameStateProperty(vip, 0);
		paid(5, "1030000");
		assertEquals(1, GameState.getVipState());
		assertMessages(1000, 0);
		paid(9, "1030000");
		assertEquals("99", GameActivity.dcm.getGameStateProperty("buyvipnet"));
		paid(6, "1030000");
		assertEquals(2, GameState.getVipState());

		// 7: every resource +3000, 8: +1000, 10-13: fuel, residents, tourists, cargo +2000
		long[] before = resources();
		paid(7, "1030000");
		assertEquals("99", GameActivity.dcm.getGameStateProperty("viplv3"));
		paid(8, "1030000");
		assertEquals("50", GameActivity.dcm.getGameStateProperty("viplv3"));
		for (int pack = 10; pack <= 13; pack++) {
			paid(pack, "1030000");
			assertMessages(1000, 0);
		}
		long[] after = resources();
		// Pack 7 adds 3000 and pack 8 adds 1000 to every resource, then exactly one of packs 10-13
		// adds 2000 to it: 3000 + 1000 + 2000 = 6000 per resource.
		for (int i = 0; i < 4; i++) assertEquals(before[i] + 4000 + 2000, after[i]);
	}

	@Test
	public void noMapOrRefusedGrantsNothing() {
		long diamonds = GameState.getAmountDiamonds();
		long[] resources = resources();
		// A success code with no map grants nothing and posts nothing.
		result(4, 2, "1030000", null);
		assertMessages();
		// Refused pack 4 offers 1002 and refused pack 2 offers 1003, each carrying markNum as
		// arg1; refused pack 7 offers nothing even with a map.
		result(4, 2, REFUSED, null);
		assertMessages(1002, 2);
		result(2, 3, REFUSED, null);
		assertMessages(1003, 3);
		result(7, 9, REFUSED, new HashMap<String, String>());
		assertMessages();
		// the supreme pack refused: the exclusive one is offered unless it is already bought
		GameActivity.dcm.setGameStateProperty("viplv1", 0);
		result(6, 8, REFUSED, null);
		assertMessages(1001, 8);
		GameActivity.dcm.setGameStateProperty("viplv1", 99);
		result(6, 8, REFUSED, null);
		assertMessages();
		// None of these results changed diamonds or the four resources.
		assertEquals(diamonds, GameState.getAmountDiamonds());
		assertArrayEquals(resources, resources());
	}
}
