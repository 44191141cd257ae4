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

public class CargoFacility extends GridObject{
	/**
	 * CargoFacility is a type of an object (a building/structure) which
	 * stores cargo.
	 */
	
	public static final String KEY = "cargofacility";
	public static final int MAX_UPGRADELEVEL = 10;			// Cargo storage can be upgraded 10 times
	public static final int UPGRADE_STORAGE = 50;			// How much each upgrade increases storage capacity
	public static final int UPGRADECOST_DIAMONDS = 50;		// How much each upgrade will cost
	public static final int PROFIT_CARGO = 125;				// How much cargo this object "generates" per profit period
	public static final long PROFIT_TIME = 1200l;			// How often (in seconds) this object "generates" cargo
	public static final int STORAGE = 200;					// Default cargo storage capacity
	/**
	 * Shared cache of the summed facility storage; zero means it is stale and must be summed
	 * again.
	 */
	public static int TOTAL_STORAGE = 0;					// How much TOTAL cargo storage player has
	
	protected Alert profitTimer;		// A timer which will indicate when cargo can be collected
	private int cargoToCollect = 0;		// Amount of cargo available for collecting	
	private boolean saveToDB = true;	// Ensures that each cargoFacility is saved to db at least once

	public CargoFacility(Integer id, String key, int state) {
		super(id, key, state);
	}
	
	/**
	 * Checks: are cargo facilities unlocked?
	 * @return
	 */
	public static boolean isUnlocked()
	{
		return (F.toInt(ObjectDefinition.getProperty(CargoFacility.KEY, "unlockLevel"), 0) <= GameState.getLevel());
	}
	
	/**
	 * Checks: are cargo storage(s) full?
	 * @return
	 */
	public static boolean isStorageFull()
	{
		return (GameState.getAmountCargo() >= CargoFacility.getMaxCargoStorage());
	}
	
	/**
	 * Ensures that next time - when getMaxCargoStorage is called - that amount
	 * will be recalculated.
	 */
	public static void recalculateTotalCargoStorage()
	{
		// Zeroing marks the cache stale, so the next getMaxCargoStorage call sums all facilities
		// again.
		CargoFacility.TOTAL_STORAGE = 0;
	}
	
	/**
	 * Calculates the total amount of cargo storage space for this game.
	 * (The facilities' storage is recalculated only if it is ZERO)
	 * @return
	 */
	public static int getMaxCargoStorage()
	{
		// With no facilities in state 3 or 4 the sum stays zero, so the loop reruns on every call.
		if (CargoFacility.TOTAL_STORAGE <= 0)
		{
			CargoFacility.TOTAL_STORAGE = 0;
			
			ArrayList<StaticUnit> units = GameState.getUnits();
			for (StaticUnit unit : units)
			{
				// Only states 3 and 4 count, so a facility under upgrade keeps its capacity while
				// one under construction adds none.
				if ((unit instanceof CargoFacility) && (unit.getState() == 3 || unit.getState() == 4))
				{
					CargoFacility.TOTAL_STORAGE += ((CargoFacility)unit).getStorage();
				}
			}
			
			// Example: facilities at upgrade levels 0 and 2 give 200 + 300 = 500; at player level
			// 5 the result is 500 + 250 + getMaxResCount().
			return (CargoFacility.TOTAL_STORAGE + (GameState.getLevel() * UPGRADE_STORAGE) + GameState.getMaxResCount());
		}
		else
		{
			return (CargoFacility.TOTAL_STORAGE + (GameState.getLevel() * UPGRADE_STORAGE) + GameState.getMaxResCount());
		}
	}
	/**
	 * getStorage will return the storage capacity of a SINGLE Cargo Facility.
	 * The return  value is calculated based on object's level.
	 * 
	 */
	public int getStorage()
	{
		// Example: level 0 gives 200; the top level 10 gives 200 + 10 * 50 = 700.
		return (STORAGE + (getCurrentUpgradeLevel() * UPGRADE_STORAGE));
	}
	@Override
	public void setState(int state)
	{
		// The cache is cleared only when the state really changes, because the totals depend on
		// which facilities are in state 3 or 4.
		int prevState = getState();
		super.setState(state);
		
		// If state was changed => recalculate cargo storage capacity
		if (prevState != getState())
			CargoFacility.recalculateTotalCargoStorage();
	}
	
	@Override
	public int getUpgradeMaxLevel()
	{
		return MAX_UPGRADELEVEL;
	}
	@Override
	public long getUpgradeCostCash()
	{
		return 0;
	}
	@Override
	public long getUpgradeCostGold()
	{
		return 0;
	}
	@Override
	public long getUpgradeCostDiamonds()
	{
		return UPGRADECOST_DIAMONDS;
	}	
	@Override
	public Alert getProfitTimer()
	{
		return profitTimer;
	}
	@Override
	public void setProfitTimer(Alert timer) {
		profitTimer = timer;
	}
	public long getProfitTime()
	{
		return PROFIT_TIME;
	}
	@Override
	public boolean mayUpgrade()
	{
		return (getState() == 3 && getCurrentUpgradeLevel() < getUpgradeMaxLevel());
	}
	@Override
	public boolean mayDemolish()
	{
		return true;
	}
	
	/**
	 * How much cargo can be collected from this cargoFacility?
	 * @return
	 */
	public int getCargoToCollect()
	{
		return cargoToCollect;
	}
	
	/**
	 * Returns profitTimer's timestamp
	 * @return
	 */
	public Long getProfitExpirationTimeStamp()
	{
		// There is no timestamp under construction (2) or upgrade (4), matching update(), which
		// drops the timer in those states.
		if (profitTimer != null && getState() != 2 && getState() != 4)
			return profitTimer.getExpirationTimeStamp();
		else
			return null;
	}
	/**
	 * Sets profitTimers timestamp
	 * @param yyyymmddhhmmss
	 */
	public void setProfitTimeStamp(Long yyyymmddhhmmss)
	{
		// A null timestamp leaves the current timer untouched.
		if (yyyymmddhhmmss != null)
			profitTimer =  new Alert(yyyymmddhhmmss);
	}
	
	/**
	 * Is the cargo (profit) icon visible (which signals that player can collect cargo?)
	 * @return
	 */
	private boolean isProfitIconVisible()
	{
		try
		{
			// The icon's image path doubles as the "cargo ready" flag; any failure while reading
			// it counts as not visible.
			return (icon != null && icon.isVisible() && icon.getImagePath() != null && icon.getImagePath().equalsIgnoreCase("images/icon_cargo.png"));
		}
		catch (Exception e)
		{
			return false;
		}
	}

	@Override
	public boolean click()
	{
		// Collection is tried only for a finished facility outside destroy and relocate modes; any
		// other case, or a failed collection, falls back to the base click.
		if (getState() == 3 && IsometricGame.getMode() != IsometricGame.Mode.DESTROY && IsometricGame.getMode() != IsometricGame.Mode.RELOCATE)
		{
			if (isProfitIconVisible())
			{
				if (collectProfit())
				{
					return true;
				}
				else
				{
					return super.click();
				}
			}
			else
			{
				return super.click();
			}	
		}
		else
			return super.click();
	}
	
	/**
	 * Here we can collect cargo.
	 * @return
	 */
	public boolean collectProfit()
	{
		boolean result = true;
		
		// Can we collect profit?
		if (cargoToCollect > 0 && getState() == 3)
		{
			final float hit = GameState.getHitNum();
			// The hit factor scales the amount credited, and the cast truncates: 125 * 1.5 = 187.5
			// becomes 187. The HUD text and the label still show the unscaled field value.
			final int cargoToCollect =  (int) (this.cargoToCollect * hit); 
			final long collectedAmount = GameState.addCargo(cargoToCollect);
			
			HUD.addResInfo("\u81ea\u52a8\u6536\u83b7\u4e86" + this.cargoToCollect + "\u8d27\u7269", hit, 1);
			
			// If addCargo adds nothing, the cargo and the timer are kept so the amount can be
			// collected later. The method still returns true in that case.
			if (collectedAmount > 0)
			{
				ArrayList<ProfitLabel> labels = new ArrayList<ProfitLabel>();
				// The label is built before the field is zeroed so that it carries the collected
				// amount.
				labels.add( new ProfitLabel(Image.fromCache("images/icon_cargo.png"), this.cargoToCollect, hit));
				
				// The timer is reset only here, so a new period starts at collection and
				// uncollected cargo never exceeds one period's amount.
				this.cargoToCollect = 0;
				
				// Set new expiration time for timer
				this.profitTimer = Alert.setRelativeExpirationSeconds(PROFIT_TIME);
				
				if (labels.size() > 0)
				{
					createLabels(labels);
					animateProfitLabels();
				}
				
				icon.setImagePath("images/icon_transparent.png");
				Sfx.collect();
				
				// Save info
				saveToDb();
			}
		}
		else
		{
			result = false;
		}
		
		return result;
	}
	public String timeUntilProfit()
	{
		long seconds = 0;
		// Without a timer the full period is shown: 1200 seconds, i.e. 20 minutes.
		if (profitTimer == null)
		{
			seconds = PROFIT_TIME;
		}
		else
		{
			seconds = profitTimer.getTimeLeftSeconds();
		}
		return (F.timeFormat(seconds));
	}
	/**
	 * getConstructionDetails returns null as there is no need for special area
	 * where this object can be built.
	 * return null
	 */
	public static String getConstructionDetails()
	{
		return null;
	}
	
	public boolean startUpgrade()
	{
		boolean result = false;
		
		if (getState() == 3 && mayUpgrade())
		{
			long seconds = getUpgradeTime();
			this.upgradeTimer = Alert.setRelativeExpirationSeconds(seconds);
			// The state change goes through setState, which clears the storage cache.
			setState(4);
			
			// Reduce player's diamonds and activate icon
			GameState.substractDiamonds(getUpgradeCostDiamonds());
			activateUpdateIcon();
			
			// Play sound
			Sfx.construction();
			
			result = true;
		}
		else
		{
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Returns object's summary as a string.
	 * Object's number of fields depends on object's state and different cases
	 * (demolishing objects, upgrading objects, etc.).
	 */
	public String getSummary()
	{
		String result;
		
		// Construction
		if (getState() == 2)
		{
			result = GameActivity.instance.getResources().getString(R.string.construction_time_left ,
                                  F.timeFormat(getConstructionTimeLeftSeconds()));
		} else
		// Upgrading
		if (getState() == 4)
		{
			// Shows the level being upgraded to, hence the +1.
			result = GameActivity.instance.getResources().getString(R.string.upgrading_to_level ,
                    (getCurrentUpgradeLevel()+1) )+ "\n\n" + GameActivity.instance.getResources().getString(R.string.upgrade_time_left , F.timeFormat(getUpgradeTimeLeftSeconds()));
		} else
		// Demolishing
		if (getState() == 5)
		{
			result = GameActivity.instance.getResources().getString(R.string.destroy_time_left ,	F.timeFormat(getDemolishTimeLeftSeconds()));
		} else
		if (checkForRoad() && !hasRoad())
		{
			result = GameActivity.instance.getResources().getString(R.string.building_needs_road);
		} else
		// Otherwise
		{
			// Storage is FULL
			if (isStorageFull())
			{
				if (getCurrentUpgradeLevel() < getUpgradeMaxLevel())
				{
					result = GameActivity.instance.getResources().getString(R.string.cargofacility_inactive_can_upgrade, getStorage(), CargoFacility.getMaxCargoStorage());
				}
				else
				{
					result = GameActivity.instance.getResources().getString(R.string.cargofacility_inactive_cannot_upgrade, getStorage(), CargoFacility.getMaxCargoStorage());
				}
			}
			// Storage is NOT full
			else
			{
				result = GameActivity.instance.getResources().getString(R.string.cargofacility_active, PROFIT_CARGO, timeUntilProfit(), getStorage(), CargoFacility.getMaxCargoStorage());
			}
			
			// Add upgrade info (if object can be upgraded)
			if (getCurrentUpgradeLevel() < getUpgradeMaxLevel())
			{
				String costs = "";
				
				// A cash cost takes precedence over a diamond cost. Cash is always 0 here, so the
				// diamond cost is shown.
				if (getUpgradeCostCash() > 0)
				{
					costs = F.numberFormat(getUpgradeCostCash(), false) + " " + GameActivity.instance.getResources().getString(R.string.cash);
				}
				else if (getUpgradeCostDiamonds() > 0)
				{
					costs = F.numberFormat(getUpgradeCostDiamonds(), false) + " " + GameActivity.instance.getResources().getString(R.string.diamonds);	
				}
				
				result += "\n" + GameActivity.instance.getResources().getString(R.string.cargofacility_upgrade, UPGRADE_STORAGE, costs);				
			}	
		}

		return result;
	}
	
	/**
	 * Are profits collectable at the moment?
	 * @return
	 */
	public boolean isProfitCollectable()
	{
		// Needs both an expired timer and free storage; while storage is full the icon stays
		// hidden.
		return (profitTimer != null && profitTimer.getTimeLeftSeconds() <= 0 && !CargoFacility.isStorageFull());
	}
	
	public void update(boolean forceUpdate)
	{
		// Background loading must be completed (unless forced)
		if (Game.isLoadingCompleted() || forceUpdate)
		{
			// Timers
			if (getState() == 3 && profitTimer == null)
			{
				// A finished facility without a timer starts a fresh period and is saved.
				profitTimer = Alert.setRelativeExpirationSeconds(PROFIT_TIME);
					
				// Save info
				saveToDb();								
			}
			else if (getState() == 4 || getState() == 2)
			{
				// Construction and upgrade drop the timer so that a new period starts afterwards.
				// The one-time save below runs once a timer exists; after that saveToDB stays
				// false.
				profitTimer = null;
			}	
				
			// Have we ever saved this object?
			if (saveToDB && profitTimer != null)
			{
				// Save info
				saveToDb();
        		
				// Never try to update again
				saveToDB = false;
			}
			// Default update
			super.update(forceUpdate);
			
			// Show or hide the profit icon
			if (getState() == 3 && !isMarkedForDemolishing() && !(checkForRoad() && !hasRoad()))
			{				
				// This is reached only when the facility is finished, not marked for demolition
				// and not missing a needed road; otherwise the icon is left as it is.
				if (this.isProfitCollectable())
				{	
					// Calculate cargo
					if (cargoToCollect == 0)
					{
						// Set only when zero, so repeated updates after expiry do not add up. The
						// amount is always PROFIT_CARGO, whatever the upgrade level.
						cargoToCollect = PROFIT_CARGO;
					}
					
					// Calculate profitTimer
					if (this.profitTimer == null)
					{
						this.profitTimer = Alert.setRelativeExpirationSeconds(PROFIT_TIME); 
					}
					
					// Are cargo profits still available
					if (cargoToCollect > 0)
					{
						// Make icon visible
						icon.setImagePath("images/icon_cargo.png");						
					}
					else if ((profitTimer == null || profitTimer.getTimeLeftSeconds() >= 0) && isProfitIconVisible())
					{			
						// Hide icon
						icon.setImagePath("images/icon_transparent.png");							
					}					
				}
				else
				{
					// Hide icon
					icon.setImagePath("images/icon_transparent.png");
				}
			}	
		}
	}
	
	/**
	 * Get (collect) object's properties (to be stored into database).
	 */
	public HashMap<String, String> getObjectProperties()
	{
		HashMap<String, String> result = super.getObjectProperties();
		

		// String concatenation stores the text "null" when there is no timestamp.
		result.put("profitTimeStamp", "" + this.getProfitExpirationTimeStamp());
		
		return result;
	}
	
}
