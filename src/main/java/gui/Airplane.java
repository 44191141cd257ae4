/*
 * Shows one airplane type's details and buys it into the hangar whose window was viewed last. open
 * stores the type key and openType, where 0 is a cash purchase and 1 an immediate diamond purchase
 * before the unlock level, then creates the window if needed, fills it through update and shows
 * it. getElements sets the ok button text and, for openType 1, computes buyNowDiamonds, which the
 * ok listener installed in update later charges. hide clears instance and the key, so the next
 * open creates and inflates a new window.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import common.F;

import definitions.ObjectDefinition;
import definitions.TutorialReward;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.Button;

import java.util.HashMap;

import managers.ExchangeManager;
import managers.ObjectManager;
import managers.RewardManager;
import managers.WindowManager;

import vehicles.OwnAirplane;

public class Airplane extends Window {
	/**
	 * Only one window exists at a time, and activeKey is static so the click listeners and
	 * getActiveKey read the key of the current window.
	 */
	private static Airplane instance;
	private static String activeKey;
	private TextView unLockBuyDesc;
	private TextView title;
	private TextView properties;
	private Button ok;
	private Button cancel;
	private ImageView preview;
	private ImageView lock;
	/**
	 * openType selects the purchase flow: 0 pays construction cash and 1 pays buyNowDiamonds; any
	 * other value leaves the ok button doing nothing.
	 */
	public static int openType;
	public long buyNowDiamonds;
	
	private Airplane() {
		super(R.layout.airplane_option, false);
	}
	
	public static void open(String key, int type) {
		// Calls are ignored while the window is visible, so openType and activeKey change only
		// when a new window is opened.
		if (!isOpen()) {
			Airplane.openType=type;
			Airplane.activeKey = key;
			checkInstance();
			instance.update();
			instance.show();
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
		// Dropping the instance forces the next open to create and inflate a fresh window instead
		// of reusing this one.
		instance = null;
		activeKey = null;
	}
	
	public static void checkInstance() {
		if (instance == null) {
			instance = new Airplane();
			instance.inflate();
		}
	}
	
	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(Airplane.class.getName());
	}
	
	@Override
	public void getElements() {
		View view = getView();
		
		lock = (ImageView) view.findViewById(R.id.lock);
		preview = (ImageView) view.findViewById(R.id.image);
		title = (TextView) view.findViewById(R.id.airplane_name);
		properties = (TextView) view.findViewById(R.id.details);
		ok = (Button) view.findViewById(R.id.button_ok);
		cancel = (Button) view.findViewById(R.id.button_cancel);
		unLockBuyDesc = (TextView) view.findViewById(R.id.unlockBuyDesc);
		
		if (Airplane.openType==0) {
			ok.setText("购买");
			unLockBuyDesc.setVisibility(View.GONE);
		} else if (Airplane.openType==1) {
			ok.setText("立即购买");
			unLockBuyDesc.setVisibility(View.VISIBLE);
			long basePrice = 0;
			
			long costCash = F.toLong(ObjectDefinition.getProperty(activeKey, "constructionCash"), 0);
			long costDiamonds = F.toLong(ObjectDefinition.getProperty(activeKey, "constructionDiamonds"), 0);
			
			// At the facility limit the cash price no longer applies, and the diamond cost comes
			// from ObjectManager instead.
			if (ObjectManager.maximumFacilitiesReached(activeKey)) {
				costCash = 0;
				costDiamonds = ObjectManager.getDiamondsCostWhenMaximumReached(activeKey);
			}
			
			// A diamond cost takes priority; a cash-only price is converted to diamonds, and with
			// neither the base price stays 0.
			if (costDiamonds > 0) {
				basePrice=costDiamonds;
			}
			else if (costCash > 0) {
				basePrice = ExchangeManager.exchangeValue(ExchangeManager.Input.CASH, costCash, ExchangeManager.Output.DIAMONDS);
			}
			
			// Diamond price for buying before the unlock level is reached
			long levelsShort = F.toLong(ObjectDefinition.getProperty(activeKey, "unlockLevel"), 0) - GameState.getLevel();
			// levelsShort / 2 and levelsShort / 5 use integer division, so the extra 50 and 100
			// are added every 2nd and 5th missing level. Example: 4 levels short with a base price
			// of 100 gives (200 + 100 + 100 + 0) / 2 = 200 diamonds.
			buyNowDiamonds = (levelsShort * 50 + basePrice + levelsShort / 2 * 50 + levelsShort / 5 * 100) / 2 ;
			unLockBuyDesc.setText("花费" + buyNowDiamonds + "钻石即可立即建造");
			
		}
	}
	
	@Override
	public void addListeners() {
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are ignored unless this window currently has focus.
				if (hasFocus()) { hide(); }
			}
		});
	}
	
	public void update() {
		checkInstance();
		
		// Without a key nothing can be looked up, so the texts, preview and ok action stay unset.
		if (activeKey == null || activeKey.equals("")) { return; }
		
		String name = ObjectDefinition.getProperty(activeKey, "name");
		title.setText(name);
		
		// Basic property
		int cash = F.toInt(ObjectDefinition.getProperty(activeKey, "constructionCash"), 0);
		String tempCash =
			F.numberFormat(cash, false) +
			" " +
			GameActivity.instance.getResources().getString(R.string.cash);
		
		int passengers = F.toInt(ObjectDefinition.getProperty(activeKey, "passengers"), 0);
		
		String minRunwayType = ObjectDefinition.getProperty(activeKey, "minRunwayType");
		String minHangarType = ObjectDefinition.getProperty(activeKey, "minHangarType");
		
		properties.setText(
			GameActivity.instance.getResources().getString(R.string.price) + ": " + tempCash +
			
			"\n\n" +
			
			(passengers > 0 ?
				F.capitalizeFirstLetter(GameActivity.instance.getResources().getString(R.string.passengers)) + ": " + passengers + "\n" : ""
			) +
			(vehicles.Airplane.isCargoPlane(activeKey) ? GameActivity.instance.getResources().getString(R.string.plane_cargo_description) + "\n" : "") +
			
			F.capitalizeFirstLetter(GameActivity.instance.getResources().getString(R.string.hangar)) + ": " + GameActivity.instance.getResources().getString(R.string.type_n_or_higher, minHangarType) + "\n" +
			F.capitalizeFirstLetter(GameActivity.instance.getResources().getString(R.string.runway)) + ": " + GameActivity.instance.getResources().getString(R.string.type_n_or_higher, minRunwayType)
		);
		
		// Locked types show the lock icon over a grayed-out preview; unlocked types show the
		// normal preview.
		if (ObjectManager.isLocked(activeKey)) {
			lock.setVisibility(View.VISIBLE);
			setDirtyBitmap(preview, ObjectManager.getGrayPreviewBitmap(activeKey));
		}
		else {
			lock.setVisibility(View.GONE);
			setDirtyBitmap(preview, ObjectManager.getPreviewBitmap(activeKey));
		}
		
		// Action to click "ok"
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing hangar, or one whose level is below minHangarType (read as 1 if it is
				// not a number), stops the purchase with an error and closes this window.
				if (WindowManager.hasFocus(Airplane.class.getName())) {
					int dollarCost = F.toInt(ObjectDefinition.getProperty(activeKey, "constructionCash"), 0);
					objects.Hangar hangar = Hangar.getLastHangarWindowViewed();
					
					if(Airplane.openType==0){
						if (hangar == null) {
							close();
							ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.buy_this_hangar, minHangarType));
						}
						else if (hangar.getLevel() < F.toInt(minHangarType, 1)) {
							close();
							ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.airplane_needs_bigger_hanger, minHangarType));
						}
						else if (dollarCost > 0 && GameState.getAmountCash() < dollarCost) {
							Exchange.show(Exchange.Currency.CASH, dollarCost - GameState.getAmountCash());
						}
						else if (hangar != null) {
							if (dollarCost > 0) {
								GameState.substractCash(dollarCost);
							}
							
							// Create the airplane and park it in the hangar
							HashMap<String, String> props = new HashMap<String, String>();
							OwnAirplane airplane = new OwnAirplane(null, activeKey, props);
							airplane.setHangar(hangar);
							airplane.putInHangar();
							airplane.saveToDb();
							GameState.addAirplane(airplane);
							
							hide();
							BuyAirplane.close();
							ErrorMessage.close();
							Game.hud.showActionIcons();
							Game.hud.hideConfirmIcons();
							TutorialReward.plusOne("TUTORIAL_BUY_PLANE");
							RewardManager.airplaneBought();
						}
					}
					else if(Airplane.openType==1){
						if (hangar == null) {
							close();
							ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.buy_this_hangar, minHangarType));
						}
						else if (hangar.getLevel() < F.toInt(minHangarType, 1)) {
							close();
							ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.airplane_needs_bigger_hanger, minHangarType));
						}
						else if (buyNowDiamonds > 0 && GameState.getAmountDiamonds() < buyNowDiamonds) {
							GoToBank.open(buyNowDiamonds - GameState.getAmountDiamonds()); //这里需要跳转到相应钻石兑换的界面
						}
						else if (hangar != null) {
							GameState.substractDiamonds(buyNowDiamonds);
							
							// Create the airplane and park it in the hangar
							HashMap<String, String> props = new HashMap<String, String>();
							OwnAirplane a = new OwnAirplane(null, activeKey, props);
							a.setHangar(hangar);
							a.putInHangar();
							a.saveToDb();
							GameState.addAirplane(a);
							
							hide();
							BuyAirplane.close();
							ErrorMessage.close();
							Game.hud.showActionIcons();
							Game.hud.hideConfirmIcons();
							TutorialReward.plusOne("TUTORIAL_BUY_PLANE");
							RewardManager.airplaneBought();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Returns null once the window has been hidden.
	 */
	public static String getActiveKey() {
		return activeKey;
	}
}
