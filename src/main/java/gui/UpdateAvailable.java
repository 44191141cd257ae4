/*
 * Prompts the player to update when ApiManager reports an update, at most once every two days per
 * app version. How many times the prompt was shown and when it was last shown are stored under
 * keys that include the version. check() runs its test once, until recheck() re-arms it. The ok
 * button opens a store page chosen by beta status and platform. Cancel closes the window unless
 * the update is mandatory, which happens for beta builds or once the shown count reaches
 * MAX_AMOUNT_OF_SCREENS. In that case closing kills the app.
 */
package gui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.isoengine.R;

import common.F;

import engine.GameActivity;

import managers.ApiManager;
import managers.WindowManager;

public class UpdateAvailable extends Window {

	private static UpdateAvailable instance;
	/**
	 * When false, check() returns at once; it is cleared after each evaluation and set again only
	 * by recheck().
	 */
	private static boolean check = true;
	/**
	 * Shown count from which the update becomes mandatory for non-beta builds.
	 */
	private static final long MAX_AMOUNT_OF_SCREENS = 99999999;
	
	private TextView header;
	private TextView text;
	private TextView description;
	private ImageView image;
	
	private TextView ok;
	private TextView cancel;
	
	private static long getAmountOfScreensShown() {
		// The version in the key means a new version starts again from zero screens and no
		// last-shown time.
		return F.toLong(GameActivity.dcm.getGameStateProperty("updateScreensShown-version-" + GameActivity.getVersion()), 0);
	}
	
	private static long getLastScreensShownYYYYMMDDHHSS() {
		return F.toLong(GameActivity.dcm.getGameStateProperty("updateScreenLastShown-version-" + GameActivity.getVersion()), 0);
	}
	
	/**
	 * Records the current time and raises the count by one, then calls
	 * ApiManager.forceNextApiCallToServer().
	 */
	private static void screenShown() {
		GameActivity.dcm.setGameStateProperty("updateScreenLastShown-version-" + GameActivity.getVersion(), F.getYYYYMMDDHHSS());
		GameActivity.dcm.setGameStateProperty("updateScreensShown-version-" + GameActivity.getVersion(), getAmountOfScreensShown() + 1);
		ApiManager.forceNextApiCallToServer();
	}
	
	public static void recheck() {
		check = true;
	}
	
	private UpdateAvailable() {
		super(GameActivity.getLayoutResourceID("update_notification"), false);
	}

	/**
	 * The screen is recorded only after show(), and nothing happens while the window is already
	 * open or when the feature is disabled.
	 */
	public static void open() {
		if (GameActivity.disableSparkSocFeatures()) return;
		if (isOpen()) return;
		checkInstance();
		instance.update();
		instance.show();
		screenShown();
	}

	public static void close() {
		if (instance != null) instance.hide();
	}

	/**
	 * On a mandatory update, closing the window ends the app instead of returning to the game.
	 */
	public void hide() {
		super.hide();
		instance = null;
		
		if (GameActivity.isBeta() || getAmountOfScreensShown() >= MAX_AMOUNT_OF_SCREENS) GameActivity.instance.killApp();
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new UpdateAvailable();
			instance.inflate();
		}
	}
	
	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(UpdateAvailable.class.getName());
	}
	
	public void getElements() {
		View view = getView();

		header = (TextView) GameActivity.instance.findViewByName(view, "update_header");
		text = (TextView) GameActivity.instance.findViewByName(view, "update_text");
		description = (TextView) GameActivity.instance.findViewByName(view, "update_description");
		
		ok = (TextView) GameActivity.instance.findViewByName(view, "button_ok");
		cancel = (TextView) GameActivity.instance.findViewByName(view, "button_cancel");
		
		image = (ImageView) GameActivity.instance.findViewByName(view, "update_image");
	}

	public void addListeners() {
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clicks act only while this window has focus.
				if (hasFocus()) {
					if (ApiManager.isBeta()) {
						GameActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GameActivity.string("BETA_URL"))));
					}
					else {
						if(GameActivity.getPlatform() == GameActivity.Platform.AMAZON) {
							GameActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?id=" + GameActivity.getAppId())));
						} else {
							GameActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GameActivity.getAppId())));
						}
					}
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus()) {
					// Uses the same test as hide(), so in the mandatory case cancel shows an error
					// and leaves the window open instead of killing the app.
					if (GameActivity.isBeta() || getAmountOfScreensShown() >= MAX_AMOUNT_OF_SCREENS) {
						ErrorMessage.show("You must download the update!");
					}
					else hide();
				}
			}
		});
	}

	/**
	 * There are three cases. A beta build with a beta update gets the "update first" text. A beta
	 * build without a beta update gets the beta-ended text. Any other build gets store text chosen
	 * by platform.
	 */
	private void update() {
		if (GameActivity.isBeta() && ApiManager.isBeta()) {
			image.setImageResource(GameActivity.getDrawableResourceID("icon"));

			header.setText(GameActivity.string("update_available"));
			text.setText(GameActivity.string("update_older_version"));
			description.setText("In order to keep using this beta version, you must update the game first!");
			ok.setText(GameActivity.string("update_go"));
		}
		else if (GameActivity.isBeta() && !ApiManager.isBeta()) {
			image.setImageResource(GameActivity.getDrawableResourceID("googleplay"));

			header.setText("Beta testing period expired");
			text.setText("Thank you for testing.");
			description.setText("This game is now available in Google Play!");
			ok.setText("Download >>");
		}
		else {
			image.setImageResource(GameActivity.getDrawableResourceID("googleplay"));

			header.setText(GameActivity.instance.getResources().getString(R.string.update_available));
			text.setText(GameActivity.instance.getResources().getString(R.string.update_older_version));
			if(GameActivity.getPlatform() == GameActivity.Platform.AMAZON) {
				description.setText(GameActivity.instance.getResources().getString(R.string.update_visit_amazon_store));
			} else {
				description.setText(GameActivity.instance.getResources().getString(R.string.update_visit_google_play));
			}

			ok.setText(GameActivity.instance.getResources().getString(R.string.update_go));
		}
	}
	
	
	/**
	 * Returns false without using up the check when the feature is disabled or another window is
	 * visible, so a later poll retries. Otherwise it returns true, whether or not the prompt
	 * opened.
	 */
	public static boolean check() {
		if (GameActivity.disableSparkSocFeatures()) return false;
		if (!check || WindowManager.isAnyWindowVisible()) return false;
		
		long lastShown = getLastScreensShownYYYYMMDDHHSS();
		// Opens when the prompt was never shown (a stored time of 0) or when more than 172800
		// seconds, or two days, have passed since it was last shown.
		if (ApiManager.updateAvailable() && (lastShown == 0 || F.getSecondsDiff(lastShown, F.getYYYYMMDDHHSS()) > 60 * 60 * 24 * 2)) {
			open();
		}
		
		// Cleared even when nothing opened, so no further prompt appears until recheck() is
		// called.
		check = false;
		return true;
	}
}
