/*
 * Models a fuel storage building whose capacity adds to the game's total fuel limit. Each upgrade,
 * paid in diamonds, adds 200 to its capacity. Any state change triggers
 * FuelDepot.recalculateTotalFuelStorage, so the total limit follows construction, upgrades and
 * demolition.
 */
package objects;

import com.soldarix.ciabasis.R;

import common.Alert;
import common.F;

import engine.GameActivity;

import game.GameState;
import game.Sfx;

public class FuelSilo extends GridObject {
	public static final String KEY = "fuelsilo";
	
	////////Upgrades/////////////
	public static final int UPGRADECOST_DIAMONDS = 200;
	////////Upgrades/////////////
	
	////////Storage////////
	public static final int INITIAL_STORAGE = 800;
	/**
	 * Capacity added per upgrade level.
	 */
	public static final int UPGRADE_STORAGE = 200;
	public static int getMaxStorage() {
		// MAX_UPGRADELEVEL is a static final constant, so using it before its declaration is fine:
		// 800 + 8 * 200 = 2400.
		return INITIAL_STORAGE + MAX_UPGRADELEVEL * UPGRADE_STORAGE; // == 2400
	}
	////////Storage////////
	
	////////Upgrades//////////
	public static final int MAX_UPGRADELEVEL = 8;

	public FuelSilo(Integer id, String key, int state) {
		super(id, key, state);
	}
	////////Upgrades//////////
	
	@Override
	public void setState(int val) {
		int old_state = this.getState();
		
		super.setState(val);
		
		// The total is recalculated only on a real change. Setting the same state again costs
		// nothing.
		if (old_state != this.getState()) {
			FuelDepot.recalculateTotalFuelStorage();
		}
	}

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
    public int getStorage() {
        // Example: level 2 gives 800 + 200 * 2 = 1200.
        return INITIAL_STORAGE + (UPGRADE_STORAGE * getCurrentUpgradeLevel());
    }
    public int getUpgradeStorage() {
    	return UPGRADE_STORAGE;
    }
	@Override
	public long getUpgradeTime() {
		return this.getConstructionTime();
	}
	@Override
	public String getSummary() {
		String summary;
    	if (this.getState() == 2)
    		summary = GameActivity.instance.getResources().getString(R.string.construction_time_left, F.timeFormat(getConstructionTimeLeftSeconds()));
    	else if (this.getState() == 4) {
    		summary = GameActivity.instance.getResources().getString(R.string.upgrading_to_level, new Object[] {this.getCurrentUpgradeLevel() + 1})
    				+ "\n\n"
        			+ GameActivity.instance.getResources().getString(R.string.upgrade_time_left, F.timeFormat(this.getUpgradeTimeLeftSeconds()));
    	} else if (this.getState() == 5)
    		summary = GameActivity.instance.getResources().getString(R.string.destroy_time_left, new Object[] {F.timeFormat(getDemolishTimeLeftSeconds())});
    	else if (this.checkForRoad() && !this.hasRoad())
    		summary = GameActivity.instance.getResources().getString(R.string.building_needs_road);
    	else {
    		// Shows this silo's own capacity next to the total limit reported by
    		// FuelDepot.getMaxFuel.
    		summary = GameActivity.instance.getResources().getString(R.string.fuel_storage) + ": " + this.getStorage() + "\n"
    				+ GameActivity.instance.getResources().getString(R.string.total_fuel_storage) + ": " + FuelDepot.getMaxFuel() + "\n";
            if (this.getCurrentUpgradeLevel() < this.getUpgradeMaxLevel()) {
                String costs = "";
                if (this.getUpgradeCostCash() > 0)
                    costs = F.numberFormat(this.getUpgradeCostCash(), false) + " " + GameActivity.instance.getResources().getString(R.string.cash);
                else if (this.getUpgradeCostDiamonds() > 0)
                	costs = F.numberFormat(this.getUpgradeCostDiamonds(), false) + " " + GameActivity.instance.getResources().getString(R.string.diamonds);
                // Cash cost is 0 here, so costs shows the 200 diamonds.
                summary += "\n" + GameActivity.instance.getResources().getString(R.string.fuelsilo_upgrade_option, new Object[] {UPGRADE_STORAGE, costs});
            }
    	}
    	return summary;
	}
    @Override
	public boolean mayUpgrade() {
		// State 3: built and active
		return (this.getState() == 3 && this.getCurrentUpgradeLevel() < this.getUpgradeMaxLevel());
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
			// Going through the overridden setState makes the change to state 4 also recalculate
			// the total fuel storage.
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
    	return KEY;
    }
}
