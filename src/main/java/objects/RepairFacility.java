/*
 * Defines a grid building that grants a repair discount which grows with its upgrade level and is
 * paid for only in diamonds. The discount starts at INITIAL_PERCENTAGE and rises by
 * UPGRADE_PERCENTAGE per level up to MAX_UPGRADELEVEL. getSummary, mayUpgrade and startUpgrade all
 * read the current level and state from the GridObject base class. startUpgrade moves the object
 * into state 4, which getSummary then reports along with the time left. The static
 * getRepairDiscountPercentage scans the game's units for such a facility and turns its level into
 * a percentage.
 */
package objects;

import com.soldarix.ciabasis.R;

import common.Alert;
import common.F;
import common.Timer;

import engine.GameActivity;

import game.GameState;
import game.Sfx;

import java.util.ArrayList;

public class RepairFacility extends GridObject {

	public static final String KEY = "repairfacilitity";

	public static final int UPGRADECOST_DIAMONDS = 95;

	public static final int UPGRADE_PERCENTAGE = 10;

	public static final int MAX_UPGRADELEVEL = 5;

	public static final int INITIAL_PERCENTAGE = 30;

	public RepairFacility(Integer identifier, String key, int state) {
		super(identifier, key, state);
	}

	/**
	 * Ceiling of the discount at the top level: 10 * 5 + 30 = 80 percent.
	 */
	public static int getMaxRepairDiscountPercentage() {
		return (UPGRADE_PERCENTAGE * MAX_UPGRADELEVEL) + INITIAL_PERCENTAGE;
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

	@Override
	public String getKeyWithLevel(int value) {
		return KEY;
	}

	public int getUpgradeDiscountPercentage() {
		return UPGRADE_PERCENTAGE;
	}

	@Override
	public int getUpgradeMaxLevel() {
		return MAX_UPGRADELEVEL;
	}

	@Override
	public long getUpgradeTime() {
		return 1800;
	}

	public static String getConstructionDetails() {
		return null;
	}

	@Override
	public String getSummary() {
		String text = "";
		// The checks run in order, so an upgrade, construction or demolition countdown takes
		// precedence over the missing-road notice and the status text.
		if (getState() == 4) {
			text += GameActivity.instance.getResources().getString( R.string.upgrading_to_level , getCurrentUpgradeLevel()+1);
			text += "\n\n";
			text += GameActivity.instance.getResources().getString( R.string.upgrade_time_left, F.timeFormat(getUpgradeTimeLeftSeconds()) );
		} else if (getState() == 2) {
			text = GameActivity.instance.getResources().getString( R.string.construction_time_left , F.timeFormat( getConstructionTimeLeftSeconds() ));
		} else if (getState() == 5) {
			text = GameActivity.instance.getResources().getString( R.string.destroy_time_left , F.timeFormat( getDemolishTimeLeftSeconds() ));
		} else if (checkForRoad() && !hasRoad()) {
			text += GameActivity.instance.getResources().getString( R.string.building_needs_road);
		} else {
			// The shown discount is level * 10 + 30, e.g. level 2 gives 50%, matching
			// getRepairDiscountPercentage.
			text += GameActivity.instance.getResources().getString( R.string.repairfacility_current_status, getCurrentUpgradeLevel() * UPGRADE_PERCENTAGE + INITIAL_PERCENTAGE + "%");
			// The upgrade offer is appended only below the maximum level, so at level 5 just the
			// status line remains.
			if (getCurrentUpgradeLevel() < getUpgradeMaxLevel()) {
				String costString = "";
				// The cash cost is zero here, so this branch is skipped and the diamond branch
				// builds the cost text from 95 and the diamonds string.
				if (getUpgradeCostCash() > 0) {
					costString = F.numberFormat(getUpgradeCostCash(), false) + " " + GameActivity.instance.getResources().getString( R.string.cash);
				} else if (getUpgradeCostDiamonds() > 0) {
					costString = F.numberFormat(getUpgradeCostDiamonds(), false) + " " + GameActivity.instance.getResources().getString( R.string.diamonds);
				}
				text += "\n" + GameActivity.instance.getResources().getString( R.string.repairfacility_upgrade, UPGRADE_PERCENTAGE + "%", costString  );
			}
		}
		return text;
	}

	/**
	 * Allows upgrading only in state 3 and below the level cap; startUpgrade repeats the state
	 * check before calling this.
	 */
	@Override
	public boolean mayUpgrade() {
		return getState() == 3 && getCurrentUpgradeLevel() < getUpgradeMaxLevel();
	}

	@Override
	public boolean mayDemolish() {
		return true;
	}

	// animation state
	private int imageIndex = 0;
	/**
	 * Milliseconds the current frame stays before the next swap; onSceneUpdate recomputes it after
	 * each swap.
	 */
	private int expires = 200;
	/**
	 * Created lazily on the first scene update that reaches the animation branch.
	 */
	private Timer imageTimer = null;

	@Override
	public void onSceneUpdate() {
		if ((getState() == 3) && (isMarkedForDemolishing()==false)) {
			if (getState() == 1) {
				setFrame(0);
			} else {
				if (imageTimer==null) {
					imageTimer = new Timer();
				}

				// When the frame's time is up, the timer restarts and the frame alternates between
				// index 0 and 1.
				if (imageTimer.getProgressMillis() >= expires) {
					imageTimer.start();
					imageIndex = (imageIndex + 1) % 2;
					// 200 is de tijd dat staat uit staat en 0 is de tijd dat hij aan staat
					expires = (imageIndex == 0 ? 200 : 0) + F.getRandom(100, 400);
					setImageIndex(imageIndex);
				}
			}
		}
	}

	@Override
	public boolean startUpgrade() {
		if (getState() == 3) {
			if (mayUpgrade()) {
				// The deadline is set, the state is switched to 4 and the diamond cost is deducted
				// together, so getSummary's upgrading text applies from this point.
				upgradeTimer = Alert.setRelativeExpirationSeconds( getUpgradeTime() );
				setState(4);
				GameState.substractDiamonds( getUpgradeCostDiamonds() );
				activateUpdateIcon();

				Sfx.construction();

				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the current repair discount percentage.
	 */
	public static int getRepairDiscountPercentage() {
		RepairFacility theFacility = null;
		ArrayList<StaticUnit> units = GameState.getUnits();
		int len = units.size();
		StaticUnit currentObject = null;

		for (int i = 0; i < len; i++) {
			currentObject = units.get(i);
			// Counts a facility in state 3 or 4, so the discount also holds while it is being
			// upgraded; if several match, the last one in the unit list is used.
			if ((currentObject.getKey().equals(RepairFacility.KEY)) && (currentObject.getState() == 3 || currentObject.getState() == 4)) {
				theFacility = (RepairFacility) currentObject;
			}
		}

		int discount = 0;
		// The discount is applied only when GameState reports at least one such facility; with
		// none, the result is 0.
		int built = GameState.countActiveOrUpgradingFacilities(RepairFacility.KEY);
		if (built > 0){
			discount = INITIAL_PERCENTAGE + theFacility.getCurrentUpgradeLevel() * UPGRADE_PERCENTAGE;
		}
		return discount;
	}
}
