/*
 * Contract for push notifications: an on/off switch, a list of notification ids already shown with
 * checks on whether an id may be sent, posting and clearing status-bar messages, and access to the
 * PendingIntent and AlarmManager used for scheduling. Methods that touch the system take a
 * Context.
 */
package interfaces;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import java.util.ArrayList;

public interface Alarm {
	
	
	boolean pushNotificationsEnabled();
	
	void turnPushNotificationsOff();
	
	void turnPushNotificationsOn();
	
	void togglePushNotifications();
	
	ArrayList<Integer> getShownNotificationIdList();
	
	boolean pushNotificationIsAllowed(int notificationId);
	
	void pushNotificationIsSent(int notificationId);
	
	void create(Context context);
	
	void removeNotificationsFromStatusBar(Context context);
	
	void reset(Context context);
	
	boolean showNotification (Context context, Integer unlockedFacilityId, CharSequence text);
	
	void showMessageInStatusbar(CharSequence text);
	
	PendingIntent getPendingIntent(Context context);
	
	AlarmManager getAlarmManager(Context context);

}
