package gui;

import static org.junit.Assert.*;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.soldarix.ciabasis.R;

import common.F;
import engine.GameActivity;
import game.Game;
import game.GameState;
import managers.DataManager;
import support.RunningGame;
import vehicles.OwnAirplane;

/**
 * Job: the hangar window's plane buttons. A saved game has a plane1 flying to Hong Kong for ten
 * more minutes (hangar id 21), a worn-out plane1 (60 flight minutes, its limit) in the starter
 * hangar and a repair facility (30% off repairs). "Finish flight" costs diamonds, "repair now"
 * cash and "finish repairing" diamonds again; "sell" pays a tenth of the price.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class HangarTest {
	@Test
	public void finishFlightRepairAndSell() {
		RunningGame.settings("tutorialIsFinished", "1", "lastDailyReward", String.valueOf(F.getYYYYMMDD()),
				"xp", "400", "cash", "1000", "diamonds", "0"); // level 3: the speed-up reward's 300 XP bring no level-up
		RunningGame.object(21, "hangar1", 3, 53, 40);
		RunningGame.object(22, "repairfacilitity", 3, 53, 42);
		RunningGame.plane(1, "plane1", 1, "flightMinutesSinceLastRepair", "60");
		// The flight arrives 600 s from now.
		RunningGame.plane(2, "plane1", 21, "destination", "asia_hongkong", "arrivalTimeStamp", String.valueOf(F.getYYYYMMDDHHSS(600)));
		RunningGame game = RunningGame.start();
		objects.Hangar hangar = (objects.Hangar) Game.grid.getTile(51, 45).getObject();
		objects.Hangar hangar2 = (objects.Hangar) Game.grid.getTile(53, 40).getObject();
		OwnAirplane broken = hangar.getAirplane(), flying = hangar2.getAirplane();
		// 60 flight minutes since the last repair reaches the limit, so the plane starts broken.
		assertTrue(broken.isBroken());
		assertTrue(flying.isInAir());

		// Finish flight: about 600 s left, 0.19 diamonds per started 30 s = 4. None on hand: the bank
		open(hangar2);
		assertEquals(getString(R.string.finish_flight), text(R.id.button_action));
		RunningGame.click(R.id.button_action);
		assertEquals(4, flying.getSpeedupCostDiamonds());
		// OK with 0 diamonds orders the bank's diamond pack (buyIndex 4) and leaves the flight
		// untouched.
		RunningGame.shown(R.id.dialog_ok).performClick();
		assertEquals(4, GameActivity.buyIndex);
		RunningGame.idle();
		assertTrue(flying.getArrivalTimeSecondsLeft() > 500);
		GameState.addDiamonds(10);
		// The dialog is still open, so a second OK now pays: 10 - 4 = 6 diamonds.
		RunningGame.shown(R.id.dialog_ok).performClick();
		assertEquals(6, GameState.getAmountDiamonds());
		assertEquals(0, flying.getArrivalTimeSecondsLeft());
		assertFalse(Hangar.isOpen());
		RunningGame.closeReward(); // the first speed-up's reward
		assertTrue(RunningGame.waitFor(5000, new RunningGame.Condition() {
			public boolean holds() { return flying.isLanding(); }
		}));

		// Repair: a quarter of 5000, 30% off = 875 cash; 300 s, 30% off = 210 s
		long cash = GameState.getAmountCash();
		open(hangar);
		assertEquals(getString(R.string.repair_now), text(R.id.button_action));
		assertEquals("875", text(R.id.airplane_timer_value));
		RunningGame.click(R.id.button_action);
		assertEquals(cash - 875, GameState.getAmountCash());
		// At most 210 s, with some slack for time that has already run.
		assertTrue(broken.getRepairTimeSecondsLeft() > 200 && broken.getRepairTimeSecondsLeft() <= 210);
		assertEquals(1, broken.getRepairCount());
		// The open window follows the repair: its timer counts down without being reopened
		RunningGame.play(600);
		String timer = text(R.id.airplane_timer_value);
		RunningGame.play(1500);
		assertNotEquals(timer, text(R.id.airplane_timer_value));

		// Finish repairing: 210 s = 7 started 30 s = 1.33, so 2 diamonds
		RunningGame.click(R.id.hangar_close);
		open(hangar);
		assertEquals(getString(R.string.finish_repairing), text(R.id.button_action));
		long diamonds = GameState.getAmountDiamonds(); // the reward brought some
		RunningGame.click(R.id.button_action);
		RunningGame.shown(R.id.dialog_ok).performClick();
		assertEquals(diamonds - 2, GameState.getAmountDiamonds());
		assertTrue(RunningGame.waitFor(5000, new RunningGame.Condition() {
			public boolean holds() { return "IN_HANGAR".equals(broken.getStateName()); }
		}));

		// Sell: a tenth of 5000; the plane and its row are gone
		open(hangar);
		RunningGame.click(R.id.airplane_sell);
		RunningGame.click(R.id.dialog_ok);
		// The 875 repair is gone and the sale adds 500; the speed-up reward adds no cash.
		assertEquals(cash - 875 + 500, GameState.getAmountCash());
		assertNull(hangar.getAirplane());
		assertFalse(GameState.getAirplanes().contains(broken));
		assertNull(DataManager.planes.getRecordById("1"));
		// The empty hangar offers to buy a plane.
		assertNotNull(RunningGame.shown(R.id.button_buy_plane));
		game.finish();
	}

	private static void open(objects.Hangar hangar) {
		assertTrue(hangar.click());
		RunningGame.idle();
		assertTrue(Hangar.isOpen());
	}

	private static String text(int id) {
		return ((TextView) RunningGame.shown(id)).getText().toString();
	}

	private static String getString(int id) {
		return GameActivity.instance.getResources().getString(id);
	}
}
