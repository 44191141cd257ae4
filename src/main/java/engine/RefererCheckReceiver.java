package engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.net.URLDecoder;

/**
 * Keeps the install referrer (com.android.vending.INSTALL_REFERRER). It may arrive before the game
 * ever ran, so it goes to the preferences and, when the store is open, to gamestate INSTALL_REFERRER.
 */
public class RefererCheckReceiver extends BroadcastReceiver {
	private static final String PREFS = "referrer";
	private static final String KEY = "INSTALL_REFERRER";

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		// A broadcast without a referrer leaves any earlier stored value in place.
		if (referrer == null) {
			return;
		}
		// commit writes before onReceive returns, so the value is kept even if the process ends
		// right after.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, referrer).commit();
		// dcm exists only after an activity was created in this process.
		if (GameActivity.dcm != null) {
			GameActivity.dcm.setGameStateProperty(KEY, retrieveRefererParamsAsQueryString(context));
		}
	}

	/**
	 * The stored referrer as a query string ("utm_source=...&utm_medium=..."), or null when none came.
	 */
	public static String retrieveRefererParamsAsQueryString(Context context) {
		if (context == null) {
			return null;
		}
		String referrer = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
		if (referrer == null) {
			return null;
		}
		try {
			// Decodes once: "utm_source%3Dx%26utm_medium%3Dy" becomes "utm_source=x&utm_medium=y".
			// A malformed escape returns the stored text as it is.
			return URLDecoder.decode(referrer, "UTF-8");
		} catch (Exception e) {
			return referrer;
		}
	}
}
