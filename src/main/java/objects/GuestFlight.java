/*
 * Creates and stores a flight offer. The constructor picks a plane, a destination whose passenger
 * count fits that plane, randomized fuel and tourist-point costs, and an XP reward scaled by
 * player level through PInfo. Plane and destination candidates are read once from ObjectDefinition
 * into static lists shared by all instances, and each construction shuffles those lists in place.
 * The offer lasts F.getRandom(40, 90) seconds through its Alert timer, which isValid checks
 * together with the chosen parts. toString and fromString turn an offer into a semicolon-separated
 * line and back.
 */
package objects;

import android.graphics.Bitmap;
import android.widget.ImageView;

import common.Alert;
import common.F;

import definitions.ObjectDefinition;

import game.GameState;

import java.util.ArrayList;
import java.util.Collections;

import managers.ResourceManager;

public class GuestFlight
{
	/**
	 * A destination fits a plane when its passenger count is not above the plane's.
	 */
	private class DestinationData
	{
		String key;
		int passengers;

		public DestinationData(String key)
		{
			this.key = key;
			this.passengers = F.toInt(ObjectDefinition.getProperty(key, "passengers"), 0);
		}
	}

	private class PlaneData
	{
		String key;
		int unlockLevel;
		int minRunway;
		int passengers;

		public PlaneData(String key)
		{
			this.key = key;
			this.unlockLevel = F.toInt(ObjectDefinition.getProperty(key, "unlockLevel"), 0);
			this.minRunway = F.toInt(ObjectDefinition.getProperty(key, "minRunwayType"), 0);
			this.passengers = F.toInt(ObjectDefinition.getProperty(key, "passengers"), 0);
		}
	}

	/**
	 * Built on first use and rebuilt only when empty; shuffling reorders these shared lists for
	 * every later instance too.
	 */
	private static ArrayList<DestinationData> DESTINATION_DATALIST = null;
	private static ArrayList<PlaneData> PLANE_DATALIST = null;

	private DestinationForPassengers destination;
	private int touristPointsCost;
	private int fuelCost;
	private int profitXP;
	private Alert timer;
	private int minimumRunwayLevel;
	private PlaneData planeData;

    // values per player level
    private int[][] PInfo =
    {// Fuel
     {10, 15, 20, 25, 50, 55, 60, 65, 70, 115, 125, 135, 146, 157, 189, 207, 221, 235, 250, 305, 332, 349, 367, 385, 424, 459, 480, 501, 523, 585, 615, 625, 635, 645, 675, 685, 695, 705, 715, 765, 775, 785, 795, 805, 835, 845, 855, 865, 875, 925, 935, 945, 955, 965, 995, 1005, 1015, 1025, 1035, 1085, 1100},
		// TP
     {20, 25, 30, 35, 60, 65, 70, 75, 80, 125, 135, 146, 157, 168,200, 222, 236, 251, 267, 323, 364, 383, 403, 423, 464, 529, 554, 579, 604, 670, 755, 765, 775, 785, 815, 825, 835, 845, 855, 905, 915, 925, 935, 945, 975, 985, 995, 1005, 1015, 1065, 1075, 1085, 1095, 1105, 1135, 1145, 1155, 1165, 1175, 1225, 1235},
		// XP
     {30, 40, 50, 60, 110, 120, 130, 140, 150, 240, 260, 281, 303, 325, 389, 429, 457, 486, 517, 628, 696, 732, 770, 808, 888, 988, 1034, 1080, 1127, 1255, 1370, 1390, 1410, 1430, 1490, 1510, 1530, 1550, 1570, 1670, 1690, 1710, 1730, 1750, 1810, 1830, 1850, 1870, 1890, 1990, 2010, 2030, 2050, 2070, 2130, 2150, 2170, 2190, 2210, 2330, 2350}
    };

	public GuestFlight()
	{
		super();

		this.timer = Alert.setRelativeExpirationSeconds(F.getRandom(40, 90));

		// pick an airplane

		if(PLANE_DATALIST == null || PLANE_DATALIST.size() == 0)
		{
			PLANE_DATALIST = new ArrayList<PlaneData>();

			for(int i = 0; i < GridObject.AIRPLANE.length; i++)
				PLANE_DATALIST.add(new PlaneData(GridObject.AIRPLANE[i]));
		}

		Collections.shuffle(PLANE_DATALIST);
		this.planeData = null;

		// A plane qualifies if its unlock level is at or below the player's level, or, failing
		// that, if a runway of its minimum type is free. The inner loops repeat one assignment, so
		// the plane kept is the last qualifying one in shuffled order; their counts are at least 1
		// for unlock levels of 0 or more. If none qualifies, nothing else is set.
		for(PlaneData p : PLANE_DATALIST)
			if(p.unlockLevel <= GameState.getLevel())
			{
				for(int i = 0; i < p.unlockLevel + 2; ++i)
					this.planeData = p;
			}
			else if(Runway.getFree(p.minRunway) != null)
				for(int i = 0; i < (p.unlockLevel + 4) / 3; ++i)
					this.planeData = p;

		if(this.planeData != null)
		{
			this.minimumRunwayLevel = this.planeData.minRunway;

			if(DESTINATION_DATALIST == null || DESTINATION_DATALIST.size() == 0)
			{
				DESTINATION_DATALIST = new ArrayList<DestinationData>();

				ArrayList<String> list = DestinationForPassengers.getListOfNames();
				for(String key : list)
					DESTINATION_DATALIST.add(new DestinationData(key));
			}

			// The destination kept is likewise the last one in shuffled order whose passenger
			// count does not exceed the plane's; if none fits, it stays null and isValid fails.
			Collections.shuffle(DESTINATION_DATALIST);
			for(DestinationData d : DESTINATION_DATALIST)
				if(d.passengers <= this.planeData.passengers)
					this.destination = new DestinationForPassengers(d.key);

			// calculate needed resources for airplane
			int minFuelCost = PInfo[0][GameState.getLevel() - 3 > 0 ? GameState.getLevel() - 3 : GameState.getLevel()];
		    // The range spans PInfo columns level-3 to level, but levels 3 and below use the level
		    // column for both ends. E.g. at level 5 fuel ranges over 20 to 50 before scaling by
		    // getRandom(5, 10) tenths, so a draw of 40 with factor 0.7 gives 28. Levels must stay
		    // within 0 to 60 to index the 61-entry rows.
		    int maxFuelCost = PInfo[0][GameState.getLevel()];
		    float multiplier = F.getRandom(5, 10) / 10.0f;
		    this.fuelCost = (int) (F.getRandom(minFuelCost, maxFuelCost) * multiplier);
		    
		    int minTouristPointsCost = PInfo[1][GameState.getLevel() - 3 > 0 ? GameState.getLevel() - 3 : GameState.getLevel()];
		    int maxTouristPointsCost = PInfo[1][GameState.getLevel()];
		    multiplier = F.getRandom(5, 10) / 10.0f;
			this.touristPointsCost = (int) (F.getRandom(minTouristPointsCost, maxTouristPointsCost) * multiplier);
			
			int minProfitsXP = PInfo[2][GameState.getLevel() - 3 > 0 ? GameState.getLevel() - 3 : GameState.getLevel()];
		    int maxProfitsXP = PInfo[2][GameState.getLevel()];
			// XP uses the same column range but is not scaled.
			this.profitXP = F.getRandom(minProfitsXP, maxProfitsXP);
		}
	}

	public boolean isValid()
	{
		// minimumRunwayLevel comes from the plane's minRunwayType, so a plane defined with 0 there
		// makes the offer invalid; a flight rebuilt by fromString has no timer and no plane, so it
		// fails this check.
		return this.timer != null && !this.timer.isExpired() && this.destination != null &&
									   this.minimumRunwayLevel > 0 &&
									   this.planeData != null &&
									   this.planeData.key != null &&
									   !this.planeData.key.equals("");
	}

	public boolean isExpired()
	{
		return this.timer.isExpired();
	}

	public Bitmap getBitmap()
	{
		return ResourceManager.getBitmap("images/airplanes/guest" + this.getAirplaneKey() + "_preview.png", 150, 150);
	}

	public String getName()
	{
		return this.destination.getName();
	}

	public String getAirplaneKey()
	{
		return this.planeData.key;
	}

	public DestinationForPassengers getDestination()
	{
		return this.destination;
	}

	public int getTouristPointsCost()
	{
		return this.touristPointsCost;
	}

	public int getFuelCost()
	{
		return this.fuelCost;
	}

	public int getProfitXP()
	{
		return this.profitXP;
	}

	public int getMinimumRunwayLevel()
	{
		return this.minimumRunwayLevel;
	}

	public boolean isRunwayFree()
	{
		return Runway.getFree(this.minimumRunwayLevel) != null;
	}
	
	public void setFacebookPicture(ImageView imageView)
	{
	}
	
	@Override
	public String toString()
	{
		// Writes five fields, as fromString reads them; the plane key is not read back.
		return this.destination.getKey() + ";" +
			   this.planeData.key + ";" +
			   this.touristPointsCost + ";" +
		       this.fuelCost + ";" +
			   this.profitXP;
	}

	/**
	 * Used only by fromString; it skips the random generation done by the public constructor, and
	 * the Void parameter just separates the two signatures.
	 */
	private GuestFlight(Void unused)
	{
		super();
	}

	public static GuestFlight fromString(String text)
	{
		GuestFlight result = null;

		if(text != null && !text.trim().equals(""))
		{
			// Exactly five fields are required, and a flight is returned only when the destination
			// has a non-empty name and all three numbers are positive; otherwise the result is
			// null.
			String[] split = text.split(";");
			if(split.length == 5)
			{
				DestinationForPassengers destination = new DestinationForPassengers(split[0]);
				int touristPointsCost = F.toInt(split[2], 0);
				int fuelCost = F.toInt(split[3], 0);
				int profitXP = F.toInt(split[4], 0);

				if(destination.getName() != null && !destination.getName().equals("") &&
				   touristPointsCost > 0 &&
				   fuelCost > 0 &&
				   profitXP > 0)
				{
					result = new GuestFlight(null);
					result.destination = destination;
					result.touristPointsCost = touristPointsCost;
					result.fuelCost = fuelCost;
					result.profitXP = profitXP;
				}
			}
		}

		return result;
	}
}
