/*
 * Announces newly earned buildings one at a time from a static FIFO queue of keys. check opens the
 * next queued key only when no other window is visible, and opening fills in the preview and medal
 * text and plays applause. The show-me button ignores clicks for 1500 ms after the window is
 * filled, then leads to the landmark shop.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import engine.GameActivity;

import game.Sfx;

import gui.component.Button;

import java.util.ArrayList;

import managers.ObjectManager;
import managers.WindowManager;

public class BuildingReward extends Window {

	private static BuildingReward instance;
	private static String key;
	/**
	 * add appends to this queue and check removes from the front.
	 */
	private static ArrayList<String> list = new ArrayList<String>();
	/**
	 * Set by update and compared in the show-me listener.
	 */
	private static long lastShowed = 0;
	
	private Button show_me;
	private ImageView preview;
	private TextView description;
	
	private BuildingReward() {
		super(R.layout.building_reward, false);
	}

	public static void open(String _key) {
		if (isOpen() == false) {
		
			// key must be set before update runs, because update reads it for the medal counts and
			// the preview.
			key = _key;
			
			checkInstance();
			instance.update();
			instance.show();
			Sfx.applause();	
		}
	}
	
	public static void close() {
		if (instance != null)
			instance.hide();
	}
	
	@Override
	public void hide() {
		super.hide();
		instance = null;
		key = null;
	}
	
	public static void checkInstance() {
		if (instance == null) {
			instance = new BuildingReward();
			instance.inflate();
		}
	}
	
	public static boolean isOpen() {
		return (instance != null && WindowManager.isVisible(BuildingReward.class.getName()));
	}
	
	public void getElements() {
		View view = getView();
		show_me = (Button) view.findViewById(R.id.show_me);
		preview = (ImageView) view.findViewById(R.id.building_unlocked_image);
		description  = (TextView) view.findViewById(R.id.building_unlocked_description2);
	}
	
	public void addListeners() {
		show_me.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus()) {
				
					// ignore clicks during the first moments after the window was shown
					if (System.currentTimeMillis() - lastShowed > 1500) {
						hide();
						ShopMenu.showType(ShopMenu.Type.LANDMARK);
					}
				}
			}
		});
	}
	
	public void update() {
		int bronzeCount = ObjectManager.bronzeMedalsNeededToBuild(key);
		int silverCount = ObjectManager.silverMedalsNeededToBuild(key);
		int goldCount = ObjectManager.goldMedalsNeededToBuild(key);

		lastShowed = System.currentTimeMillis();
				
		setDirtyBitmap(preview, ObjectManager.getPreviewBitmap(key));
		
		// The first non-zero count wins, in the order bronze, silver, gold; when all three are
		// zero the description is left unchanged.
		if (bronzeCount > 0) {
			description.setText(GameActivity.instance.getResources().getString(R.string.earned_with_bronze_stars, bronzeCount));
		}
		else if (silverCount > 0) {
			description.setText(GameActivity.instance.getResources().getString(R.string.earned_with_silver_stars, silverCount));
		}
		else if (goldCount > 0) {
			description.setText(GameActivity.instance.getResources().getString(R.string.earned_with_gold_stars, goldCount));
		}
	}

	
	// queue system
	
	public static void add(String key) {
		list.add(key);
	}

	// returns true if a window was shown
	public static boolean check() {
	
		// Opens at most one queued reward per call, and only when no window is visible. It returns
		// false when the queue is empty or something is on screen, so callers can poll it.
		if (list.size() == 0) {
			return false;
		} else {
			if (WindowManager.isAnyWindowVisible() == false) {
		
				String k = list.remove(0);
				open(k);
				return true;
				
			} else
				return false;
		}
	}
}
