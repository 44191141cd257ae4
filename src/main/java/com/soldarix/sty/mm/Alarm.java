package com.soldarix.sty.mm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import common.F;

import data.Database;

import engine.GameActivity;

import game.Tasks;

import java.util.ArrayList;

import managers.ApiManager;

/**
 * Alarm class
 */
public class Alarm extends BroadcastReceiver implements interfaces.Alarm {
	/**
	 * Each cycle schedules a single one-shot alarm this many seconds ahead, so the receiver runs
	 * about every 10 minutes only while create keeps re-arming it.
	 */
	private static final int SECONDS_BETWEEN_ALARMS = 600; // 10 minutes
	private static final int NOTIFICATION_ID = 1;
	/**
	 * Three hours: a throttled notification is refused if the previous one was sent this many
	 * seconds ago or less.
	 */
	private static final int MIN_SECONDS_BETWEEN_NOTIFICATIONS = 3 * 60 * 60;
	private static AlarmManager am;

	/**
	 * Removes the "status bar" notifications
	 * @param context from App
	 */
	public void removeNotificationsFromStatusBar(Context context) {
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(NOTIFICATION_ID); 
	}

	/**
	 * Cancels the alarm and clears the stored push notification state
	 */
	public void reset(Context context) {
		// Cancelling before clearing state means no pending broadcast can fire against the
		// counters being wiped.
		getAlarmManager(context).cancel(getPendingIntent(context));
		ArrayList<Integer> alreadyShownIds = getShownNotificationIdList();
		for(Integer id : alreadyShownIds) {
			// Each per-id counter is blanked, so every id can be shown twice again after a reset.
			GameActivity.dcm.setGameStateProperty("notificationsShown_" + id, "");
		}
		GameActivity.dcm.setGameStateProperty("shownNotifications", "");
		GameActivity.dcm.setGameStateProperty("previousNotificationTime", "");		
	}

	/**
	 * Resets the alert for the next cycle
	 * @param context from App
	 */
	public void create(Context context) {
		// Cancelling first leaves at most one pending alarm, because the same intent is set again
		// right after.
		getAlarmManager(context).cancel(getPendingIntent(context));
		getAlarmManager(context).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (SECONDS_BETWEEN_ALARMS*1000), getPendingIntent(context)); 
	}

	/**
	 * Returns the pending intent
	 * @return PendingIntent instance
	 */
	public PendingIntent getPendingIntent(Context context) {
		Intent intent = new Intent(context, Alarm.class);
		// Request code 0 and the same target class always yield a matching PendingIntent, which is
		// what lets cancel in create and reset find the scheduled one.
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
	}

	/**
	 * Retrieves the alarm manager from the context
	 * @param context from App
	 * @return AlarmManager instance
	 */
	public AlarmManager getAlarmManager(Context context) {
		// The AlarmManager is cached statically from the first context passed in and reused for
		// all later calls.
		if (am==null) {
			am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		}
		
		return am;
	}

	@Override 
	public void onReceive(Context context, Intent intent) {
		// While the game is in front, pending notifications are dropped and no new alarm is set;
		// the cycle only restarts once create is called again.
		if (Game.hasFocus()) {
			removeNotificationsFromStatusBar(context);
			reset(context);
		} else {
			if (Game.instance!=null) {
				// A running instance is killed before Game.init so the background pass below
				// starts from a fresh state.
				Game.instance.killApp(); // stops the current app if it's running
			}
			
			Database.setContext(context);
			Game.init();
			Tasks.alarmReceived(this, context);
			ApiManager.saveGameToServer(context);
			// Re-arming happens last, so a failure in the steps above leaves no alarm scheduled.
			create(context);
		}
	}
	
	/**
	 * Sets a notification in the status bar
	 * @param message to display
	 */
	public void showMessageInStatusbar(CharSequence message) {
		if (Game.instance!=null) {
			// Id -1 bypasses the throttle and the shown-count bookkeeping.
			showNotification(Game.instance, -1, message);
		}
	}

	/**
	 * Creates a notification in the status bar
	 * @param context from application
	 * @param id identifier that makes it possible to check if a notification has been throttled in queue
	 * @param message to show user
	 */
	public boolean showNotification(Context context, Integer id, CharSequence message) {
		// Returns false without showing anything on a null message, a null id or a throttled id;
		// true only when notify was called.
		if (message==null) return false;
		if (id==null) return false;
		if (!pushNotificationIsAllowed(id)) return false;

		Resources res = context.getResources();
		
		Intent notificationIntent = new Intent(context, Game.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		
		Notification notification = new Notification(context.getResources().getIdentifier("icon", "drawable", context.getPackageName()), message, System.currentTimeMillis());
		notification.setLatestEventInfo(context, res.getString(res.getIdentifier("GAME_TITLE", "string", context.getPackageName())), message, contentIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_INSISTENT;
		
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// All notifications share one id, so a new one replaces any that is still in the status
		// bar.
		nm.notify(NOTIFICATION_ID, notification);
		
		// Recorded only after notify, so a refused or failed notification does not use up the id's
		// count or the three-hour window.
		pushNotificationIsSent(id);
		
		return true;
	}
 
	/**
	 * Toggles the on/off switch for push notifications
	 */
	synchronized public void togglePushNotifications() {
		if (pushNotificationsEnabled()) {
			turnPushNotificationsOff();
		} else {
			turnPushNotificationsOn();
		}
	}
	
	/**
	 * Tells if notifications are enabled or disabled
	 * @return boolean
	 */
	synchronized public boolean pushNotificationsEnabled() {
		String current = GameActivity.dcm.getGameStateProperty("pushNotifications");
		
		// Only the value "off", in any case, disables notifications; a missing property counts as
		// enabled.
		return current==null || !current.equalsIgnoreCase("off"); // all values but off makes it on, could be null or "true" for example 
	}

	/**
	 * Turns on push notifications
	 */
	synchronized public void turnPushNotificationsOn() {
		GameActivity.dcm.setGameStateProperty("pushNotifications", "on");
	}

	/**
	 * Turns off push notifications
	 */
	synchronized public void turnPushNotificationsOff() {
		GameActivity.dcm.setGameStateProperty("pushNotifications", "off");
	}
	
	/**
	 * Returns the array with all previously shown push notification IDs
	 * @return list of shown IDs
	 */
	public ArrayList<Integer> getShownNotificationIdList() {
		ArrayList<Integer> alreadyShownIds = new ArrayList<Integer>();
		String shownList = GameActivity.dcm.getGameStateProperty("shownNotifications", "");
		String[] list = F.toArray(shownList, ",");
		// A null or empty stored list yields an empty list; entries that do not parse as integers
		// are skipped.
		if (list==null) return alreadyShownIds;
		
		for(String s : list) {
			Integer shownId = F.toInt(s, null);
			if (shownId!=null) {
				alreadyShownIds.add(shownId);
			}
		}
		return alreadyShownIds;
	}
	
	/**
	 * Tells if a push notification is allowed to be shown at this time
	 * @param id of push notification
	 * @return true if it may be shown
	 */
	synchronized public boolean pushNotificationIsAllowed(int id) {
		
		// Negative ids are never throttled or counted.
		if (id < 0) {
			return true; // always allowed
		}
		
		int amountShown = F.toInt(GameActivity.dcm.getGameStateProperty("notificationsShown_" + id), 0);
		// Each non-negative id may be shown at most twice until reset.
		if (amountShown >= 2) return false; // do not allow repetitions more than twice
		
		long now = F.getYYYYMMDDHHSS();
		long timeSent = F.toLong(GameActivity.dcm.getGameStateProperty("previousNotificationTime"), 0);
		// A missing or non-positive stored time means nothing was sent yet, so the gap check is
		// skipped.
		if (timeSent <= 0) {
			return true; // first time
		}
		long secondsSincePrevious = F.getSecondsDiff(timeSent, now);
		// The gap is shared across all ids: any throttled notification blocks every other one for
		// three hours.
		if (secondsSincePrevious <= MIN_SECONDS_BETWEEN_NOTIFICATIONS) return false; // can not allow another push notification to be shown for another X hours
		
		return true;
	}

	/**
	 * Marks a notification as shown and adds expiration time
	 * @param id of push notification
	 */
	synchronized public void pushNotificationIsSent(int id) {

		if (id < 0) return; // nothing is stored to always allow regardless

		ArrayList<Integer> alreadyShownIds = getShownNotificationIdList(); // existing IDs in database already fetched
		// The newest id goes first; an id shown twice appears twice in the list.
		String newList = "" + id; // new shown ID added to top
		for(Integer i : alreadyShownIds) {
			newList += "," + i; // push id to list
		}
		
		int amountShown = F.toInt(GameActivity.dcm.getGameStateProperty("notificationsShown_" + id), 0);
		
		GameActivity.dcm.setGameStateProperty("shownNotifications", newList);
		GameActivity.dcm.setGameStateProperty("notificationsShown_" + id, Integer.valueOf(amountShown + 1));
		// Stored as a YYYYMMDDHHSS stamp, which pushNotificationIsAllowed compares with
		// F.getSecondsDiff.
		GameActivity.dcm.setGameStateProperty("previousNotificationTime", F.getYYYYMMDDHHSS() + ""); // seconds
	}

}
