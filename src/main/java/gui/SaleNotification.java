/*
 * Shows a single slide-in notice for the sale or bonus currently on offer, and can start a timed
 * private sale first. check() reads the player's level, play time and earlier private-sale records
 * from the stored game state. It may write a new private-sale expiry stamp, and it re-activates
 * any unexpired sale through ApiManager. It then picks the first matching notice in a fixed order,
 * fills the shared window's views and opens it. The static instance, the check flag and lastId are
 * shared by all calls and decide when another notice may appear.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import common.Alert;
import common.F;

import definitions.ShareIslandReward;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.Button;

import managers.ApiManager;
import managers.WindowManager;

public class SaleNotification extends Window {

	/**
	 * Shared by the static methods and the click listeners. hide() resets it to null, so the next
	 * open after a hide inflates a new window.
	 */
	private  static SaleNotification instance;
	/**
	 * While false, check() does nothing and returns false. Only recheck() sets it back to true.
	 */
	private  static boolean check=true;
	/**
	 * Rank of the highest notice shown so far: 5 for a sale or offerwall notice, 6 for expansion,
	 * 7 for social. A lower-ranked notice needs lastId below its own rank.
	 */
	private  static int lastId=0;
	
	private SaleNotification() {
		super(R.layout.sale_notification, AnimationStart.FROM_LEFT, AnimationEnd.TO_RIGHT, true);
	}
	
	private Button button;
	private ImageView image;
	private ImageView close;
	private TextView header;
	private TextView text;
	
	static public void open(){
		// Nothing is shown while GameActivity reports these features disabled, or while the window
		// is already visible.
		if(GameActivity.disableSparkSocFeatures()) return;
		if(isOpen()) return;
		checkInstance();
		instance.show();
	}
	
	static public void close(){
		if(instance!=null)
			instance.hide();
	}
	
	@Override
	public void hide(){
		super.hide();
		instance=null;
	}
	
	/**
	 * check() calls this before setting header, text, image and button, so these view fields must
	 * be filled by inflation before they are used.
	 */
	static public void checkInstance(){
		if(instance == null){
			instance = new SaleNotification();
			instance.inflate();
		}
	}
	
	static public boolean isOpen(){
		// A non-null instance is not enough: WindowManager must also report a visible window under
		// this class name.
		return instance!=null && WindowManager.isVisible(SaleNotification.class.getName());
	}
	
	@Override
	public void getElements(){
		View v = getView();
		button = (Button) v.findViewById(R.id.button);
		image = (ImageView) v.findViewById(R.id.image);
		close = (ImageView) v.findViewById(R.id.close);
		header = (TextView) v.findViewById(R.id.header);
		text = (TextView) v.findViewById(R.id.text1);
	}
	
	@Override
	public void addListeners(){
		close.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Clicks are ignored unless the window has focus.
				if(!hasFocus()) return;
				hide();
			}});
	}
	
	static public void recheck(){
		check=true;
	}

	/**
	 * Returns true once a notice has been filled and open() called. It returns false when features
	 * are disabled, the flag is off, another window is visible, or no notice applies.
	 */
	public static boolean check(){
		if (GameActivity.disableSparkSocFeatures()) return false;
		if(check && !WindowManager.isAnyWindowVisible()){
				int xpLevel = GameState.getLevel();
				long minutesPlayed = Game.getTotalMinutesPlayedStatic();
				int lastlevel = F.toInt(GameActivity.dcm.getGameStateProperty("lastPrivateSale_Level", null),0);
				int lastplaytime = F.toInt(GameActivity.dcm.getGameStateProperty("lastPrivateSale_MinutesPlayed", null),0);
				int longPrivateSaleAmount = F.toInt(GameActivity.dcm.getGameStateProperty("longPrivateSale_Amount", null),0);
				long lastPrivateSaleXPTimeStamp = F.toLong(GameActivity.dcm.getGameStateProperty("lastPrivateSale_Stamp", null),0);
				long now = F.getYYYYMMDDHHSS();
				boolean activateLongPrivateSale = false;
				//Give the first long offer after the tutorial
				if(lastPrivateSaleXPTimeStamp == 0 && Tutorial.isFinished() && GameState.getLevel() >= 6 && longPrivateSaleAmount == 0 && Game.getTotalMinutesPlayedStatic() > 45){
					activateLongPrivateSale = true;
				}
				// When ApiManager already has a sale, no new private sale is started unless the
				// first long sale is due.
				if(!ApiManager.saleAvailable() || activateLongPrivateSale){
					// The third case needs more than 432000 seconds (five days) since the last
					// sale, plus four levels and 60 minutes of play since then. Example: last sale
					// at level 10 with 100 minutes played; level 14 with 160 minutes qualifies,
					// but level 13 does not because 13-10 is 3.
					if(activateLongPrivateSale || (lastPrivateSaleXPTimeStamp == 0 && xpLevel >= 10 && minutesPlayed >= 60) || (F.getSecondsDiff(lastPrivateSaleXPTimeStamp, now) > 86400*5 && xpLevel >= 10 && xpLevel-lastlevel >= 4 && minutesPlayed-lastplaytime >= 60)){
						GameActivity.dcm.setGameStateProperty("lastPrivateSale_Level",""+xpLevel);
						GameActivity.dcm.setGameStateProperty("lastPrivateSale_MinutesPlayed",""+minutesPlayed);
						GameActivity.dcm.setGameStateProperty("lastPrivateSale_Stamp",""+now);
						int privateSalesAmount = F.toInt(GameActivity.dcm.getGameStateProperty("privateSalesAmount", null), 0);
						GameActivity.dcm.setGameStateProperty("privateSalesAmount", ""+(privateSalesAmount+1));
						int time = activateLongPrivateSale?60*60*12:60*60*2;//Make two hours, make the long sale 12 hours
						// The absolute expiry stamp is stored, so later calls to check() can
						// restore the sale with its remaining time.
						Alert alert = Alert.setRelativeExpirationSeconds(time);
						GameActivity.dcm.setGameStateProperty("privateSaleExpireStamp", ""+alert.getExpirationTimeStamp());
						if(activateLongPrivateSale){
							GameActivity.dcm.setGameStateProperty("longPrivateSale_Amount", Integer.valueOf(longPrivateSaleAmount+1));
						}
					}
				}
				
				// On every call, an unexpired stored stamp is passed on as remaining seconds. A
				// stored stamp of 0, or no stamp at all, skips this.
				long timeStamp = F.toLong(GameActivity.dcm.getGameStateProperty("privateSaleExpireStamp", null), 0);
				if(timeStamp > 0){
					Alert alert = new Alert(timeStamp);
					if(alert.getTimeLeftSeconds() > 0){
						ApiManager.activatePrivateSale(alert.getTimeLeftSeconds());
					}
				}
				// A long sale that has just started, or any private, diamonds, cash or gold sale,
				// leads to the same diamonds notice.
				if((activateLongPrivateSale || ApiManager.isPrivateSale() || ApiManager.isDiamondsSale() || ApiManager.isCashSale() || ApiManager.isGoldSale())){
					// Unlike the lower-ranked notices, the sale notice is not limited by lastId.
					// It is only throttled by the check flag, so recheck() can show it again.
					// lastId only rises, so a notice of a higher rank already shown stays away.
					check=false;
					lastId=Math.max(lastId,5);
					checkInstance();
					instance.header.setText(GameActivity.instance.getResources().getString(R.string.sale_diamonds));
					instance.text.setText(GameActivity.instance.getResources().getString(R.string.sale_diamonds_description));
					instance.image.setImageResource(R.drawable.sale_diamonds);
					instance.button.setText(GameActivity.instance.getResources().getString(R.string.show_me));
					instance.button.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v){
							// Once the window is hidden, instance may already be null.
							if(instance!=null) instance.hide();
							GameActivity.payIndex(4,0);
							GameActivity.trackClickEvent("Sale notification (diamonds sale)");
					}});
					open();
				}else if(ApiManager.isOfferwallSale() && lastId<5){
					lastId=5;
					checkInstance();
					instance.header.setText(GameActivity.instance.getResources().getString(R.string.sale_diamonds));
					instance.text.setText(GameActivity.instance.getResources().getString(R.string.sale_offerwall_description));
					instance.image.setImageResource(R.drawable.sale_diamonds);
					instance.button.setText(GameActivity.instance.getResources().getString(R.string.show_me));
					instance.button.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v){
							if(instance!=null) instance.hide();
							GameActivity.trackClickEvent("Sale notification (offerwall sale)");
					}});
					open();
				}else if(ApiManager.isExpansionSale() && lastId<6){
					lastId=6;
					checkInstance();
					instance.header.setText(GameActivity.instance.getResources().getString(R.string.sale_expansions));
					instance.text.setText(GameActivity.instance.getResources().getString(R.string.sale_expansions_description));
					instance.image.setImageResource(R.drawable.buy_land);
					instance.button.setText(GameActivity.instance.getResources().getString(R.string.continue_message));
					instance.button.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v){
							if(instance!=null) instance.hide();
							GameActivity.trackClickEvent("Sale notification (expansion sale)");
					}});
					open();
				}else if(ApiManager.isSocialBonusActive() && lastId<7){
					lastId=7;
					checkInstance();
					instance.header.setText(GameActivity.instance.getResources().getString(R.string.sale_social));
					instance.text.setText(GameActivity.instance.getResources().getString(R.string.sale_social_description));
					instance.image.setImageResource(R.drawable.social_friends);
					instance.button.setText(GameActivity.instance.getResources().getString(R.string.show_me));
					instance.button.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v){
							if(instance!=null) instance.hide();
							ShareIslandReward reward = ShareIslandReward.get();
							if(reward!=null){
								RewardProgress.open(reward);
							}
							GameActivity.trackClickEvent("Sale notification (social bonus)");
					}});
					open();
				}else{
					// With nothing to show, check stays false until recheck() is called.
					check=false;
					return false;
				}
				
				return true;
		}
		return false;
	}

}
