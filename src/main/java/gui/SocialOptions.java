/*
 * Shows a social window where the player can redeem a code, see their own friend code (the user
 * key) and open Facebook or Twitter pages. The window is one lazily created instance that hide
 * discards. The redeem button checks the input, the user key and the network, then runs the API
 * call through F.execute in an AsyncTask and posts the result back to the UI thread. While that
 * call runs, isRedeeming blocks every button. A successful redemption closes the window and
 * increments a persisted count of codes redeemed.
 */
package gui;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import common.F;

import engine.GameActivity;
import engine.MetaData;

import managers.ApiManager;
import managers.WindowManager;

public class SocialOptions extends Window {
	/**
	 * Set when a redemption starts and cleared when its result reaches the UI thread; while true,
	 * all four buttons ignore clicks.
	 */
	private boolean isRedeeming = false;
	/**
	 * Counts redeem-button clicks, including ones that then fail validation. It is static, so it
	 * outlives each window, and nothing in this class resets it.
	 */
	private static int redeemAttemptsThisSession = 0;
	private static SocialOptions instance;
	private TextView redeemCodeButton, friendCodeValue, facebook, twitter;
	private ImageView close;
	private View facebookTwitterButtons, loading;
	private EditText redeemCodeInput;
	
	private SocialOptions() {
		super(GameActivity.getLayoutResourceID("social"), AnimationStart.FROM_BOTTOM, AnimationEnd.TO_BOTTOM, false);
	}
	
	public static void open() {
		if (!isOpen()) {
			// Without a network an error is shown and no window is created.
			if (!MetaData.isNetworkAvailable()) {
				ErrorMessage.show(GameActivity.string("no_internet_connection"));
			}
			else {
				checkInstance();
				instance.redeemCodeInput.setText("");
				// Shows an empty friend code when the user key is null.
				instance.friendCodeValue.setText(GameActivity.game_2.getUserKey() == null ? "" : GameActivity.game_2.getUserKey());
				instance.friendCodeValue.setTypeface(Typeface.DEFAULT_BOLD);
				// The Facebook and Twitter container is checked for null before it is hidden.
				if (instance.facebookTwitterButtons != null && GameActivity.disableSparkSocFeatures()) {
					instance.facebookTwitterButtons.setVisibility(View.GONE);
				}
				// Clears any loading indicator left from an earlier redemption.
				instance.loading.setVisibility(View.GONE);
				instance.show();
			}
		}
	}
	
	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}
	
	@Override
	public void hide() {
		super.hide();
		instance = null;
	}
	
	public static void checkInstance() {
		if (instance == null) {
			instance = new SocialOptions();
			instance.inflate();
		}
	}
	
	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(SocialOptions.class.getName());
	}
	
	@Override
	public void getElements() {
		View view = getView();
		redeemCodeInput = (EditText)GameActivity.instance.findViewByName(view, "redeem_code_input");
		friendCodeValue = (TextView)GameActivity.instance.findViewByName(view, "your_friend_code_value");
		redeemCodeButton = (TextView)GameActivity.instance.findViewByName(view, "redeem_code_button");
		facebook = (TextView)GameActivity.instance.findViewByName(view, "button_facebook");
		twitter = (TextView)GameActivity.instance.findViewByName(view, "button_twitter");
		close = (ImageView)GameActivity.instance.findViewByName(view, "close_social");
		facebookTwitterButtons = GameActivity.instance.findViewByName(view, "facebook_twitter_buttons");
		loading = GameActivity.instance.findViewByName(view, "loading");
	}
	
	@Override
	public void addListeners() {
		redeemCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus() && !isRedeeming) {
					// increase redeem attempts counter
					redeemAttemptsThisSession++;
					
					// Three checks in order, each with its own message: the input is not blank
					// after trimming, the user key is not blank, and the network is up.
					if (redeemCodeInput.getText() != null && !redeemCodeInput.getText().toString().trim().equals("")) {
						if (GameActivity.game_2.getUserKey() != null && !GameActivity.game_2.getUserKey().trim().equals("")) {
							if (!MetaData.isNetworkAvailable()) {
								ErrorMessage.show(GameActivity.string("no_internet_connection"));
							}
							else {
								instance.loading.setVisibility(View.VISIBLE);
								isRedeeming = true;
								
								// The code is captured on the UI thread and sent untrimmed;
								// trimming was only for the emptiness check.
								final String codeToRedeem = redeemCodeInput.getText().toString();
								F.execute(new AsyncTask<Void, Void, Void>() {
									protected Void doInBackground(Void... urls) {
										// The API call runs off the UI thread and only while the
										// activity is not finishing.
										if (GameActivity.instance != null && !GameActivity.instance.isFinishing()) {
											final boolean result = ApiManager.getRedeemCodeReward(GameActivity.instance, codeToRedeem);
										   
											// show success or failed
											GameActivity.executeOnUiThread(new Runnable() {
												@Override public void run() {
													// Checked again on the UI thread because the
													// activity may have started finishing while the
													// request ran.
													if (GameActivity.instance != null && !GameActivity.instance.isFinishing()) {
														if (result) {
															// The window may already be hidden, which leaves
															// instance null, so the loading view is touched only
															// when both still exist.
															if (SocialOptions.instance != null && instance.loading != null) {
																instance.loading.setVisibility(View.GONE);
															}
															
															// On success the window closes before the
															// redeemed-code counter is increased and the event
															// is tracked.
															hide();
															redeemSuccess();
															GameActivity.trackGameEvent("Redeem code", "SUCCES");
														}
														else {
															if (SocialOptions.instance != null && instance.loading != null) {
																instance.loading.setVisibility(View.GONE);
															}
															
															GameActivity.trackGameEvent("Redeem code", "FAILED");
														}
														
														// Reset on both success and failure, so the buttons
														// respond again.
														isRedeeming = false;
													}
												}
											});
										}
										return null;
									}
								});
							}
						}
						else {
							ErrorMessage.show(GameActivity.string("social_connect_to_internet_and_restart"));
						}
					}
					else {
						// show empty
						ErrorMessage.show(GameActivity.string("social_empty_code"));
					}
				}
			}
		});
		
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus() && !isRedeeming) {
					hide();
				}
			}
		});
		
		facebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus() && !isRedeeming) {
					// The window is hidden before the web page opens.
					hide();
					WebView.open("Facebook", GameActivity.string("FACEBOOK_URL"));
				}
			}
		});
		
		twitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus() && !isRedeeming) {
					hide();
					WebView.open("Twitter", GameActivity.string("TWITTER_URL"));
				}
			}
		});
	}
	
	public static boolean hasAttemptedToRedeemACode() {
		return redeemAttemptsThisSession > 0;
	}
	
	private static void redeemSuccess() {
		// Reads the stored count, adds one and writes it back.
		GameActivity.dcm.setGameStateProperty("codesRedeemed", codesRedeemed()+1);
	}
	
	public static int codesRedeemed() {
		// Reads the persisted count with "0" as the default property value.
		return F.toInt(GameActivity.dcm.getGameStateProperty("codesRedeemed", "0"), 0);
	}
}
