package objects;

import common.F;

import definitions.ObjectDefinition;

import engine.GameActivity;

import game.GameState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import vehicles.Airplane;

/**
 * This class handles the destinations(x10) where player can fly for cargo.
 * The destinations are defined in a table in getList(), from which an
 * array list of destination objects will be formed.
 */
public class DestinationForCargo extends Destination{
	
	/**
	 * Prefix of every cargo destination key.
	 */	
	private final static String KEY_PREFIX = "CARGO_DESTINATION";
	
	/**
	 * Array list will hold all created destinations.
	 * Sorted after the whole list has been created.
	 */
	private static ArrayList<DestinationForCargo> list;
	
	
	// Cache
	private int cargo;					// How much cargo do we need for flight? 
	private int flightTimeMinutes;		// How much flight time do we need?
	private int fuelCost;				// How much fuel is neede?
	private int profitCash;				// How much money we make per flight
	private int profitXP;				// How much XP we make per flight
	private int diamondsCostToUnlock;	// how much diamonds needed to be spent to unlock this destination
	private boolean unlocked;
	
	public static boolean isValidCargoDestination(String destinationKey)
	{
		// The prefix match is case-sensitive, while get() compares keys ignoring case.
		return (destinationKey != null && destinationKey.startsWith(KEY_PREFIX));
	}
	/**
	 * Return destination with specified key (or NULL if unknown).
	 * 
	 * @param key
	 * @return
	 */
	public static DestinationForCargo get(String key)
	{		
		// We need destination's list
		ArrayList<DestinationForCargo> destinations = getList();
		
		// Go through array list and return with a match
		for (DestinationForCargo destination : destinations)
		{
			// A null key never matches, so get(null) returns null.
			if (destination.getKey().equalsIgnoreCase(key))
			{
				return destination;
			}
		}
		
		// If no match was found, return NULL
		return null;
	}
	
	/**
	 * Creates new destination object based on object's key and parameters.
	 * 
	 * The destination is unlocked if it costs no diamonds to unlock or
	 * if it has been unlocked before (stored in the game state).
	 */
	public DestinationForCargo(String aKey, int aFlightTimeMinutes, int aCargo, int aFuelCost, int aProfitCash, int aProfitXP, int aDiamondsCostToUnlock)
	{
		// Base-class
		super(aKey);
		
		// Set parameters
		cargo = aCargo;
		fuelCost = aFuelCost;
		flightTimeMinutes = aFlightTimeMinutes;
		profitCash = aProfitCash;
		profitXP = aProfitXP;
		diamondsCostToUnlock = aDiamondsCostToUnlock;
		// Read once at construction. Because the list is cached, later changes to the stored flag
		// show up only through unlock().
		unlocked = diamondsCostToUnlock <= 0 || F.toInt(GameActivity.dcm.getGameStateProperty(aKey + "_unlocked"), 0).intValue() == 1;
	}
	
	@Override
	public String getName()
	{
		// The key serves as the name, so isValid only needs a non-blank key.
		return getKey();
	}
	
	@Override
	public int getFlightTimeSeconds()
	{
		// Example: the first destination's 10 minutes become 600 seconds.
		return flightTimeMinutes * 60;
	}
	public int getCargoCost()
	{
		return cargo;	
	}
	@Override
	public int getFuelCost(Airplane plane)
	{
		return (fuelCost + plane.getExtraFuelNeedsPerFlight());
	}
	@Override
	public int getFuelCost(String planeKey)
	{
		return (fuelCost + F.toInt(ObjectDefinition.getProperty(planeKey, "fuel"), 0));
	}
	@Override
	public int getProfitCash()
	{
		return profitCash;
	}
	@Override
	public int getProfitXP()
	{
		return profitXP;
	}
	
	public int getDiamondsCostToUnlock(){
		return diamondsCostToUnlock;
	}
	
	public boolean isUnlocked(){
		return unlocked;
	}
	
	public boolean unlock(){
		GameActivity.dcm.setGameStateProperty(getKey()+"_unlocked", Integer.valueOf(1));
		// The flag is read back, so the result reflects what the game state actually holds.
		unlocked = F.toInt(GameActivity.dcm.getGameStateProperty(getKey()+"_unlocked"), 0).intValue()==1;
		return unlocked;
	}
	@Override
	public boolean airplaneIsBigEnough(Airplane plane)
	{
		return plane.getCargoCapacity() >= cargo;
	}
	@Override
	public boolean airplaneIsBigEnough(String planeKey)
	{	
		// A plane with no "cargo" definition counts as capacity 0 and fits no destination in the
		// table.
		return F.toInt(ObjectDefinition.getProperty(planeKey, "cargo"), 0) >= cargo;
	}
	
	/**
	 * Is there enough cargo available?
	 * @return
	 */
	public boolean enoughCargoAvailable()
	{
		return GameState.getAmountCargo() >= cargo;
	}
	/**
	 * How much cargo is needed?
	 * Note* if zero, the player already has enough cargo.
	 * @return
	 */
	public long cargoNeeded()
	{
		// Example: a cargo of 500 with 320 held gives 180; the result is never negative.
		return (cargo > GameState.getAmountCargo()? cargo - GameState.getAmountCargo() : 0);
	}

	@Override
	public void completed() {}
	
	/**
	 * Sorted destination list.
	 * (Created on first use only).
	 * @return
	 */
	public static ArrayList<DestinationForCargo> getList()
	{
		// Create the destination list if it has not been created yet
		if (list == null || list.size() == 0)
		{
			// The list is rebuilt when it is null or empty; the shared list is assigned only after
			// the table is fully parsed and sorted.
			ArrayList<DestinationForCargo> tempList = new ArrayList<DestinationForCargo>();
			DestinationForCargo tempDestination;
			Comparator<Destination> comparator = new Comparator<Destination>()
			{
			    public int compare(Destination left, Destination right) {
			    	// Sorts by ascending flight time. The sort is stable, so equal times keep
			    	// their table order.
			    	return left.getFlightTimeSeconds() > right.getFlightTimeSeconds() ? 1 : (left.getFlightTimeSeconds() < right.getFlightTimeSeconds() ? -1 : 0); 
			    }
			};
			
			// Param: KEY, FLIGHT-TIME, CARGO, FUEL-COST, MONEY, XP, DIAMONDS-TO-UNLOCK
			
			// this table defines configuration(s) per destinations
			
			String[][] activeDestinations = {
					{KEY_PREFIX + "_1", "10", "250", "15", "900", "5000", "0"},
					{KEY_PREFIX + "_2", "15", "380", "30", "1750", "8000", "80"},
					{KEY_PREFIX + "_3", "20", "500", "45", "2500", "11000", "100"},
					{KEY_PREFIX + "_4", "25", "630", "75", "3800", "13500", "120"},
					{KEY_PREFIX + "_5", "30", "780", "100", "5000", "16000", "150"},
					{KEY_PREFIX + "_6", "35", "910", "150", "7500", "19500", "175"},
					{KEY_PREFIX + "_7", "40", "1080", "200", "10000", "23500", "200"},
					{KEY_PREFIX + "_8", "50", "1280", "250", "12500", "30500", "250"},
					{KEY_PREFIX + "_9", "60", "1580", "300", "15000", "36500", "300"},
					{KEY_PREFIX + "_10", "70", "1800", "375", "17500", "45000", "350"}
					};
			
			// Create destination objects and add them to the array list
			for (String[] destination : activeDestinations)
			{
				// Columns map in order to the constructor: key, minutes, cargo, fuel, cash, XP,
				// diamonds. A non-numeric cell becomes 0, and a zero diamond cost unlocks at once.
				tempDestination = new DestinationForCargo(destination[0], F.toInt(destination[1], 0), F.toInt(destination[2], 0),
										F.toInt(destination[3], 0), F.toInt(destination[4], 0), F.toInt(destination[5], 0), F.toInt(destination[6], 0));
				
				tempList.add(
						tempDestination
				);
				
			}
			
			// Sort based on times
			Collections.sort(tempList, comparator);
			
			list = new ArrayList<DestinationForCargo>();
			list.addAll(tempList);
			// Clearing the temporary list leaves the shared list intact, since addAll copied the
			// references.
			tempList.clear();
		}
		
		return list;
	}
}
