/*
 * Gathers device and game details into a map of strings for reporting, and checks whether a
 * network is present. It reads shared state from the static fields of GameActivity (instance,
 * game, mEngine, dcm). getInfo calls the screen helpers with GameActivity.instance and stores
 * their numbers as decimal strings.
 */
package engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Locale;

/**
 * Collects meta data from device
 */
public class MetaData {

	/**
	 * Pixel size of the activity's default display; getInfo stores it under screen_width and
	 * screen_height.
	 */
	public static int getScreenWidthPixels(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay().getWidth();
	}

	public static int getScreenHeightPixels(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay().getHeight();
	}

	
	public static int getScreenDpi(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.densityDpi;
	}
	
	@SuppressLint("NewApi")
	public static HashMap<String,String> getInfo() {
		HashMap<String,String> meta = new HashMap<String, String>();
		String country = null;

		TelephonyManager telephonyManager = (TelephonyManager)GameActivity.instance.getSystemService(Context.TELEPHONY_SERVICE);
	    // The country falls back in order: SIM country, then network country, then the default
	    // locale's country in lower case. For example, with both blank under an English-US locale,
	    // it becomes us.
	    country = telephonyManager.getSimCountryIso();

	    if(country == null || country.equals("")){
	        country = telephonyManager.getNetworkCountryIso();
	    }
	    
	    if(country == null || country.equals("")){
	        country = Locale.getDefault().getCountry().toLowerCase();
	    }
		
	
		meta.put("country", country);
		
		
		meta.put("version_release", android.os.Build.VERSION.RELEASE);
		meta.put("board", android.os.Build.BOARD);
		meta.put("brand", android.os.Build.BRAND);
		meta.put("device", android.os.Build.DEVICE);
		meta.put("manufacturer", android.os.Build.MANUFACTURER);
		meta.put("model", android.os.Build.MODEL);
		meta.put("product", android.os.Build.PRODUCT);
		
		// Build.SERIAL exists only from API level 9, so older devices get no serial key.
		if(Build.VERSION.SDK_INT >= 9) {
			meta.put("serial", android.os.Build.SERIAL);
		}
		
		if (GameActivity.instance != null) {
			meta.put("screen_width",  MetaData.getScreenWidthPixels(GameActivity.instance)+"");
			meta.put("screen_height", MetaData.getScreenHeightPixels(GameActivity.instance)+"");
			meta.put("screen_dpi", MetaData.getScreenDpi(GameActivity.instance)+"");
		}
		if (GameActivity.game != null) {
			
			if (GameActivity.mEngine != null && GameActivity.mEngine.getOpenGLDetails() != null && !GameActivity.mEngine.getOpenGLDetails().equals("")) {
				meta.put("opengl_details", GameActivity.mEngine.getOpenGLDetails());
			}
			
			// A referrer saved in game state wins over the one the receiver kept, and the key is
			// left out when both are null.
			String referer = GameActivity.dcm.getGameStateProperty("INSTALL_REFERRER");
			
			if (referer == null) {
				referer = RefererCheckReceiver.retrieveRefererParamsAsQueryString(GameActivity.instance);
			}
			if (referer != null) {
				meta.put("referer", referer);
			}
			
		}
		
		
		return meta;
	}
	
	/**
	 * True only when an activity exists and the connectivity manager reports a non-null active
	 * network.
	 */
	public static boolean isNetworkAvailable() {
		boolean result = false;
		if (GameActivity.instance != null) {
			ConnectivityManager cm = (ConnectivityManager) GameActivity.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null) {
				result = true;
			}
		}
		return result;
	}

}
