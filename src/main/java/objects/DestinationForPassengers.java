/*
 * Models a passenger flight destination whose fixed attributes come from object definitions and
 * whose progress comes from game-state properties named after its key. Definition values and medal
 * flags are read on first use and then reused by the instance. completed() counts a flight, awards
 * any medal whose threshold is reached, and passes the new count to DestinationReward.
 * getListOfNames() caches the sorted key list for the active variant, and checkMedals() rebuilds
 * every medal flag and total from the stored counts.
 */
package objects;

import android.graphics.Bitmap;

import common.F;

import definitions.DestinationReward;
import definitions.ObjectDefinition;

import engine.GameActivity;

import game.Game;
import game.GameState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import managers.ResourceManager;
import managers.RewardManager;

import vehicles.Airplane;

public class DestinationForPassengers extends Destination
{
	/**
	 * Thresholds accumulate: 15 completed flights meet both the bronze and the silver threshold.
	 */
	public static final int BRONZE_MEDAL_FLIGHTS = 5;
	public static final int SILVER_MEDAL_FLIGHTS = 15;
	public static final int GOLD_MEDAL_FLIGHTS = 30;
	
	public static final int BRONZE_MEDAL_REWARD_XP = 200;
	public static final int SILVER_MEDAL_REWARD_XP = 500;
	public static final int GOLD_MEDAL_REWARD_XP = 1000;
	
	/**
	 * Null means not yet read; the getters fill these once and never reload them.
	 */
	private String country;
	private Integer unlockLevel;
	private Integer passengers;
	private Integer bronzeMedals, silverMedals, goldMedals;
	
	public DestinationForPassengers(String key)
	{
		super(key);
	}
	
	public String getCountry()
	{
		if (country == null) country = ObjectDefinition.getProperty(getKey(), "country");
		return country;
	}
	
	public Bitmap getBitmap()
	{
		return ResourceManager.getBitmapUnscaled(getBitmapLocation());
	}
	
	public String getBitmapLocation()
	{
		// In the Asia variant the "asia_" prefix is removed, so key "asia_city" loads
		// "images/destinations/city.png".
		String location = "images/destinations/" + getKey() + ".png";
		if (Game.ASIA_VARIANT) location = location.replace("asia_", "");
		return location;
	}

	public Bitmap getSmallBitmap()
	{
		return ResourceManager.getBitmapUnscaled(getSmallBitmapLocation());
	}
	
	public String getSmallBitmapLocation()
	{
		String location = "images/destinations/small/" + getKey() + ".png";
		if (Game.ASIA_VARIANT) location = location.replace("asia_", "");
		return location;
	}

	public int getUnlockLevel()
	{
		if (unlockLevel == null) unlockLevel = F.toInt(ObjectDefinition.getProperty(getKey(), "unlockLevel"), 0);
		return unlockLevel;
	}
	
	public int getPassengers()
	{
		if (passengers == null) passengers = F.toInt(ObjectDefinition.getProperty(getKey(), "passengers"), 0);
		return passengers;
	}
	
	public boolean hasBronzeMedal()
	{
		if (bronzeMedals == null)
			bronzeMedals = F.toInt(GameActivity.dcm.getGameStateProperty(getKey() + "_bronze"), 0);
		return bronzeMedals > 0;
	}
	
	public boolean hasSilverMedal()
	{
		if (silverMedals == null)
			silverMedals = F.toInt(GameActivity.dcm.getGameStateProperty(getKey() + "_silver"), 0);
		return silverMedals > 0;
	}
	
	public boolean hasGoldMedal()
	{
		if (goldMedals == null)
			goldMedals = F.toInt(GameActivity.dcm.getGameStateProperty(getKey() + "_gold"), 0);
		return goldMedals > 0;
	}
	
	/**
	 * Negative unlock levels are VIP gates: -1 and -2 need VIP state 2 or more, and -3 needs 1 or
	 * more. Any other value is compared with the player level, so unlock level 5 is locked for a
	 * level-4 player.
	 */
	public boolean isUnlocked()
	{
		boolean unlocked = true;
		if (getUnlockLevel() == -1)
		{
			if (GameState.getVipState() < 2) unlocked = false;
		}
		else
		if (getUnlockLevel() == -2)
		{
			if (GameState.getVipState() < 2) unlocked = false;
		}
		else
		if (getUnlockLevel() == -3)
		{
			if (GameState.getVipState() < 1) unlocked = false;
		}
		else
		{
			if (GameState.getLevel() < getUnlockLevel()) unlocked = false;
		}
		return unlocked;
	}
	
	public boolean enoughPassengersAvailable()
	{
		return GameState.getPassengers() >= getPassengers();
	}
	
	public long passengersNeeded()
	{
		return getPassengers() > GameState.getPassengers() ? getPassengers() - GameState.getPassengers() : 0;
	}
	
	@Override
	public boolean airplaneIsBigEnough(Airplane ap)
	{
		return (ap.getPassengersCapacity() >= getPassengers());
	}
	
	@Override
	public boolean airplaneIsBigEnough(String airplaneKey)
	{
		int passengerCapacity = F.toInt(ObjectDefinition.getProperty(airplaneKey, "passengers"), 0);
		return (passengerCapacity >= getPassengers());
	}
	
	public int getAmountCompleted()
	{
		return F.toInt(GameActivity.dcm.getGameStateProperty(getKey() + "_completed"), 0);
	}
	
	/**
	 * Targets the lowest medal not yet held. With bronze held and 7 flights done, silver needs
	 * max(1, 15 - 7) = 8. The floor of 1 keeps the result positive when the flags lag the counter,
	 * and 0 means all medals are held.
	 */
	public int getFlightsNeededForNextMedal()
	{
		int completed = getAmountCompleted();
		if (!hasBronzeMedal())
		{
			return Math.max(1, DestinationForPassengers.BRONZE_MEDAL_FLIGHTS - completed);
		}
		else
		if (!hasSilverMedal())
		{
			return Math.max(1, DestinationForPassengers.SILVER_MEDAL_FLIGHTS - completed);
		}
		else
		if (!hasGoldMedal())
		{
			return Math.max(1, DestinationForPassengers.GOLD_MEDAL_FLIGHTS - completed);
		}
		else
		{
			return 0;
		}
	}
	
	@Override
	public void completed()
	{
		String propName = getKey() + "_completed";
		int completed = F.toInt(GameActivity.dcm.getGameStateProperty(propName), 0);
		// The counter is saved before the medal checks, so thresholds see the count that includes
		// this flight.
		completed++;
		GameActivity.dcm.setGameStateProperty(propName, completed);
		if (completed >= BRONZE_MEDAL_FLIGHTS)
		{
			// hasBronzeMedal() also loads the cached field, so the increment below never unboxes a
			// null. Each tier is checked separately, so one call can award several medals.
			if (!hasBronzeMedal())
			{
				RewardManager.addBronzeMedal(this);
				bronzeMedals++;
			}
		}
		if (completed >= SILVER_MEDAL_FLIGHTS)
		{
			if (!hasSilverMedal())
			{
				RewardManager.addSilverMedal(this);
				silverMedals++;
			}
		}
		if (completed >= GOLD_MEDAL_FLIGHTS)
		{
			if (!hasGoldMedal())
			{
				RewardManager.addGoldMedal(this);
				goldMedals++;
			}
		}

		DestinationReward.update(this, completed);
	}
	
	private static ArrayList<String> list;
	/**
	 * Takes definitions that have "flightTimeSeconds", keeps those whose "asia_" prefix matches
	 * the variant, and sorts them by unlockLevel and then by flight time. VIP gates are negative,
	 * so they sort first. An empty cache is rebuilt on every call.
	 */
	public static ArrayList<String> getListOfNames()
	{
		if (list == null || list.size() == 0)
		{
			Comparator<String> comparator = new Comparator<String>()
			{
				@Override
				public int compare(String key1, String key2)
				{
					int unlockLevel1 = F.toInt(ObjectDefinition.getProperty(key1, "unlockLevel"), 0);
					int unlockLevel2 = F.toInt(ObjectDefinition.getProperty(key2, "unlockLevel"), 0);
					int timeInFlight1 = F.toInt(ObjectDefinition.getProperty(key1, "flightTimeSeconds"), 0);
					int timeInFlight2 = F.toInt(ObjectDefinition.getProperty(key2, "flightTimeSeconds"), 0);
				    if (unlockLevel1 > unlockLevel2) return 1;
				    if (unlockLevel1 < unlockLevel2) return -1;
				    if (timeInFlight1 > timeInFlight2) return 1;
				    if (timeInFlight1 < timeInFlight2) return -1;
				    return 0;
				}
			};
			
			ArrayList<String> keys = ObjectDefinition.getKeysWithPropertyName("flightTimeSeconds");
			
			ArrayList<String> keysToRemove = new ArrayList<String>();
			for (String key : keys)
			{
				if (Game.ASIA_VARIANT)
				{
					if (!key.startsWith("asia_")) keysToRemove.add(key);
				}
				
				if (!Game.ASIA_VARIANT)
				{
					if (key.startsWith("asia_")) keysToRemove.add(key);
				}
			}
			keys.removeAll(keysToRemove);
			
			Collections.sort(keys, comparator);
			
			list = new ArrayList<String>();
			list.addAll(keys);
			
			keys.clear();
		}
		
		// Rebuild the cached list if it holds keys of the other game variant
		boolean isListCorrect = true;
		// If the variant flag changed after caching, any key of the other variant discards the
		// cache and the recursive call rebuilds it.
		for (String key : list)
		{
			if (Game.ASIA_VARIANT)
			{
				if (!key.startsWith("asia_")) isListCorrect = false;
			}
			if (!Game.ASIA_VARIANT)
			{
				if (key.startsWith("asia_")) isListCorrect = false;
			}
		}
		if (!isListCorrect)
		{
			F.debug("!isListCorrect");
			list.clear();
			list = null;
			return getListOfNames();
		}
		
		return list;
	}
	
	/**
	 * Writes 1 or 0 for each tier from the completion count alone, ignoring earlier values; 20
	 * flights give bronze and silver but not gold. Fresh instances keep cached flags out of the
	 * result.
	 */
	public static void checkMedals()
	{
		int bronze = 0, silver = 0, gold = 0;
		ArrayList<String> list = getListOfNames();
		for (String key : list)
		{
			DestinationForPassengers dest = new DestinationForPassengers(key);
			int completed = dest.getAmountCompleted();
			if (completed >= DestinationForPassengers.BRONZE_MEDAL_FLIGHTS)
			{
				GameActivity.dcm.setGameStateProperty(key + "_bronze", 1);
				bronze++;
			}
			else
			{
				GameActivity.dcm.setGameStateProperty(key + "_bronze", 0);
			}
			
			if (completed >= DestinationForPassengers.SILVER_MEDAL_FLIGHTS)
			{
				GameActivity.dcm.setGameStateProperty(key + "_silver", 1);
				silver++;
			}
			else
			{
				GameActivity.dcm.setGameStateProperty(key + "_silver", 0);
			}
			
			if (completed >= DestinationForPassengers.GOLD_MEDAL_FLIGHTS)
			{
				GameActivity.dcm.setGameStateProperty(key + "_gold", 1);
				gold++;
			}
			else
			{
				GameActivity.dcm.setGameStateProperty(key + "_gold", 0);
			}
		}
		
		GameActivity.dcm.setGameStateProperty("bronzeMedals", bronze);
		GameActivity.dcm.setGameStateProperty("silverMedals", silver);
		GameActivity.dcm.setGameStateProperty("goldMedals", gold);
	}
	
}
