/*
 * Models a fuel-producing building that gives a batch of fuel every hour once it is built and
 * active. update runs a per-building profit timer (an Alert): when the timer expires and the fuel
 * depot has room, it fills fuelToCollect and shows the fuel icon. A click on that icon calls
 * collectProfit, which adds the fuel to GameState, scaled by the hit multiplier, and then restarts
 * the timer and saves. Upgrades cost diamonds and raise the batch size. The timer's expiry time is
 * saved through getObjectProperties and read back with setProfitTimeStamp.
 */
package objects;

import com.soldarix.ciabasis.R;

import common.Alert;
import common.F;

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

public class FuelPump extends GridObject {
	public static final String KEY = "fuelpump";
	/**
	 * Filled by update with getCurrentProfit once the timer has expired, and set back to 0 only
	 * after collectProfit has actually added fuel.
	 */
	private int fuelToCollect = 0; //stock of resources to be collected

	/**
	 * One-shot flag: update saves once, the first time a profit timer exists, and then clears it.
	 */
	private boolean saveToDB = true;
	
	////////Upgrades/////////////
	public static final int UPGRADECOST_DIAMONDS = 200;
	////////Upgrades/////////////

	////////Profit////////
	public static final long PROFIT_TIME = 3600;
	public static final int PROFIT_FUEL = 200;
	public static final int UPGRADE_PROFIT = 100;
	/**
	 * The literal 800 equals UPGRADE_PROFIT * MAX_UPGRADELEVEL, so the result matches
	 * getCurrentProfit at level 8 (200 + 100 * 8 = 1000) only while those constants stay as they
	 * are.
	 */
	public static int getMaxProfit() {
		return PROFIT_FUEL + 800; // == 1000
	}
	////////Profit////////

	////////Upgrades//////////
	public static final int MAX_UPGRADELEVEL = 8;

	public FuelPump(Integer id, String key, int state) {
		super(id, key, state);
	}
	////////Upgrades//////////

	@Override
	public int getUpgradeMaxLevel() {
		return MAX_UPGRADELEVEL;
	}
	@Override
	public long getUpgradeCostCash() {
		return 0;
	}
	@Override
	public long getUpgradeCostGold() {
		return 0;
	}
	@Override
	public long getUpgradeCostDiamonds() {
		return UPGRADECOST_DIAMONDS;
	}
	public int getCurrentProfit() {
		// Example: at upgrade level 3 this gives 200 + 100 * 3 = 500 fuel per cycle.
		return PROFIT_FUEL + (getUpgradeProfit() * getCurrentUpgradeLevel());
	}
	public int getUpgradeProfit() {
		return UPGRADE_PROFIT;
	}
	@Override
	public long getUpgradeTime() {
		// An upgrade takes as long as the original construction.
		return this.getConstructionTime();
	}
	@Override
	public long getProfitTime() {
		return PROFIT_TIME;
	}

	public int getfuelToCollect() {
		return fuelToCollect;
	}

	/**
	 * 根据用户点击屏幕，触发采集
	 */
	@Override
	public boolean click() {

		// State 3: built and active
		if (this.getState() == 3 && IsometricGame.getMode() != IsometricGame.Mode.DESTROY && IsometricGame.getMode() != IsometricGame.Mode.RELOCATE) {

			// Collect profit when clicked on icon:
			if (this.isProfitIconVisible() && this.collectProfit()) {
				// A successful collection consumes the click. Otherwise, including in destroy or
				// relocate mode or when no fuel is waiting, the click goes to super.click.
				return true;
			}
		}
		return super.click();

	}

	protected Alert profitTimer;

	@Override
	public Alert getProfitTimer() {
		return profitTimer;
	}

	@Override
	public void setProfitTimer(Alert profitTimer) {
		this.profitTimer = profitTimer;
	}

	public Long getProfitExpirationTimeStamp() {
		// Gives null while the building is under construction (2) or upgrading (4), the states in
		// which update drops the timer. getObjectProperties then stores the text "null".
		return profitTimer != null && getState() != 4 && getState() != 2 ? profitTimer.getExpirationTimeStamp() : null;
	}

	public void setProfitTimeStamp(Long time) {
		// A null time leaves any existing timer in place.
		if (time != null) {
			this.profitTimer = new Alert(time);
		}
	}

	private boolean isProfitIconVisible() {
		boolean result = false;

		try {
			// The fuel image on the icon is what marks a batch as ready. The path is compared
			// ignoring case, and any exception counts as not visible.
			if(icon != null && icon.isVisible() && icon.getImagePath() != null){
				if(icon.getImagePath().equalsIgnoreCase("images/icon_fuel.png")){
					result = true;
				}
			}
		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	/**
	 * 手动收集资源
	 */
	public boolean collectProfit() {
		boolean didCollect = false;

		if (fuelToCollect > 0 && getState() == 3) {
			System.out.println("FuelPump!!!!!!!!!!!!!");
			// Example: 500 fuel waiting with a hit multiplier of 1.5 adds (int) 750.0 = 750 fuel.
			// The cast truncates any fraction.
			float multiplier = GameState.getHitNum();
			int totalPro = (int) (fuelToCollect * multiplier);
			long collected = GameState.addFuel(totalPro);
			
			// The message and the floating label show the unmultiplied fuelToCollect together with
			// the multiplier, not totalPro.
			if (collected > 0)
				HUD.addResInfo("\u81ea\u52a8\u6536\u83b7\u4e86" + fuelToCollect + "\u6c7d\u6cb9", multiplier, 4);

			if (collected > 0) {
				ArrayList<ProfitLabel> labels = new ArrayList<ProfitLabel>();
				ProfitLabel label = new ProfitLabel(Image.fromCache("images/icon_fuel.png"), fuelToCollect, multiplier);
				labels.add(label);

				// The reset happens only when addFuel reports a gain. If it returns 0, the fuel
				// and the timer stay as they are, but the method still returns true.
				fuelToCollect = 0;
				profitTimer = Alert.setRelativeExpirationSeconds(PROFIT_TIME);

				if (labels.size() > 0) {
					createLabels(labels);
					animateProfitLabels();
				}

				// Clearing the fuel image makes isProfitIconVisible false until update shows the
				// icon again.
				icon.setImagePath("images/icon_transparent.png");
				Sfx.collect();
				RewardManager.fuelCollected();
				this.saveToDb();
			}
			didCollect = true;
		}

		return didCollect;
	}

	public String timeUntilProfit() {
		long timeLeftSec = 0;
		if (profitTimer == null){
			// Without a timer, the countdown shows the full 3600 seconds.
			timeLeftSec = PROFIT_TIME;
		}else{
			timeLeftSec = profitTimer.getTimeLeftSeconds();
		}
		return F.timeFormat(timeLeftSec);		
	}

	@Override
	public String getSummary() {
		String summary;
		if (this.getState() == 2)
			summary = GameActivity.instance.getResources().getString(R.string.construction_time_left,F.timeFormat(getConstructionTimeLeftSeconds()));
		else if (this.getState() == 4) {
			summary = GameActivity.instance.getResources().getString(R.string.upgrading_to_level, new Object[] { this.getCurrentUpgradeLevel() + 1 })
					+ "\n\n"
					+ GameActivity.instance.getResources().getString(R.string.upgrade_time_left,
							F.timeFormat(getUpgradeTimeLeftSeconds()));
		} else if (this.getState() == 5)
			summary = GameActivity.instance.getResources().getString(R.string.destroy_time_left, new Object[] { F.timeFormat(getDemolishTimeLeftSeconds()) });
		else if (this.checkForRoad() && !this.hasRoad())
			summary = GameActivity.instance.getResources().getString(R.string.building_needs_road);
		else {
			// A full depot replaces the countdown with a warning. While the depot is full,
			// isProfitCollectable is false, so no new batch appears.
			if (GameState.getAmountFuel() >= FuelDepot.getMaxFuel()) {
				summary = GameActivity.instance.getResources().getString(R.string.profit) + ": "
						+ getCurrentProfit() + " " + GameActivity.instance.getResources().getString(R.string.fuel) + "\n\n"
						+ GameActivity.instance.getResources().getString(R.string.fuel_storage_is_full)
						+ "!";
			} else {
				summary = GameActivity.instance.getResources().getString(R.string.profit) + ": "
						+ getCurrentProfit() + " " + GameActivity.instance.getResources().getString(R.string.fuel) + "\n"
						+ GameActivity.instance.getResources().getString(R.string.time_until_profit, timeUntilProfit());			
			}

			if (this.getCurrentUpgradeLevel() < this.getUpgradeMaxLevel()) {
				String costs = "";
				// This building's cash cost is 0, so the diamond cost (200) is what gets shown.
				if (this.getUpgradeCostCash() > 0)
					costs = F.numberFormat(this.getUpgradeCostCash(), false) + " "
							+ GameActivity.instance.getResources().getString(R.string.cash);
				else if (this.getUpgradeCostDiamonds() > 0)
					costs = F.numberFormat(this.getUpgradeCostDiamonds(), false) + " "
							+ GameActivity.instance.getResources().getString(R.string.diamonds);
				summary += "\n"
						+ GameActivity.instance.getResources().getString(R.string.fueldepot_upgrade_option,
								new Object[] { this.getUpgradeProfit(), costs });
			}
		}

		return summary;
	}

	public boolean isProfitCollectable() {
		// Needs an existing, expired timer and a depot below its maximum. A full depot pauses
		// production without resetting the timer.
		return (profitTimer != null && profitTimer.getTimeLeftSeconds() <= 0 && GameState.getAmountFuel() < FuelDepot
				.getMaxFuel());
	}

	/**
	 * 状态更新
	 */
	@Override
	public void update(boolean forceUpdate) {
		// Skipped during loading unless forced.
		if (Game.isLoadingCompleted() || forceUpdate) {
			if (getState() == 3) {
				// An active building always gets a running timer and is saved as soon as the timer
				// is created.
				if (profitTimer == null){
					profitTimer = Alert.setRelativeExpirationSeconds(PROFIT_TIME);
					this.saveToDb();
				}
			} else if (getState() == 4 || getState() == 2) {
				// Construction and upgrading drop the timer. The next update in state 3 starts a
				// fresh hour.
				profitTimer = null;
			}

			if(saveToDB && profitTimer != null){
				this.saveToDb();
				saveToDB = false;
			}
			super.update(forceUpdate);

			// Production needs an active building that is not marked for demolition and has a road
			// when it needs one.
			if (getState() == 3 && !this.isMarkedForDemolishing() && (!this.checkForRoad() || this.hasRoad())) {

				// Is the time until next profit expired
				if (isProfitCollectable()) {
					// An amount that is already waiting is kept and not recalculated, so an
					// upgrade finished in the meantime does not change it.
					if (fuelToCollect == 0)
						fuelToCollect = this.getCurrentProfit();
					
					if (profitTimer == null)
						profitTimer = Alert.setRelativeExpirationSeconds(PROFIT_TIME);
					
					if (fuelToCollect > 0) {
						icon.setImagePath("images/icon_fuel.png");
					} else if ((profitTimer == null || profitTimer.getTimeLeftSeconds() >= 0) && this.isProfitIconVisible()) {
						icon.setImagePath("images/icon_transparent.png");
					}
				} else {
					// Until the batch is collectable, the icon stays transparent. This also hides
					// a waiting batch while the depot is full.
					icon.setImagePath("images/icon_transparent.png");
				}
			}
		}
	}

	@Override
	public boolean mayDemolish() {
		return true;
	}

	public static String getConstructionDetails() {
		return null;
	}
	
	@Override
	public boolean startUpgrade() {
		boolean started = false;
		if (this.getState() == 3 && mayUpgrade()) {
			upgradeTimer = Alert.setRelativeExpirationSeconds(getUpgradeTime());
			// In state 4, update clears the profit timer, but any uncollected fuelToCollect is
			// kept. The diamond cost is deducted right after.
			this.setState(4);

			GameState.substractCash(getUpgradeCostCash());
			GameState.substractDiamonds(getUpgradeCostDiamonds());
			this.activateUpdateIcon();
			Sfx.construction();
			started = true;
		}
		return started;
	}
	
    @Override
    public String getKeyWithLevel(int level) {
        // Every upgrade level uses the same key.
        return KEY;
    }

	@Override
	public HashMap<String, String> getObjectProperties() {
		HashMap<String, String> props = super.getObjectProperties();
		// String concatenation turns a null timestamp into "null".
		props.put("profitTimeStamp", "" + (getProfitExpirationTimeStamp()));
		return props;
	}
}
