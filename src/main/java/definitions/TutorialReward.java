/*
 * Defines the tutorial steps as reward definitions, each with a character portrait, a description
 * string and an optional HUD button to highlight. getAll builds two chains of steps, airport steps
 * with TOM and city steps with ALEX, in which each step needs the one before it finished first. It
 * then adds a completion reward whose maximum equals the number of steps. The first award of any
 * step adds one to that completion reward, so finishing every step fills it. getAll must run
 * before any step's value is set, because it assigns the shared completion reward.
 */
package definitions;

import com.soldarix.ciabasis.R;

import engine.GameActivity;

import game.Game;

import gui.HUD;
import gui.ShopMenu;
import gui.Tutorial;

import java.util.ArrayList;

public class TutorialReward extends RewardDefinition {
	
	/**
	 * Assigned by getAll. Every step's setCurrentValue adds to it, and each getAll call replaces
	 * it with a new instance.
	 */
	private static TutorialReward tutorialCompletionReward;

	public static final String TUTORIAL_BUILD_RUNWAY = "TUTORIAL_BUILD_RUNWAY";
	public static final String TUTORIAL_RECEIVE_FLIGHT = "TUTORIAL_RECEIVE_FLIGHT";
	public static final String TUTORIAL_SEND_PLANE = "TUTORIAL_SEND_PLANE";
	public static final String TUTORIAL_BUY_PLANE = "TUTORIAL_BUY_PLANE";
	public static final String TUTORIAL_BUILD_FUEL_DEPOT = "TUTORIAL_BUILD_FUEL_DEPOT";
	public static final String TUTORIAL_COLLECT_FUEL = "TUTORIAL_COLLECT_FUEL";
	public static final String TUTORIAL_BUILD_ACCOMODATION = "TUTORIAL_BUILD_ACCOMODATION";
	
	public static final String TUTORIAL_BUILD_HOUSE = "TUTORIAL_BUILD_HOUSE";
	public static final String TUTORIAL_BUILD_ATTRACTION = "TUTORIAL_BUILD_ATTRACTION";
	public static final String TUTORIAL_BUILD_ROAD = "TUTORIAL_BUILD_ROAD";
	public static final String TUTORIAL_COLLECT_CASH = "TUTORIAL_COLLECT_CASH";
	public static final String TUTORIAL_COLLECT_PASSENGERS = "TUTORIAL_COLLECT_PASSENGERS";
	public static final String TUTORIAL_RELOCATE = "TUTORIAL_RELOCATE";
	public static final String TUTORIAL_COLLECT_TOURIST = "TUTORIAL_COLLECT_TOURIST";
	public static final String TUTORIAL_COMPLETE = "TUTORIAL_COMPLETE";
	
	/**
	 * Resolved to text only when getDescription is called.
	 */
	private int descriptionResId;
	
	private Game.Character character;
	
	/**
	 * Null means no HUD button is highlighted when this step is shown.
	 */
	private HUD.ButtonType hudButtonToRequestAttention;
	
	public TutorialReward(Game.Character character, String key, int titleResId, int descriptionResId, HUD.ButtonType hudButtonToRequestAttention, int maxValue, int cash, int diamonds, int xp) {
		// The reward table is a single tier {maxValue, cash, diamonds, xp}, and the image is the
		// character's head.
		super(key, titleResId, false, key, getImageResource(character), new long[][]{{maxValue, cash, diamonds, xp}});
		this.character = character;
		this.descriptionResId = descriptionResId;
		this.hudButtonToRequestAttention = hudButtonToRequestAttention;
	}

	public TutorialReward(Game.Character character, String key, int titleResId, int descriptionResId) {
		// Defaults for a plain step: the goal is reached after one unit, there is no cash or
		// diamonds, it gives 10 xp, and no button is highlighted.
		this(character, key, titleResId, descriptionResId, null, 1, 0, 0, 10);
	}
	
	public TutorialReward(Game.Character character, String key, int titleResId, int descriptionResId, RewardDefinition... rewardToFinishFirst) {
		this(character, key, titleResId, descriptionResId);
		// An explicitly null array leaves the step without prerequisites.
		if (rewardToFinishFirst != null) {
			setRewardToFinishFirst(rewardToFinishFirst);
		}
	}
	
	public TutorialReward(Game.Character character, String key, int titleResId, int descriptionResId, HUD.ButtonType hudButtonToRequestAttention, RewardDefinition... rewardToFinishFirst) {
		// The button is assigned after delegation because the chain of constructors it goes
		// through sets it to null.
		this(character, key, titleResId, descriptionResId, rewardToFinishFirst);
		this.hudButtonToRequestAttention = hudButtonToRequestAttention;
	}
	
	public String getDescription() {
		// Needs GameActivity.instance to be set, so this only works once the activity exists.
		return GameActivity.instance.getResources().getString(descriptionResId);
	}
	
	@Override 
	public boolean isAvailable() {
		// Every tutorial reward is unavailable while Tutorial.showRewards() is false; otherwise
		// the base rules decide.
		return !Tutorial.showRewards() ? false : super.isAvailable();
	};
	
	@Override
	public void onHide() {
		// Only the completion reward opens the closing window, always with SARAH; hiding any other
		// step does nothing here.
		if (getKey().equals(TUTORIAL_COMPLETE)) {
			Tutorial.showAsWindow(Game.Character.SARAH, 
				GameActivity.instance.getResources().getString(R.string.tutorial_completed_title),
				GameActivity.instance.getResources().getString(R.string.tutorial_completed),
				600
			);
		}
	}
	
	@Override
	public void setShown(boolean shown) {
		// Side effects run only when the step becomes shown: the HUD button is highlighted and the
		// shop is switched to the tab the step needs. Hiding goes straight to the base class.
		if (shown) {
			if (hudButtonToRequestAttention != null) {
				HUD.requestAttention(hudButtonToRequestAttention);
			}
			if (getKey().equals(TutorialReward.TUTORIAL_BUILD_FUEL_DEPOT)) {
				ShopMenu.setType(ShopMenu.Type.AIRPORT);
			}
			if (getKey().equals(TutorialReward.TUTORIAL_BUILD_RUNWAY)) {
				ShopMenu.setType(ShopMenu.Type.AIRPORT);
			}
			if (getKey().equals(TutorialReward.TUTORIAL_BUY_PLANE)) {
				ShopMenu.setType(ShopMenu.Type.AIRPLANE);
			}
			if (getKey().equals(TutorialReward.TUTORIAL_BUILD_HOUSE)) {
				ShopMenu.setType(ShopMenu.Type.HOUSES);
			}
			if (getKey().equals(TutorialReward.TUTORIAL_BUILD_ACCOMODATION)) {
				ShopMenu.setType(ShopMenu.Type.ACCOMODATIONS);
			}
			if (getKey().equals(TutorialReward.TUTORIAL_BUILD_ATTRACTION)) {
				ShopMenu.setType(ShopMenu.Type.ATTRACTIONS);
			}
		}
		super.setShown(shown);
	}
	
	@Override
	public void setCurrentValue(long currentValue) {
		// The completion reward always takes the new value. Any other step takes a value only
		// while its current value is 0, which also adds one to the completion reward. For example,
		// a step already at 1 ignores later updates, so it cannot count twice toward the 14.
		if (this.equals(tutorialCompletionReward)) { // this is the last reward (=1 tutorial completed), always allow it to be awarded
			super.setCurrentValue(currentValue);
		} else if (getCurrentValue() == 0) { // each other tutorial step reward can be awarded only once
			super.setCurrentValue(currentValue);
			tutorialCompletionReward.plusOne();
		}
	}
	
	/**
	 * ALEX and TOM map to their own heads, and any other character falls back to Sarah's head.
	 */
	private static int getImageResource(Game.Character character) {
		return (character == Game.Character.ALEX ? R.drawable.character_alex_head : 
				(character == Game.Character.TOM ? R.drawable.character_tom_head : R.drawable.character_sarah_head));		
	}
	
	/**
	 * Same mapping as getImageResource but with the tall figures, for the dialog rather than the
	 * reward icon.
	 */
	public int getCharacterImageResource() {
		return (character == Game.Character.ALEX ? R.drawable.character_alex_tall : 
			(character == Game.Character.TOM ? R.drawable.character_tom_tall : R.drawable.character_sarah_tall));		
	}
	
	public static TutorialReward getTutorialCompletionReward() {
		return tutorialCompletionReward;
	}
	
	public static ArrayList<RewardDefinition> getAll() {
		ArrayList<RewardDefinition> all = new ArrayList<RewardDefinition>();

		// Each following step passes all.get(all.size() - 1), the step added just before it, as
		// its prerequisite, which chains the steps in list order.
		all.add(new TutorialReward(Game.Character.TOM, TUTORIAL_BUILD_RUNWAY, R.string.reward_build_a_runway, R.string.reward_build_a_runway_description, 
				HUD.ButtonType.BUILD));
		all.add(new TutorialReward(Game.Character.TOM, TUTORIAL_RECEIVE_FLIGHT, R.string.reward_receive_a_flight, R.string.reward_receive_a_flight_description, 
				all.get(all.size() - 1)));
		all.add(new TutorialReward(Game.Character.TOM, TUTORIAL_BUY_PLANE, R.string.reward_buy_an_airplane, R.string.reward_buy_an_airplane_description, 
				all.get(all.size() - 1)));
		all.add(new TutorialReward(Game.Character.TOM, TUTORIAL_SEND_PLANE, R.string.reward_take_off, R.string.reward_take_off_description, 
				all.get(all.size() - 1)));
		all.add(new TutorialReward(Game.Character.TOM, TUTORIAL_BUILD_FUEL_DEPOT, R.string.reward_build_a_fuel_depot, R.string.reward_build_a_fuel_depot_description, 
				HUD.ButtonType.BUILD, 
				all.get(all.size() - 1)));
		all.add(new TutorialReward(Game.Character.TOM, TUTORIAL_COLLECT_FUEL, R.string.reward_collect_fuel, R.string.reward_collect_fuel_description, 
				all.get(all.size() - 1)));
		all.add(new TutorialReward(Game.Character.TOM, TUTORIAL_BUILD_ACCOMODATION, R.string.reward_build_an_accomodation, R.string.reward_build_an_accomodation_description, 
				HUD.ButtonType.BUILD, 
				all.get(all.size() - 1)));
		
		// Has no prerequisite, so the ALEX chain starts on its own and does not wait for the TOM
		// chain.
		all.add(new TutorialReward(Game.Character.ALEX, TUTORIAL_BUILD_HOUSE, R.string.reward_build_a_house, R.string.reward_build_a_house_description, 
				HUD.ButtonType.BUILD));
		all.add(new TutorialReward(Game.Character.ALEX, TUTORIAL_BUILD_ATTRACTION, R.string.reward_build_an_attraction, R.string.reward_build_an_attraction_description, 
				HUD.ButtonType.BUILD,
				all.get(all.size() - 1)));
		all.add(new TutorialReward(Game.Character.ALEX, TUTORIAL_BUILD_ROAD, R.string.reward_build_a_road, R.string.reward_build_a_road_description, 
				HUD.ButtonType.ROAD,
				all.get(all.size() - 1)));
		all.add(new TutorialReward(Game.Character.ALEX, TUTORIAL_COLLECT_CASH, R.string.reward_collect_cash, R.string.reward_collect_cash_description, 
				all.get(all.size() - 1)));
		all.add(new TutorialReward(Game.Character.ALEX, TUTORIAL_RELOCATE, R.string.reward_relocate, R.string.reward_relocate_description,
				HUD.ButtonType.RELOCATE,
				all.get(all.size() - 1)));
		all.add(new TutorialReward(Game.Character.ALEX, TUTORIAL_COLLECT_PASSENGERS, R.string.reward_collect_passengers, R.string.reward_collect_passengers_description, 
				all.get(all.size() - 1)));
		all.add(new TutorialReward(Game.Character.ALEX, TUTORIAL_COLLECT_TOURIST, R.string.reward_collect_tourist_points, R.string.reward_collect_tourist_points_description, 
				all.get(all.size() - 1)));
		
		// The maximum is all.size(), which is 14 here, one for each step added above. The reward
		// is 0 cash, 10 diamonds and 100 xp.
		tutorialCompletionReward = new TutorialReward(Game.Character.ALEX, TUTORIAL_COMPLETE, R.string.reward_complete_the_tutorial, R.string.reward_complete_the_tutorial_description, 
				null, // no button to request attention
				all.size(), 
				0, 
				10,
				100) {
			@Override
			public boolean isVisibleInRewardsListWindow() {
				return this.isAvailable();
			}
		};
		// Added after its maximum was taken, so it does not count toward itself.
		all.add(tutorialCompletionReward);
		
		return all;
	}
}
