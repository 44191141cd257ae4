/*
 * Receives package-change broadcasts and reads one boolean extra, keyed by
 * Intent.ACTION_PACKAGE_ADDED, defaulting to false.
 */
package engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageChangeReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
	  boolean replacing = intent.getBooleanExtra(Intent.ACTION_PACKAGE_ADDED, false);
	  
	}
}
