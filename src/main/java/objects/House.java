/*
 * A House is a grid object that produces passengers on a repeating countdown, using the
 * profitPoints and profitTime values from its object definition. update starts the countdown once
 * the house is in state 3 and clears it in states 2 and 4. When the countdown has run out and the
 * terminal has room, update fills peopleToCollect and shows the passenger icon. click then calls
 * collectProfit, which adds the passengers, restarts the countdown, animates labels and saves. The
 * expiration stamp is written out through getObjectProperties and read back through
 * setProfitTimeStamp.
 */
package objects;

import com.soldarix.ciabasis.R;

import common.Alert;
import common.F;

import definitions.ObjectDefinition;

import drawables.Image;
import drawables.ProfitLabel;

import engine.GameActivity;
import engine.IsometricGame;

import game.Game;
import game.GameState;
import game.Sfx;

import gui.HUD;

import java.util.ArrayList;
import java.util.HashMap;

import managers.RewardManager;

public class House extends GridObject {
	protected Alert profitTimer;
	private int profitPeople = 0;
	private long profitTime = 0L;
	private int peopleToCollect = 0;
	
	private boolean saveToDB = true;	// Saved once more on the next update after the profit timer is set

	public House(Integer id, String key, int state) {
		super(id, key, state);

		// Number of passengers paid out per countdown; a value of 0 switches off the profit part
		// of update's icon handling and of getSummary.
		profitPeople = F.toInt(ObjectDefinition.getProperty(key, "profitPoints"), 0);

		// profitTime is treated as seconds everywhere it is used, since it is passed to
		// Alert.setRelativeExpirationSeconds and F.timeFormat.
		profitTime = (int) Math.ceil(F.toInt(ObjectDefinition.getProperty(key, "profitTime"), 1) / 1);
		if (F.toLong(ObjectDefinition.getProperty(key, "profitTime"), 0).longValue() == 0) profitTime = 0;
	}

	@Override
	public boolean allowUpgrades() {
		return false;
	}

	@Override
	public Alert getProfitTimer() {
		return profitTimer;
	}

	@Override
	public void setProfitTimer(Alert profitTimer) {
		this.profitTimer = profitTimer;
	}

	@Override
	public long getProfitTime() {
		return this.profitTime;
	}

	public int getPeopleToCollect() {
		return peopleToCollect;
	}

	/**
	 * Returns null when there is no timer or the house is in state 2 or 4, so no stale stamp is
	 * persisted during those states.
	 */
	public Long getProfitExpirationTimeStamp() {
		if (profitTimer == null || getState() == 4 || getState() == 2)
			return null;

		return profitTimer.getExpirationTimeStamp();
	}

	/**
	 * A null stamp leaves any existing timer as it is, so loading a house without a stored stamp
	 * lets update start a fresh countdown.
	 */
	public void setProfitTimeStamp(Long yyyymmddhhmmss) {
		if (yyyymmddhhmmss != null) {
			profitTimer = new Alert(yyyymmddhhmmss);
		}
	}

	/**
	 * The path is compared case-insensitively against four profit icons. Any exception thrown
	 * while reading the icon is swallowed and counts as not visible.
	 */
	private boolean isProfitIconVisible() {
		boolean result = false;
		try {
			if (icon != null && icon.isVisible() && icon.getImagePath() != null) {
				if (icon.getImagePath().equalsIgnoreCase("images/icon_cash.png") ||
					icon.getImagePath().equalsIgnoreCase("images/icon_gold.png") ||
					icon.getImagePath().equalsIgnoreCase("images/icon_tourist.png") ||
					icon.getImagePath().equalsIgnoreCase("images/icon_passengers.png"))
					result = true;
			}
		}
		catch (Exception e) {}

		return result;
	}

	@Override
	public boolean click() {
		
		// Profit is only collected in state 3 and outside destroy and relocate modes; every other
		// case falls through to the normal click handling.
		if (getState() != 3)
			return super.click();

		if (IsometricGame.getMode() == IsometricGame.Mode.DESTROY)
			return super.click();
		
		if (IsometricGame.getMode() == IsometricGame.Mode.RELOCATE)
			return super.click();
		
		// Collect profit?
		if (isProfitIconVisible() && collectProfit())
			return true;

		return super.click();
	}

	/**
	 * Returns true whenever there are people waiting in state 3, even if addPassengers added none.
	 * In that case peopleToCollect and the timer stay untouched, so a later click can retry.
	 * Example: 5 people with a hit multiplier of 1.5 gives (int) 7.5 = 7 passengers.
	 */
	public boolean collectProfit() {
		boolean result = false;

		if (peopleToCollect > 0 && getState() == 3) {
			float multipleHits = GameState.getHitNum();

			int passengersToAdd = (int)(peopleToCollect * multipleHits);
			long passengersAdded = GameState.addPassengers(passengersToAdd);
			if (passengersAdded > 0)
				HUD.addResInfo("自动收获了" + peopleToCollect + "居民" , multipleHits, 3);
			
			if (passengersAdded > 0) {

				ArrayList<ProfitLabel> floatingLabels = new ArrayList<ProfitLabel>();

				floatingLabels.add(new ProfitLabel(Image.fromCache("images/icon_passengers.png"), peopleToCollect, multipleHits));

				// Clearing the count and then restarting the timer starts the next countdown from
				// the moment of collection, not from when the profit became ready.
				peopleToCollect = 0;
				profitTimer = Alert.setRelativeExpirationSeconds(profitTime);

				if (floatingLabels.size() > 0) {
					createLabels(floatingLabels);
					animateProfitLabels();
				}

				// Hiding the icon makes isProfitIconVisible false, so further clicks go to the
				// normal click handling until update shows the icon again.
				icon.setImagePath("images/icon_transparent.png");
				
				
				Sfx.collect();

				// Notify the Rewards manager
				RewardManager.passengersCollected();
				
				saveToDb();
			}

			result = true;
		}

		return result;
	}

	/**
	 * Before any timer exists, this shows the full profitTime as the remaining time.
	 */
	public String timeUntilProfit() {
		return F.timeFormat(profitTimer == null ? profitTime : profitTimer.getTimeLeftSeconds());
	}

	/**
	 * The checks run in a fixed priority: construction, upgrade, demolition, missing road, then
	 * profit. The result is an empty string if none of them applies and profitPeople is 0.
	 */
	@Override
	public String getSummary() {
		final String L = "\n";
		final String LL = L + L;
		
		String summary = "";

		if (getState() == 2)
			summary = GameActivity.instance.getResources().getString(R.string.construction_time_left, F.timeFormat(getConstructionTimeLeftSeconds()));
		
		else if (getState() == 4)
			summary = GameActivity.instance.getResources().getString(R.string.upgrading_to_level, (getCurrentUpgradeLevel() + 1)) + LL + GameActivity.instance.getResources().getString(R.string.upgrade_time_left, F.timeFormat(getUpgradeTimeLeftSeconds()));
		
		else if (getState() == 5)
			summary = GameActivity.instance.getResources().getString(R.string.destroy_time_left, F.timeFormat(getDemolishTimeLeftSeconds()));

		else if (checkForRoad() && !hasRoad())
			summary = GameActivity.instance.getResources().getString(R.string.building_needs_road);
		
		else if (profitPeople > 0) {
			
			// When the terminal is full, the countdown line is replaced by the full-terminal
			// notice, because no profit can be collected then.
			if (GameState.getPassengers() >= Terminal.getMaxPassengers())
				summary = GameActivity.instance.getResources().getString(R.string.profit) + ": " + F.numberFormat(profitPeople, false) + " " + GameActivity.instance.getResources().getString(R.string.passengers) + LL + GameActivity.instance.getResources().getString(R.string.terminal_is_full) + "!";
			else
				summary = GameActivity.instance.getResources().getString(R.string.profit) + ": " + F.numberFormat(profitPeople, false) + " " + GameActivity.instance.getResources().getString(R.string.passengers) + L + GameActivity.instance.getResources().getString(R.string.time_until_profit, timeUntilProfit());
		}

		return summary;
	}
	
	@Override
	public void removeFromDb() {
		GameActivity.dcm.removeObject(this);
	}

	/**
	 * Profit is ready only when the timer exists, has reached zero or less, and the passenger
	 * count is below the terminal's maximum.
	 */
	public boolean isProfitCollectable() {
		return profitTimer != null && profitTimer.getTimeLeftSeconds() <= 0 && GameState.getPassengers() < Terminal.getMaxPassengers();
	}

	/**
	 * Nothing runs until loading has completed, unless the caller forces the update.
	 */
	@Override
	public void update(boolean forceUpdate) {
		if (Game.isLoadingCompleted() || forceUpdate) {

			// Start profit count-down?
			if (getState() == 3 && profitTimer == null) {
				// The first update in state 3 without a timer starts the countdown and saves it at
				// once.
				profitTimer = Alert.setRelativeExpirationSeconds(profitTime);
				saveToDb();
			}
			else if (getState() == 4 || getState() == 2)
				profitTimer = null;

			// The flag allows exactly one extra save per instance once a timer exists; after that
			// this branch never runs again.
			if (saveToDB && profitTimer != null) {
				saveToDb();
				saveToDB = false;
			}

			super.update(forceUpdate);

			// Icon handling is skipped for houses marked for demolishing and for houses that need
			// a road but lack one.
			if (getState() == 3 && !isMarkedForDemolishing() && (!checkForRoad() || hasRoad())) {
				if (isProfitCollectable()) {
					// The count is refilled only when it is zero, so repeated updates before
					// collection do not pile up passengers.
					if (peopleToCollect == 0)
						peopleToCollect = profitPeople;

					if (profitTimer == null)
						profitTimer = Alert.setRelativeExpirationSeconds(profitTime);

					// peopleToCollect can still be 0 here when profitPeople is 0; in that case a
					// visible profit icon is hidden instead.
					if (peopleToCollect > 0)
						icon.setImagePath("images/icon_passengers.png");
					else {
						if ((profitTimer == null || profitTimer.getTimeLeftSeconds() >= 0) && isProfitIconVisible())
							icon.setImagePath("images/icon_transparent.png");
					}
				}
				else
					icon.setImagePath("images/icon_transparent.png");
			}
		}
	}

	@Override
	public HashMap<String, String> getObjectProperties() {
		HashMap<String, String> properties = super.getObjectProperties();
		// String concatenation turns a null stamp into the text "null".
		properties.put("profitTimeStamp", "" + getProfitExpirationTimeStamp());
		return properties;
	}

}
