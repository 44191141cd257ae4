/*
 * Broadcast receiver that takes no action: onReceive ignores every intent it receives.
 */
package engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
	
	public BootReceiver() {
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
	
}
