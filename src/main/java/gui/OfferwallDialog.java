/*
 * Offers a yes/no dialog with an image and text, built from a layout looked up by name that may be
 * absent. open fills and shows the dialog when the feature-disabling switch is off and the layout
 * exists. check decides whether the dialog is due and records the time, firing once per armed flag
 * and at least ten hours apart.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import common.F;

import engine.GameActivity;

import managers.WindowManager;

public class OfferwallDialog extends Window {
	private OfferwallDialog() {
		super(GameActivity.getLayoutResourceID("offerwall_dialog"),true);
	}

	private static OfferwallDialog instance;

	public void hide() {
		super.hide();
		OfferwallDialog.instance = null;
	}

	public static void checkInstance() {
		// A layout id of 0 or less means the layout is absent; the instance then stays null and
		// open skips showing.
		if(OfferwallDialog.instance == null && GameActivity.getLayoutResourceID("offerwall_dialog") > 0){
			OfferwallDialog.instance = new OfferwallDialog();
			OfferwallDialog.instance.inflate();
		}
	}

	public static boolean isOpen(){
		return OfferwallDialog.instance != null && WindowManager.isVisible(OfferwallDialog.class.getName());
	}

	private ImageView image;
	private TextView text;
	private TextView open, close;

	public void getElements(){
		View view = this.getView();
		this.image = (ImageView) GameActivity.instance.findViewByName(view,"offerwall_image");
		this.text = (TextView) GameActivity.instance.findViewByName(view,"offerwall_text");
		this.open = (TextView) GameActivity.instance.findViewByName(view,"button_yes");
		this.close = (TextView) GameActivity.instance.findViewByName(view,"button_no");
	}

	public void addListeners(){
		this.open.setOnClickListener(
				new TextView.OnClickListener(){
					public void onClick(View v) {
						if(OfferwallDialog.this.hasFocus()) {
							OfferwallDialog.this.hide();
							// The click is tracked only on confirmation, after the dialog is
							// hidden.
							GameActivity.trackClickEvent("OK button in offerwalldialog");
						}
					}
				}
				);

		this.close.setOnClickListener(
				new TextView.OnClickListener(){
					public void onClick(View v) {
						if(OfferwallDialog.this.hasFocus()) {
							OfferwallDialog.this.hide();
						}
					}
				}
				);
	}

	public static void open(int imageResourceId, String text){
		if(!GameActivity.disableSparkSocFeatures()){
			OfferwallDialog.checkInstance();
			if(OfferwallDialog.instance != null){
				OfferwallDialog.instance.image.setImageResource(imageResourceId);
				OfferwallDialog.instance.text.setText(text);
				OfferwallDialog.instance.show();
			}
		}	
	}

	private static boolean check = true;

	public static boolean check(int imageResourceId, String text) {
		boolean result = false;

		// Every guard must pass: features enabled, flag armed, tutorial finished, at least 2
		// minutes played in this session, and no other window visible.
		if(!GameActivity.disableSparkSocFeatures() && check && GameActivity.game_2.isTutorialFinished() && GameActivity.game_2.getMinutesPlayedInThisSession() >= 2 && !WindowManager.isAnyWindowVisible()){
			long now;
			long lastshown = F.toLong(GameActivity.dcm.getGameStateProperty("lastStampOfferwallDialogWasShown",""),0);

			now = F.getYYYYMMDDHHSS();

			// 36000 seconds is ten hours. Unlike open, this branch creates the instance and stores
			// the stamp but neither fills nor shows the dialog, and the flag is cleared only when
			// check returns true.
			if(lastshown == 0 || F.getSecondsDiff(lastshown, now) >= 36000L){
				OfferwallDialog.checkInstance();
				GameActivity.dcm.setGameStateProperty("lastStampOfferwallDialogWasShown", now);
				check = false;
				result = true;
			}
		}

		return result;
	}
}
