/*
 * Models the terminal building: it summarizes its state, sets its upgrade prices and durations,
 * and tracks its passenger capacity. Capacity comes from the "passengers" property of the
 * current-level and next-level object definitions. It is kept in static fields shared by every
 * Terminal and refreshed on construction and on any real level change. A static instance allows
 * lookup without a reference; it is set by the constructor or found lazily by scanning the game's
 * units. Level changes are reported to RewardManager and, once loading is complete, refresh the
 * HUD.
 */
package objects;

import com.soldarix.ciabasis.R;

import common.F;

import definitions.ObjectDefinition;

import engine.GameActivity;

import game.Game;
import game.GameState;

import java.util.ArrayList;
import java.util.Iterator;

import managers.RewardManager;

public class Terminal extends GridObject {
	/* constant identifier class */ public static final String KEY = "terminal";

	/* instance: Set on construction for fast lookup */
	private static Terminal instance;
	/**
	 * Static, so whichever Terminal was constructed or upgraded last decides these values for all
	 * callers; a missing property reads as 0.
	 */
	private static int upgradePassengers;
	private static int maxPassengers;



	/* Constructor */
	public Terminal(Integer id, String key, int state)
	{
		super(id, key, state);

		maxPassengers = F.toInt(ObjectDefinition.getProperty(getKeyWithCurrentLevel(), "passengers"), 0);
		upgradePassengers = F.toInt(ObjectDefinition.getProperty(getKeyWithNextLevel(), "passengers"), 0);
		
		// The most recently constructed Terminal becomes the shared lookup instance.
		instance = this;
	}
	
	/* Get max passengers by given level */
	public static int getMaxPassengers() {
		if ( instance == null )
			instance = Terminal.get();
		
		// Example: a base of 100 at game level 3 with a max res count of 20 gives 100 + 150 + 20 =
		// 270.
		return maxPassengers + GameState.getLevel() * 50 + GameState.getMaxResCount();
	}
	
	
	/* Overview */
	
	/* Detail this object to some extent */
	@Override
	public String getSummary() { 
	
		String summary = "";
		
		// States 2, 4 and 5 take precedence; the road warning and passenger details appear only
		// outside them.
		if ( getState() == 2 ) // constructing
		{
			summary = GameActivity.instance.getResources().getString(R.string.construction_time_left, F.timeFormat(getConstructionTimeLeftSeconds()));
		}
		else if ( getState() == 4 ) // upgrading
		{
			summary = (GameActivity.instance.getResources().getString(R.string.upgrading_to_level, 
					(getCurrentUpgradeLevel()+1))+"\n\n"+
					GameActivity.instance.getResources().getString(R.string.upgrade_time_left, F.timeFormat(getUpgradeTimeLeftSeconds())));
		}
		else if ( getState() == 5 ) // destroying
		{
			summary = GameActivity.instance.getResources().getString(R.string.destroy_time_left, F.timeFormat(getDemolishTimeLeftSeconds()));
		}
		else if ( checkForRoad() && !hasRoad() )
		{
			summary = GameActivity.instance.getResources().getString(R.string.building_needs_road); // alert about road missing
		}
		else
		{
			summary = GameActivity.instance.getResources().getString(
				R.string.terminal_details,
				getMaxPassengers(),
				getCurrentUpgradeLevel(),
				getUpgradeMaxLevel()
			)+"\n";
			
			// Upgrade details are appended only while below level 6, so a fully upgraded terminal
			// shows just its current figures.
			if ( getCurrentUpgradeLevel() < getUpgradeMaxLevel() )
				summary += "\n"+GameActivity.instance.getResources().getString(
						R.string.terminal_upgrade_details,
						(getCurrentUpgradeLevel()+1),
						F.numberFormat(getUpgradeCostCash(), false)+" "+GameActivity.instance.getResources().getString(R.string.cash),
						getUpgradePassengers()
						);
		}
		return summary;
	}

	
	/* Mirror (overwrite to disable mirror) */
	@Override
	public void mirror() {}
	
	
	/* Auto demolish (no auto-demolish) */
	@Override
	public boolean mayDemolish()
	{
		return false;
	}
	
	
	/* Auto upgrade (only when built) */
	@Override
	public boolean mayUpgrade()
	{
		// Only state 3 counts as built here, so constructing, upgrading or demolishing terminals
		// never auto-upgrade.
		return ( getState() == 3 && getCurrentUpgradeLevel() < getUpgradeMaxLevel() );
	}
	
	/* Upgrade level */ 
	
	public int getUpgradeMaxLevel()
	{
		return 6;
	}
	
	public int getUpgradePassengers()
	{
		// At or above the max level there is no next level, so 0 is reported instead of the cached
		// next-level value.
		return getCurrentUpgradeLevel() >= getUpgradeMaxLevel() ? 0 : upgradePassengers;
	} 
	
	public long getUpgradeCostCash()
	{
		// Indexed by the current level; for example, at level 2 the next upgrade costs 115000, and
		// at level 6 or above it costs 0.
		return ( getCurrentUpgradeLevel() >= getUpgradeMaxLevel() ? 0 : (
				getCurrentUpgradeLevel() == 0 ? 15000 : (
					getCurrentUpgradeLevel() == 1 ? 45000 : (
						getCurrentUpgradeLevel() == 2 ? 115000 : (
							getCurrentUpgradeLevel() == 3 ? 275000 : (
								getCurrentUpgradeLevel() == 4 ? 650000 : (
									getCurrentUpgradeLevel() == 5 ? 1750000 :
										3000000
								)
							)
						)
					)
				)
			)
		); 
	}
	
	public long getUpgradeTime()
	{
		// Same indexing as the cost; for example, level 0 gives 2700 and level 5 gives 32400.
		return ( getCurrentUpgradeLevel() >= getUpgradeMaxLevel() ? 0 : (
				getCurrentUpgradeLevel() >= getUpgradeMaxLevel() ? 1800 :
					(getCurrentUpgradeLevel() == 0 ? 2700 : (
						getCurrentUpgradeLevel() == 1 ? 5400 : (
							getCurrentUpgradeLevel() == 2 ? 10800 : (
								getCurrentUpgradeLevel() == 3 ? 18000 : (
									getCurrentUpgradeLevel() == 4 ? 25200 : (
										getCurrentUpgradeLevel() == 5 ? 32400 :
											43200
									)
								)
							)
						)
					)
				)
		)
		);
	} 
	public static String getConstructionDetails()
	{
		return null;
	}

	/* Get/Set upgrade level */
	public void setCurrentUpgradeLevel(int level)
	{
		// Set new level
		int oldLevel = getCurrentUpgradeLevel();
		// The old level is read before this call so that a real change can be detected below.
		super.setCurrentUpgradeLevel(level); // set level

		// Set in RewardManager
		RewardManager.setTerminalUpgradeLevel(level);
		
		// Capacity is reloaded only when the level actually changed, and the HUD is skipped while
		// the game is still loading.
		if ( getCurrentUpgradeLevel() != oldLevel )
		{
			maxPassengers = F.toInt(ObjectDefinition.getProperty(getKeyWithCurrentLevel(), "passengers"), 0);
			upgradePassengers = F.toInt(ObjectDefinition.getProperty(getKeyWithNextLevel(), "passengers"), 0);
		 
			if ( Game.isLoadingCompleted() )
				Game.hud.update(true); 
		}
		 
	}
	
    /* Get terminal */
    public static Terminal get()
    {
    	// The scan keeps the last Terminal in the unit list and returns null if there is none.
    	if ( instance == null )
    	{
    		// Perform a filter on city units, list is quick enough
    		ArrayList<StaticUnit> units = GameState.getUnits();
    		Iterator<StaticUnit> iterator = units.iterator();
    		while ( iterator.hasNext() )
			{
				StaticUnit unit = iterator.next();
				
				if ( unit instanceof Terminal )
					instance = (Terminal) unit;
			}

    		return instance;
    	}
    	
    	return instance;
    }
}
