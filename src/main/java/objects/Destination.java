package objects;

import common.F;

import definitions.ObjectDefinition;

import vehicles.Airplane;

/**
 * An abstract class for destinations.
 * There are several logic aspects common to destinations like:
 * - destinations have certain cost (cargo, fuel, etc.)
 * - destination offer certain reward (money, XP)
 * - destinations take certain amount of time 
 * 
 *	Every destination must utilize this base/abstract class Destination.
 */
public abstract class Destination {
	private String key;
	// Cache values
	private Integer fuel;
	/**
	 * Null means not yet loaded; each value is read from the definitions once and then kept.
	 */
	private Integer flightTimeSeconds;
	private String name;
	private Integer profitCash;
	private Integer profitXP;
	
	public Destination(String key)
	{
		this.key = key;
	}
	
	/**
	 * Destination validator.
	 * A destination is valid when both its key and its name are present.
	 * @return
	 */
	public boolean isValid()
	{
		// Uses getName(), so a subclass that overrides it changes what counts as valid.
		return (key != null && !key.trim().equals("") && getName() != null && !getName().trim().equals(""));
	}
	
	public String getKey()
	{
		return key;
	}
	
	public String getName()
	{
		if (name == null)
		{
			// A missing name stays null, so the lookup repeats on every call and isValid fails.
			name = ObjectDefinition.getProperty(key, "name");
		}
		
		return name;
	}
	
	/**
	 * How much fuel is needed?
	 * (Plane parameter because airplane(s) may require additional fuel as well.)
	 * @param plane
	 * @return
	 */
	public int getFuelCost(Airplane plane)
	{
		// Load from definitions (once).
		if (this.fuel == null)
		{
			// A missing or non-numeric value becomes 0.
			fuel = F.toInt(ObjectDefinition.getProperty(key, "fuel"), 0);
		}
		
		// The plane must not be null. Both overloads share the cached base fuel.
		return fuel.intValue() + plane.getExtraFuelNeedsPerFlight();
	}
	
	/**
	 * Similar to getFuelCost(Airplane plane), but with plane's definition KEY as parameter
	 */
	public int getFuelCost(String planeKey)
	{
		if (fuel == null)
		{
			fuel = F.toInt(ObjectDefinition.getProperty(key, "fuel"), 0);
		}
		
		// Adds the fuel from the plane definition, which is also 0 when absent.
		return fuel.intValue() + F.toInt(ObjectDefinition.getProperty(planeKey, "fuel"), 0); 
	}
	
	/**
	 * How much time is needed for the actual flight?
	 * @return
	 */
	public int getFlightTimeSeconds()
	{
		if (flightTimeSeconds == null)
		{
			flightTimeSeconds = F.toInt(ObjectDefinition.getProperty(key, "flightTimeSeconds"), 0);
		}
		
		return flightTimeSeconds;
	}
	
	/**
	 * How much money can be made after certain destination is reached? 
	 * @return
	 */
	public int getProfitCash()
	{
		if (profitCash == null)
		{
			profitCash = F.toInt(ObjectDefinition.getProperty(key, "profitCash"), 0);
		}
		
		return profitCash;
	}
	
	public int getProfitXP()
	{
		if (profitXP == null)
		{
			profitXP = F.toInt(ObjectDefinition.getProperty(key, "profitXP"), 0);
		}
		
		return profitXP;
	}
	
	/**
	 * Does the plane meet the requirements to go to certain destination?
	 * @return
	 */
	public abstract boolean airplaneIsBigEnough(String planeKey);
	public abstract boolean airplaneIsBigEnough(Airplane plane);
	
	public abstract void completed();
}
