package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import common.F;
import definitions.LevelDefinition;
import engine.GameActivity;
import gui.DailyReward;
import gui.LevelUp;
import managers.WindowManager;
import objects.MovingUnit;
import objects.Road;
import objects.Track;
import support.RunningGame;
import vehicles.Vehicle;

/**
 * The session work of Tasks in a running game (with ambient traffic): the reward chain opens
 * the daily reward once a day and one level-up window per level gained, each paying once; the
 * vehicles, one per 20 roads, wander on the roads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class TasksTest {

	@Test
	public void rewardChainAndTraffic() {
		// Level 53: the next levels pay diamonds too (the tutorial counts as done from level 5)
		RunningGame.settings("xp", String.valueOf(new LevelDefinition(53).getXP()));
		// Read before start, so the daily reward is counted on top of the saved cash.
		long cash = GameState.getAmountCash();
		RunningGame game = RunningGame.start();

		// Daily reward: the first chain pass of the day shows it and pays it
		assertTrue("daily reward shown", RunningGame.waitFor(8000, DailyReward::isOpen));
		assertEquals(cash + DailyReward.CASH, GameState.getAmountCash());
		// The day is stored as a yyyymmdd number. Tests that set this to today keep the daily
		// reward from opening.
		assertEquals((long) F.getYYYYMMDD(), (long) F.toLong(GameActivity.dcm.getGameStateProperty("lastDailyReward"), 0));
		close(R.id.daily_reward_ok);

		// Level up: two levels gained at once are announced one window each, each paid once
		cash = GameState.getAmountCash();
		long diamonds = GameState.getAmountDiamonds();
		// Adds exactly the XP missing up to level 55, so levels 54 and 55 are both gained in one
		// call.
		GameState.addXP(new LevelDefinition(55).getXP() - GameState.getAmountXP());
		assertEquals(55, GameState.getLevel());
		for (int level = 54; level <= 55; level++) {
			String shown = "level " + level;
			// The description names the level, which checks that level 54's window comes before
			// level 55's.
			assertTrue(shown, RunningGame.waitFor(8000, () -> LevelUp.isOpen()
					&& ((TextView) RunningGame.shown(R.id.level_up_description)).getText().toString().contains(shown)));
			// Each level pays 13 000 + 1000 × level cash: 67 000 for level 54, then 68 000 for
			// level 55.
			cash += 13000 + 1000 * level;
			diamonds += 20;
			assertEquals(cash, GameState.getAmountCash());
			assertEquals(diamonds, GameState.getAmountDiamonds());
			close(R.id.level_up_ok);
		}

		// Vehicles: one per 20 roads, each on a road, and they move on
		ArrayList<Vehicle> vehicles = new ArrayList<Vehicle>();
		for (MovingUnit unit : MovingUnit.getAllObjects()) {
			if (unit instanceof Vehicle) vehicles.add((Vehicle) unit);
		}
		// Rounds up: 21 roads give 2 vehicles, and no roads give none.
		assertEquals((GameState.countFacilities(Road.class) + 19) / 20, vehicles.size());
		HashMap<Vehicle, Track> seen = new HashMap<Vehicle, Track>();
		HashSet<Vehicle> moved = new HashSet<Vehicle>();
		assertTrue("vehicles wander on roads", RunningGame.waitFor(6000, () -> {
			for (Vehicle vehicle : vehicles) {
				Track track = vehicle.getCurrentTrack();
				assertTrue("vehicle on a road", track == null || track instanceof Road);
				// The first sample only records the track. A vehicle counts as moved when, while
				// visible, its track differs from the last sample.
				if (seen.containsKey(vehicle) && track != seen.get(vehicle) && vehicle.isVisible()) moved.add(vehicle);
				seen.put(vehicle, track);
			}
			return moved.size() == vehicles.size();
		}));

		// Later chain passes paid nothing more (same day, no new level)
		assertFalse(WindowManager.isAnyWindowVisible());
		assertEquals(cash, GameState.getAmountCash());
		assertEquals(diamonds, GameState.getAmountDiamonds());

		game.finish();
	}

	/** Presses the window's OK button until the window has gone. */
	private static void close(int id) {
		assertTrue("window closed", RunningGame.waitFor(5000, () -> {
			View ok = RunningGame.shown(id);
			// Clicking on every poll, rather than once, retries a click the window did not take.
			if (ok != null) ok.performClick();
			return !WindowManager.isAnyWindowVisible();
		}));
	}
}
