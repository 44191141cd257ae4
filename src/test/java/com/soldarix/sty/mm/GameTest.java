package com.soldarix.sty.mm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import com.soldarix.ciabasis.R;

import data.Database;
import engine.GameActivity;
import game.GameState;
import objects.StaticUnit;
import support.RunningGame;

/**
 * A first start: tables made, the starter island on its tiles, loading screen gone, HUD shown, the
 * game clock running; leaving stops the clock and arms the notification alarm, coming back
 * undoes both, and an alarm while the game is in front only clears. Left through the exit dialog
 * and started again in the same process, the game shows the saved island once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class GameTest {
	// The starter island of DataManager.init: key, gridX, gridY
	private static final Object[][] STARTER = {
		{ "hangar1", 51, 45 }, { "bigpark", 33, 40 }, { "fueldepot", 48, 40 }, { "resort1", 37, 40 },
		{ "terminal", 48, 44 }, { "traffictower", 48, 47 }, { "runway1", 50, 42 },
		{ "road", 39, 40 }, { "road", 39, 47 }, { "road", 36, 40 }, { "road", 36, 42 }, { "road", 38, 42 } };

	@Test
	public void startsToLoadedIslandThenPausesAndResumes() {
		RunningGame.settings();
		RunningGame.plane(1, "plane1", 1); // a saved plane in the starter hangar
		RunningGame game = RunningGame.start();
		RunningGame.idle(); // the loading screen is hidden on the main looper

		assertTrue(GameActivity.isLoadingCompleted());
		assertEquals(View.GONE, GameActivity.mLoadingScreen.getVisibility());
		assertNotNull("HUD shown", RunningGame.shown(R.id.hud_build));

		HashSet<String> tables = new HashSet<String>();
		// sqlite_master has one row per schema object; only tables are kept, and extra tables do
		// not fail the check.
		Cursor c = Database.instance.getCursor("SELECT name FROM sqlite_master WHERE type = 'table'", null);
		while (c.moveToNext()) tables.add(c.getString(0));
		c.close();
		for (String t : new String[] { "objects", "gamestate", "apidata", "items", "items_received", "pricepoints", "purchased", "messages", "gifts", "planes" })
			assertTrue("table " + t, tables.contains(t));

		for (Object[] s : STARTER) {
			// Each starter entry must be the object on its own tile and report that same position,
			// so a unit placed on another tile fails.
			StaticUnit unit = Game.grid.getTile((Integer) s[1], (Integer) s[2]).getObject();
			assertNotNull(s[0] + " on its tile", unit);
			assertEquals(s[0], unit.getKey());
			assertEquals(s[1], unit.getGridX());
			assertEquals(s[2], unit.getGridY());
		}

		// the welcome window puts the game to sleep until the player closes it
		RunningGame.click(R.id.button_continue);
		assertTrue("clock runs", clockPasses(GameActivity.getTimePassedMillis()));
		assertTrue(GameActivity.hasFocus());

		game.controller.pause();
		assertFalse(GameActivity.hasFocus());
		// The first read comes after 300 already played while paused; 400 more must then leave the
		// clock unchanged.
		RunningGame.play(300);
		long paused = GameActivity.getTimePassedMillis();
		RunningGame.play(400);
		assertEquals("clock stopped", paused, GameActivity.getTimePassedMillis());
		// This Alarm serves only to reach the AlarmManager it schedules through.
		Alarm alarm = new Alarm();
		assertNotNull("leaving arms the alarm", alarms(alarm).getNextScheduledAlarm());

		game.controller.resume();
		assertTrue(GameActivity.hasFocus());
		assertTrue("clock goes on", clockPasses(paused));
		assertNull("coming back disarms it", alarms(alarm).getNextScheduledAlarm());

		// an alarm while the game is in front only clears the notification counters
		GameActivity.dcm.setGameStateProperty("shownNotifications", "1");
		GameActivity.dcm.setGameStateProperty("notificationsShown_1", "1");
		// Delivered directly, with the game still focused.
		alarm.onReceive(game.activity, new Intent(game.activity, Alarm.class));
		assertNull("not re-armed", alarms(alarm).getNextScheduledAlarm());
		assertEquals("", GameActivity.dcm.getGameStateProperty("shownNotifications"));
		assertEquals("", GameActivity.dcm.getGameStateProperty("notificationsShown_1"));
		assertTrue(GameActivity.hasFocus());

		// Started again in this process: each unit (the bridge's roads too) and plane once, on its tiles
		String island = island();
		// The snapshot must already hold this road and the saved plane, or the equality after the
		// restart would not cover them.
		assertTrue(island, island.contains("road#-14@47,47 ") && island.contains("plane#1 "));
		game = game.restart();
		assertEquals(island, island());
		game.finish();
	}

	/**
	 * One entry per unit and plane, sorted so list order does not matter. Duplicates stay, so a
	 * unit loaded twice changes the string, and a unit not on its tile is marked.
	 */
	private static String island() {
		ArrayList<String> island = new ArrayList<String>();
		for (StaticUnit unit : GameState.getUnits()) {
			// Identity, not equality: the tile must hold this very unit.
			boolean onTile = Game.grid.getTile(unit.getGridX(), unit.getGridY()).getObject() == unit;
			island.add(unit.getKey() + "#" + unit.getId() + "@" + unit.getGridX() + "," + unit.getGridY() + (onTile ? " " : " off its tile"));
		}
		for (vehicles.Airplane plane : GameState.getAirplanes()) {
			// Every airplane is cast to OwnAirplane; any other kind fails here with a
			// ClassCastException.
			island.add("plane#" + ((vehicles.OwnAirplane) plane).getId() + " ");
		}
		Collections.sort(island);
		return island.toString();
	}

	private static boolean clockPasses(final long millis) {
		return RunningGame.waitFor(3000, new RunningGame.Condition() {
			public boolean holds() {
				return GameActivity.getTimePassedMillis() > millis;
			}
		});
	}

	private ShadowAlarmManager alarms(Alarm alarm) {
		return shadowOf(alarm.getAlarmManager(RuntimeEnvironment.getApplication()));
	}
}
