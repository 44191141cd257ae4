/*
 * Shows a notice when LevelDefinition reports the player has maxed out, at most once per hour and
 * only again after recheck re-arms it. check is the entry point: it consumes the static flag,
 * compares a stored timestamp with the current one, and on success saves the new stamp and calls
 * open. open fills the description from string resources before showing the single instance.
 */
package gui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import common.F;

import definitions.LevelDefinition;

import engine.GameActivity;

import gui.component.Button;

import managers.WindowManager;

public class MaxedOut extends Window {
	private MaxedOut() {
		super(R.layout.maxed_out,false);
	}
	
	private static MaxedOut instance;
	
	public static void open(){
		if(!isOpen()){
			MaxedOut.checkInstance();
			TextView description = (TextView)MaxedOut.instance.getView().findViewById(R.id.description);
			description.setText(GameActivity.instance.getResources().getString(R.string.maxed_out_description_premium, GameActivity.instance.getResources().getString(R.string.GAME_TITLE), "vip@studio.example") );
			MaxedOut.instance.show();
		}
	}
	
	public static void close(){
		if(MaxedOut.instance != null){
			MaxedOut.instance.hide();
		}	
	}
	
	@Override
	public void hide() {
		super.hide();
		MaxedOut.instance = null;
	}
	
	public static void checkInstance() {
		if(MaxedOut.instance == null){
			MaxedOut.instance = new MaxedOut();
			MaxedOut.instance.inflate();
		}
	}
	
	public static boolean isOpen(){
		return MaxedOut.instance != null && WindowManager.isVisible(MaxedOut.class.getName());
	}
		
	
	
	private View close;
	private Button halloffame;
	public void getElements(){
		View view = this.getView();
		this.close = view.findViewById(R.id.close);
		this.halloffame = (Button) view.findViewById(R.id.button_hall_of_fame);
	}

	public void addListeners(){
		this.close.setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View v) {
						if(MaxedOut.this.hasFocus()) {
							MaxedOut.this.hide();
						}
					}
				}
		);
		
		this.halloffame.setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View v) {
						if(MaxedOut.this.hasFocus()) {
							// The page opens in whatever activity handles ACTION_VIEW for the URL.
							String url = "http://www.studio.example/vips-wall-of-fame/";
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							GameActivity.instance.startActivity(browserIntent);
						}
					}
				}
		);
	}

	/**
	 * Cleared by every check that passes the guards, whether or not the notice is shown, so later
	 * checks return false until recheck sets it again.
	 */
	private static boolean check = true;
	public static void recheck() {
		check = true;
	}
	
	public static boolean check() {
		boolean result = false;
		
		if(!GameActivity.disableSparkSocFeatures() && check && !WindowManager.isAnyWindowVisible()){
			check = false;
			long lastshown = F.toLong(GameActivity.dcm.getGameStateProperty("lastMaxedOutMessageShown"),0);
			long now = F.getYYYYMMDDHHSS();
			
			// 1*60*60 is 3600 seconds, so a stamp taken at 10:00:00 allows the next display at
			// 11:00:00 or later; a stored 0 means the notice was never shown.
			boolean done = lastshown == 0 || F.getSecondsDiff(lastshown, now) >= 1*60*60;
			if(done && LevelDefinition.isMaxedOut()){
				// The stamp is written only when the notice is actually opened.
				GameActivity.dcm.setGameStateProperty("lastMaxedOutMessageShown", now);
				
				MaxedOut.open();
				
				result = true;
			}
		}
		
		return result;
	}
}
