/*
 * Tests the alarm receiver's background pass and its notification limits under Robolectric, with
 * every test reading the saved game afresh through savedGame. The first test points the game at a
 * local ApiServer, sets a last exit eight days back and saves a plane, then nulls GameActivity.dcm
 * before calling onReceive. It then checks the notification, the re-armed alarm, the upload and,
 * on a second pass, the bonus. The other tests switch notifications off and on and try the per-id
 * and spacing limits, reading notification id 1 from the shadowed NotificationManager.
 */
package com.soldarix.sty.mm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.soldarix.ciabasis.R;

import common.F;
import data.DataCollection;
import engine.GameActivity;
import game.GameState;
import managers.DataManager;
import servers.ApiServer;
import support.RunningGame;

/**
 * The alarm's pass while the game is not running (the process wakes for the receiver only):
 * notifications, the return bonus and the cloud save; and the limits on notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final Alarm alarm = new Alarm();

	@Before
	public void savedGame() {
		// tables are cached per process: each test reads its own database
		if (DataCollection.getAll() != null) DataCollection.getAll().clear();
		RunningGame.settings();
	}

	@Test
	public void backgroundPassNotifiesSavesToServerAndPaysReturnBonus() throws Exception {
		ApiServer api = ApiServer.start();
		GameActivity.dcm.setGameStateProperty("apiServerUrl", api.getUrl());
		// -8 * 24 * 3600 = -691200 seconds, so the last exit lies eight days back, the gap the
		// second pass pays its bonus for.
		GameActivity.dcm.setGameStateProperty("datetimeOfLastExit", "" + F.getYYYYMMDDHHSS(-8 * 24 * 3600));
		HashMap<String, String> plane = new HashMap<String, String>();
		plane.put("key", "plane1");
		plane.put("hangarId", "1");
		plane.put("arrivalTimeStamp", "" + F.getYYYYMMDDHHSS(600));
		((DataManager) GameActivity.dcm).saveAirplane(1, plane);
		String userKey = GameState.getUserKey();
		// With any earlier alarm cancelled, the re-armed assertion below passes only if onReceive
		// schedules a new one.
		alarm.getAlarmManager(app).cancel(alarm.getPendingIntent(app));
		GameActivity.dcm = null; // a process started for the alarm

		receive();
		assertEquals(app.getString(R.string.notification_airplanes_ready), notification().tickerText.toString());
		assertNotNull("re-armed", shadowOf(alarm.getAlarmManager(app)).getNextScheduledAlarm());
		Properties saved = null;
		// Polls every 20 ms at most 500 times (about 10 seconds), since the upload is not required
		// to be done when receive returns.
		for (int i = 0; i < 500 && saved == null; i++) {
			Thread.sleep(20);
			saved = api.getSavedGame(userKey);
		}
		assertNotNull("saved to the server", saved);
		assertEquals("terminal", saved.getProperty("objects.18.key"));
		assertEquals("plane1", saved.getProperty("planes.1.key"));
		assertEquals("0", GameActivity.dcm.getGameStateProperty("diamondsPurchased", "0"));

		// the next pass may not notify (3 hours apart): the player away for 8 days gets 25 diamonds
		receive();
		assertEquals("25", GameActivity.dcm.getGameStateProperty("diamondsPurchased"));
		api.stop();
	}

	@Test
	public void noNotificationWhileSwitchedOff() {
		alarm.turnPushNotificationsOff();
		receive();
		assertNull(notification());

		alarm.togglePushNotifications();
		receive();
		assertEquals(app.getString(R.string.notification_accomodations_ready), notification().tickerText.toString());
	}

	@Test
	public void eachNotificationAtMostTwiceAndThreeHoursApart() {
		Context c = app;
		// Ids 0 and 1 share one spacing rule: "b" is refused within 3 hours although its id
		// differs.
		assertTrue(alarm.showNotification(c, 0, "a"));
		assertFalse("3 hours apart", alarm.showNotification(c, 1, "b"));
		sentHoursAgo(3.1);
		assertTrue(alarm.showNotification(c, 0, "c"));
		sentHoursAgo(4);
		// Id 0 has already shown "a" and "c", so a third is refused; "b" was refused, so id 1 has
		// been shown none and "e" passes.
		assertFalse("twice per id", alarm.showNotification(c, 0, "d"));
		assertTrue(alarm.showNotification(c, 1, "e"));
		assertEquals("e", notification().tickerText.toString());
	}

	private void receive() {
		alarm.onReceive(app, new Intent(app, Alarm.class));
	}

	private Notification notification() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	private static void sentHoursAgo(double hours) {
		// Hours become whole seconds, e.g. 3.1 hours gives -11160, a stamp 11160 seconds back.
		GameActivity.dcm.setGameStateProperty("previousNotificationTime", "" + F.getYYYYMMDDHHSS((int) (-hours * 3600)));
	}
}
