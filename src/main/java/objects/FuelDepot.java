/*
 * Runs a fuel-producing building on a repeating timer and computes the global fuel cap. update()
 * starts the timer in state 3 and drops it in states 2 and 4. When the timer has expired and
 * stored fuel is below getMaxFuel(), update() sets fuelToCollect and shows the fuel icon. A click
 * on that icon calls collectProfit(), which adds the fuel, restarts the timer and saves. The cap
 * is cached in static TOTAL_STORAGE, which setState() clears on every state change.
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

public class FuelDepot extends GridObject
{
	public static final String KEY = "fueldepot";
	public static final int STORAGE = 200;
	/**
	 * Shared by all depots; 0 means rebuild on the next getMaxFuel() call.
	 */
	public static int TOTAL_STORAGE = 0;
	
	private long profitTime = 60;
	private int profitFuel = 20;
	/**
	 * Stays set until a collection actually adds fuel.
	 */
	private int fuelToCollect = 0;
	protected Alert profitTimer;
	private boolean saveToDB = true;
	
	public FuelDepot(Integer id, String key, int state)
	{
		super(id, key, state);
	}
	
	public static void recalculateTotalFuelStorage()
	{
		TOTAL_STORAGE = 0;
	}
	
	public static int getMaxFuel()
	{
		if (TOTAL_STORAGE <= 0)
		{
			// Adds 200 for each active or upgrading depot and the storage of each silo in state 3
			// or 4. Two depots at level 10 give 400 + 500 + getMaxResCount(). A sum of 0 is never
			// kept, so without storage buildings the sum is rebuilt on every call.
			TOTAL_STORAGE = GameState.countActiveOrUpgradingFacilities(KEY) * STORAGE;
			ArrayList<StaticUnit> objects = GameState.getUnits();
			for (StaticUnit u : objects)
			{
				if (u instanceof FuelSilo && (u.getState() == 3 || u.getState() == 4)) TOTAL_STORAGE += ((FuelSilo)u).getStorage();
			}
			
			// Every level N gets the max fuel storage increased by N*50 units
			return TOTAL_STORAGE + (GameState.getLevel() * 50) + GameState.getMaxResCount();
		}
		else
		{
			return TOTAL_STORAGE + (GameState.getLevel() * 50) + GameState.getMaxResCount();		
		}
	}
	
	@Override
	public void setState(int state)
	{
		int prevState = getState();
		super.setState(state);
		// Whether a depot counts toward storage depends on its state, so a real state change
		// invalidates the shared cap.
		if (prevState != getState()) recalculateTotalFuelStorage();
	}
	
	@Override
	public int getUpgradeMaxLevel()
	{
		return 56;
	}

	@Override
	public long getUpgradeCostCash()
	{
		// Levels 0 to 3 have fixed prices. From level 4 the price is (level - 1) * 50,000: 150,000
		// at level 4, capped at 500,000 from level 11. At the maximum level the price is 0.
		return getCurrentUpgradeLevel() >= getUpgradeMaxLevel() ? 0 : 
				getCurrentUpgradeLevel() == 0 ? 25000 :
				getCurrentUpgradeLevel() == 1 ? 50000 :
				getCurrentUpgradeLevel() == 2 ? 75000 :
				getCurrentUpgradeLevel() == 3 ? 100000 :
				Math.min((getCurrentUpgradeLevel() - 1) * 50000, 500000);
	}
	
	public int getCurrentProfit()
	{
		// Base 20 plus 5 per level, so level 3 yields 35 per cycle.
		return profitFuel + (getCurrentUpgradeLevel() * getUpgradeProfit());
	}
	
	public int getUpgradeProfit()
	{
		return 5;
	}
	
	@Override
	public long getUpgradeTime()
	{
		// 600 per next level, capped at 3600: level 0 takes 600 and level 5 or above takes 3600.
		return getCurrentUpgradeLevel() >= getUpgradeMaxLevel() ? 0 : Math.min(3600, ((getCurrentUpgradeLevel() + 1) * 600));
	}
	
	public static int getAmountBuilt()
	{
		return GameState.countFacilities(FuelDepot.KEY);
	}

	@Override
	public long getConstructionTime()
	{
		// Based on how many depots already exist: 60, 600 and 1800 for the first three, then count
		// * 3600, so 10800 with three built.
		return
			getAmountBuilt() == 0 ? 60 :
			getAmountBuilt() == 1 ? 600 :
			getAmountBuilt() == 2 ? 1800 :
			getAmountBuilt() * 60 * 60;
	}

	@Override
	public Alert getProfitTimer()
	{
		return profitTimer;
	}
	@Override
	public void setProfitTimer(Alert timer)
	{
		profitTimer = timer;
	}

	@Override
	public long getProfitTime()
	{
		return profitTime;
	}
	
	public int getfuelToCollect()
	{
		return fuelToCollect;
	}
	
	public Long getProfitExpirationTimeStamp()
	{
		// Returns null during states 2 and 4. getObjectProperties then stores the text "null".
		return profitTimer == null || getState() == 4 || getState() == 2 ? null : profitTimer.getExpirationTimeStamp();
	}

	public void setProfitTimeStamp(Long yyyymmddhhmmss)
	{
		// A null stamp leaves the current timer in place.
		if (yyyymmddhhmmss != null) profitTimer = new Alert(yyyymmddhhmmss);
	}

	private boolean isProfitIconVisible()
	{
		boolean visible = false;
		try
		{
			// The icon's image path marks a pending collection. Any exception counts as not
			// visible.
			if (icon != null && icon.isVisible() && icon.getImagePath() != null && icon.getImagePath().equalsIgnoreCase("images/icon_fuel.png")) visible = true;
		}
		catch (Exception e)
		{}
		return visible;
	}

	@Override
	public boolean click()
	{
		// Other clicks, and clicks with nothing to collect, fall through to the default handler.
		if (getState() == 3 && IsometricGame.getMode() != IsometricGame.Mode.DESTROY && IsometricGame.getMode() != IsometricGame.Mode.RELOCATE)
		{
			if (isProfitIconVisible())
			{
				if (collectProfit()) return true;
			}
		}
		
		return super.click();
	}

	public boolean collectProfit()
	{
		if (fuelToCollect > 0 && getState() == 3)
		{
			float hit = GameState.getHitNum();
			// Scaled by the hit factor and truncated: 35 pending at 1.5 adds 52.
			int fuelToCollectHit = (int) (fuelToCollect * hit);
			long fuelCollected = GameState.addFuel(fuelToCollectHit);
			     
			HUD.addResInfo("自动收获了" + fuelToCollect + "汽油", hit, 4);
					 System.out.println("FuelPump!!!!!!!!!!!!!");
			// The pending amount, timer and icon are reset only when fuel was added. Otherwise the
			// fuel stays pending, yet true is still returned and the click is consumed.
			if (fuelCollected > 0)
			{
				ArrayList<ProfitLabel> profitPairs = new ArrayList<ProfitLabel>();
				profitPairs.add(new ProfitLabel(Image.fromCache("images/icon_fuel.png"), fuelToCollect, hit));
				fuelToCollect = 0;

				profitTimer = Alert.setRelativeExpirationSeconds(profitTime);
				if (profitPairs.size() > 0) { createLabels(profitPairs); animateProfitLabels(); }
				icon.setImagePath("images/icon_transparent.png");
				Sfx.collect();
				RewardManager.fuelCollected();
				saveToDb();
			}
			return true;
		}
		return false;
	}
	
	public String timeUntilProfit()
	{
		return F.timeFormat(profitTimer == null ? profitTime : profitTimer.getTimeLeftSeconds());
	}
	
	@Override
	public String getSummary()
	{
		String summary;
		if (getState() == 2)
		{
			summary = GameActivity.instance.getResources().getString(R.string.construction_time_left, F.timeFormat(getConstructionTimeLeftSeconds()));
		}
		else
		if (getState() == 4)
		{
			summary = GameActivity.instance.getResources().getString(R.string.upgrading_to_level, (getCurrentUpgradeLevel() + 1)) + "\n\n" +
						GameActivity.instance.getResources().getString(R.string.upgrade_time_left, F.timeFormat(getUpgradeTimeLeftSeconds()));
		}
		else
		if (getState() == 5)
		{
			summary = GameActivity.instance.getResources().getString(R.string.destroy_time_left, F.timeFormat(getDemolishTimeLeftSeconds()));
		}
		else
		if (checkForRoad() && !hasRoad())
		{
			summary = GameActivity.instance.getResources().getString(R.string.building_needs_road);
		}
		else
		{
			// At the cap the summary reports full storage instead of a countdown, matching
			// isProfitCollectable().
			if (GameState.getAmountFuel() >= getMaxFuel())
			{
				summary = GameActivity.instance.getResources().getString(R.string.profit) + ": " + getCurrentProfit() + " " + GameActivity.instance.getResources().getString(R.string.fuel) + "\n\n" +
					GameActivity.instance.getResources().getString(R.string.fuel_storage_is_full) + "!";
			}
			else
			{
				summary = GameActivity.instance.getResources().getString(R.string.profit) + ": " + getCurrentProfit() + " " + GameActivity.instance.getResources().getString(R.string.fuel) + "\n" +
					GameActivity.instance.getResources().getString(R.string.time_until_profit, timeUntilProfit());
			}
			
			if (getCurrentUpgradeLevel() < getUpgradeMaxLevel())
			{
				summary += "\n" + GameActivity.instance.getResources().getString(R.string.fueldepot_upgrade_option, getUpgradeProfit(), F.numberFormat(getUpgradeCostCash(), false) + " " + GameActivity.instance.getResources().getString(R.string.cash)) + "\n";
			}	
			
			summary += "\n" + GameActivity.instance.getResources().getString(R.string.fuel_storage) + ": " + FuelDepot.STORAGE + "\n" +
				GameActivity.instance.getResources().getString(R.string.total_fuel_storage) + ": " + getMaxFuel() + "\n";
		}
		
		return summary;
	}
	
	public boolean isProfitCollectable()
	{
		return (profitTimer != null && profitTimer.getTimeLeftSeconds() <= 0 && GameState.getAmountFuel() < getMaxFuel());
	}
	
	@Override
	public boolean	mayDemolish() { return true; }

	@Override
	public void update(boolean ignoreGameLoading)
	{
		if (Game.isLoadingCompleted() || ignoreGameLoading)
		{
			// Runs before super.update(), so a newly active depot starts its first cycle and is
			// saved at once. Production pauses in states 2 and 4.
			if (getState() == 3 && profitTimer == null)
			{
				profitTimer = Alert.setRelativeExpirationSeconds(profitTime);
				saveToDb();
			}
			else
			if (getState() == 4 || getState() == 2)
			{
				profitTimer = null;
			}
			if (saveToDB == true && profitTimer != null)
			{
				saveToDb();
				saveToDB = false;
			}
			super.update(ignoreGameLoading);
			// Production needs state 3, no pending demolition, and a road where one is required.
			// Otherwise the icon is cleared.
			if (getState() == 3 && !isMarkedForDemolishing() && (!checkForRoad() || hasRoad()))
			{
				if (isProfitCollectable())
				{
					// A pending batch keeps its amount even if the profit rises before collection.
					if (fuelToCollect == 0) fuelToCollect = getCurrentProfit();
					if (profitTimer == null) profitTimer = Alert.setRelativeExpirationSeconds(profitTime);

					if (fuelToCollect > 0)
					{
						icon.setImagePath("images/icon_fuel.png");
					}
					else
					if (profitTimer == null || profitTimer.getTimeLeftSeconds() >= 0)
					{
						if (isProfitIconVisible()) icon.setImagePath("images/icon_transparent.png");
					}
				}
				else
				{
					icon.setImagePath("images/icon_transparent.png");
				}
			}
		}
	}

	public static String getConstructionDetails()
	{
		return null;
	}
	
	@Override
	public HashMap<String, String> getObjectProperties()
	{
		HashMap<String, String> props = super.getObjectProperties();
		// The expiry is stored as text among the inherited properties.
		props.put("profitTimeStamp", getProfitExpirationTimeStamp() + "");
		return props;
	}

}
