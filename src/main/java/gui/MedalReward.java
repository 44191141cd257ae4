/*
 * Displays and grants medal rewards for destinations, one at a time from a static first-in,
 * first-out queue. Callers enqueue with add, and check opens the oldest medal only when no other
 * window is visible. open stores the medal, calls update to fill the views and credit XP, shows
 * the window, plays applause and opens a guide message for the tier. hide closes that guide and
 * drops the single instance.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import engine.GameActivity;

import game.Game;
import game.GameState;
import game.Sfx;

import gui.component.Button;

import java.util.ArrayList;

import managers.WindowManager;

import objects.DestinationForPassengers;

public class MedalReward extends Window {
	/**
	 * Pairs a tier with the destination whose name appears in the texts.
	 */
	public static class Medal {
		public static enum Type{BRONZE, SILVER, GOLD};
		
		private Type type;
		private DestinationForPassengers destination;
		
		public Medal(Type type, DestinationForPassengers destination){
			this.type = type;
			this.destination = destination;
		}
	}
	
	private MedalReward() {
		super(R.layout.medal_reward,false);
	}
	
	private static MedalReward instance;
	private Medal medal;
	
	public static void open(Medal medal){
		if(!MedalReward.isOpen()){
			MedalReward.checkInstance();
			MedalReward.instance.medal = medal;
			MedalReward.instance.update();
			MedalReward.instance.show();
			
			Sfx.applause();
			if(medal.type == Medal.Type.BRONZE){
				// The bronze and silver guides show the next tier's image and pass 15 and 30, the
				// same counts the silver and gold descriptions use.
				CiaGuide.show(Game.Character.TOM, R.drawable.medal_silver, GameActivity.instance.getResources().getString(R.string.guide_bronze_star_earned, 15, medal.destination.getName()));
			}else if(medal.type == Medal.Type.SILVER){
				CiaGuide.show(Game.Character.TOM, R.drawable.medal_gold, GameActivity.instance.getResources().getString(R.string.guide_silver_star_earned, 30, medal.destination.getName()));
			}else if(medal.type == Medal.Type.GOLD){
				CiaGuide.show(Game.Character.SARAH, R.drawable.medal_gold_small, GameActivity.instance.getResources().getString(R.string.guide_gold_star_earned));
			}
		}
	}
	
	public static void close(){
		if(MedalReward.instance != null){
			MedalReward.instance.hide();
		}	
	}
	
	@Override
	public void hide() {
		CiaGuide.close();
		super.hide();
		MedalReward.instance = null;
	}
	
	public static void checkInstance() {
		if(MedalReward.instance == null){
			MedalReward.instance = new MedalReward();
			MedalReward.instance.inflate();
		}
	}
	
	public static boolean isOpen(){
		return MedalReward.instance != null && WindowManager.isVisible(MedalReward.class.getName());
	}
		
	private Button close;
	private TextView description; 
	private TextView rewardXP;
	private ImageView medalImage;
	
	public void getElements(){
		View view = this.getView();
		this.close = (Button) view.findViewById(R.id.close);
		this.description = (TextView) view.findViewById(R.id.medal_reward_description);
		this.rewardXP = (TextView) view.findViewById(R.id.medal_reward_reward_xp_value);
		this.medalImage = (ImageView) view.findViewById(R.id.medal_reward_image);
	}

	/**
	 * Time of the last update; the close button ignores taps for 1500 ms after it, so a tap 1200
	 * ms after opening does nothing.
	 */
	private long lastShowed = 0;
	public void addListeners(){
		this.close.setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View v) {
						if(MedalReward.this.hasFocus()) {
							if(System.currentTimeMillis() - MedalReward.this.lastShowed > 1500){
								MedalReward.this.hide();
							}
						}
					}
				}
		);
	}
	
	/**
	 * Each call credits XP (200, 500 or 1000 by tier) as well as setting the views, so it must run
	 * once per medal; open is its only caller here.
	 */
	public void update(){
		// Written through the static instance, which open has already set to this object before
		// calling.
		instance.lastShowed = System.currentTimeMillis();
		
		if(this.medal.type == Medal.Type.BRONZE){
			this.medalImage.setImageResource(R.drawable.medal_bronze);
			this.description.setText(GameActivity.instance.getResources().getString(R.string.bronze_star_earned,5,this.medal.destination.getName()));
			this.rewardXP.setText(String.valueOf(200));
			GameState.addXP(200L);
		}else if(this.medal.type == Medal.Type.SILVER){
			this.medalImage.setImageResource(R.drawable.medal_silver);
			this.description.setText(GameActivity.instance.getResources().getString(R.string.silver_star_earned,15,this.medal.destination.getName()));
			this.rewardXP.setText(String.valueOf(500));
			GameState.addXP(500L);
		}else if(this.medal.type == Medal.Type.GOLD){
			this.medalImage.setImageResource(R.drawable.medal_gold);
			this.description.setText(GameActivity.instance.getResources().getString(R.string.gold_star_earned,30,this.medal.destination.getName()));
			this.rewardXP.setText(String.valueOf(1000));
			GameState.addXP(1000L);
		}
	}
	
	/**
	 * Pending medals: add appends and check removes from the front, so medals appear in the order
	 * they were earned.
	 */
	private static ArrayList<Medal> list = new ArrayList<Medal>();
	public static void add(Medal medal){
		list.add(medal);
	}

	public static boolean check() {
		boolean result = false;
		
		// An empty queue or any visible window returns false and leaves the queue unchanged; each
		// call shows at most one medal.
		if(list.size() != 0){
			if(!WindowManager.isAnyWindowVisible()){
				MedalReward.open(list.remove(0));
				result = true;
			}
		}
		
		return result;
	}
}
