/*
 * Runs the airport's traffic tower, which offers up to three guest flights held in a static list
 * that all instances share. check adds one valid GuestFlight when there are fewer than three and
 * the runway is free. update drops expired flights and, each time a random alert timer runs out,
 * calls check and sets a new timer. onSceneUpdate shows an airplane icon for the flight count, and
 * clicking that icon opens the guest flight list. Each upgrade level adds two hangars and has a
 * fixed cash cost.
 */
package objects;

import com.soldarix.ciabasis.R;

import common.Alert;
import common.F;

import engine.GameActivity;
import engine.IsometricGame;

import game.Game;
import game.GameState;

import gui.GuestFlightList;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import managers.RewardManager;
import managers.WindowManager;

public class TrafficTower extends GridObject {
	
	public static final String KEY = "traffictower";
	/**
	 * Set by the last constructor to run, or found lazily by get().
	 */
	private static TrafficTower instance;
	private static ArrayList<GuestFlight> flights = new ArrayList<GuestFlight>();
	private static Alert alert = null;
	private static ArrayList<String> blocked = new ArrayList<String>(); //list of people blocked
	
	/**
	 * check runs before instance is assigned, so a flight may be added while the tower is still
	 * being built.
	 */
	public TrafficTower(Integer id, String key, int state){
		super(id, key, state);
		check();
		instance = this;
	}
	
	public boolean checkClick(int x, int y)
	{
		boolean allowed = false;
		// Only in default mode, outside the surfaces view, when the tower is in state 3 and its
		// icon is visible.
		if(IsometricGame.getMode() == IsometricGame.Mode.DEFAULT && IsometricGame.getViewType() != IsometricGame.ViewType.SURFACES && this.getState() == 3 && this.icon != null && this.icon.isVisible())
		{
			if(this.icon != null && this.icon.getImagePath() != null && (this.icon.getImagePath().equalsIgnoreCase("images/icon_airplane_1.png") ||this.icon.getImagePath().equalsIgnoreCase("images/icon_airplane_2.png") || this.icon.getImagePath().equalsIgnoreCase("images/icon_airplane_3.png") || this.icon.getImagePath().equalsIgnoreCase("images/icon_airplane_fb.png")))
			{
				// Click coordinates are made relative to the icon. A click strictly inside it
				// opens the flight list and is not passed on.
				int icon_x = x - this.icon.getX();
				int icon_y = y - this.icon.getY();
				if(icon_x > 0 && icon_x < this.icon.getWidth() && icon_y > 0 && icon_y < this.icon.getHeight())
				{
					GuestFlightList.open();
					return true;
				}
			}
			
			allowed = super.checkClick(x, y);
		}
		return allowed;
	}
	
	public ArrayList<GuestFlight> getFlights() {
		return flights;
	}
	
	//can we still upgrade it?
	public boolean isUpgradeAvailable()
	{
		return (this.getCurrentUpgradeLevel() < this.getUpgradeMaxLevel());
	}
	//how many hangars are controlled by this traffic tower?
	public int getMaxHangars()
	{
		// Level 0 gives 2 hangars; level 4, the maximum, gives 10.
		return this.getCurrentUpgradeLevel()*2+2; //we always start with 2 hangars
	}
	
	public int getUpgradeMaxLevel()
	{
		return 4;
	}
	
	//in cash, how much does an upgrade cost?
	public long getUpgradeCostCash()
	{
		// Cost by current level: 0 → 25000, 1 → 75000, 2 → 200000, 3 → 650000; at level 4 or
		// above, 0.
		if(this.getCurrentUpgradeLevel()>=this.getUpgradeMaxLevel())
		{
			return 0;
		}
		if(this.getCurrentUpgradeLevel() == 0)
		{
			return 25000;
		}
		else if(this.getCurrentUpgradeLevel() == 1)
		{
			return 75000;
		}
		else if(this.getCurrentUpgradeLevel() == 2)
		{
			return 200000;
		}
		return 650000;
	}
	
	//in seconds, how long does it take to do an upgrade?
	public long getUpgradeTime()
	{
		return 0;
	}
	
	//return a details description
	public String getSummary()
	{
		String summary;
		// States 2, 4 and 5 show construction, upgrade or demolish time left. Otherwise a missing
		// road is reported, or the hangar details are shown, with a next-level line that names
		// current hangars plus 2 while an upgrade remains.
		if(this.getState()==2)
		{
			summary = GameActivity.instance.getResources().getString(R.string.construction_time_left, F.timeFormat(this.getConstructionTimeLeftSeconds()));
		}
		else if(this.getState()==4)
		{
			summary = GameActivity.instance.getResources().getString(R.string.upgrading_to_level, (this.getCurrentUpgradeLevel()+1)) + "\n\n" + GameActivity.instance.getResources().getString(R.string.upgrade_time_left, F.timeFormat(this.getUpgradeTimeLeftSeconds()));
		}
		else if(this.getState()==5)
		{
			summary = GameActivity.instance.getResources().getString(R.string.destroy_time_left, F.timeFormat(this.getDemolishTimeLeftSeconds()));
		}
		else if(this.checkForRoad() && !this.hasRoad())
		{
			summary = GameActivity.instance.getResources().getString(R.string.building_needs_road);
		}
		else
		{
			summary = GameActivity.instance.getResources().getString(R.string.traffic_tower_details, (this.getMaxHangars()), this.getCurrentUpgradeLevel(), this.getUpgradeMaxLevel()) + "\n";
			if(this.getCurrentUpgradeLevel() < this.getUpgradeMaxLevel())
			{
				summary += "\n" + GameActivity.instance.getResources().getString(R.string.traffic_tower_upgrade_details, (this.getCurrentUpgradeLevel()+1), F.numberFormat(this.getUpgradeCostCash(), false)+" "+GameActivity.instance.getResources().getString(R.string.cash), (this.getMaxHangars()+2),(this.getMaxHangars()));
			}
		}
		
		return summary;
	}
	
	public boolean mayDemolish()
	{
		return false;
	}
	
	public boolean mayUpgrade()
	{
		return (this.getState()==3 && (this.getCurrentUpgradeLevel() < this.getUpgradeMaxLevel()));
	}
	
	//return a text giving construction details, if there are any
	public static String getConstructionDetails()
	{
		return null;
	}
	
	public static void removeFromGuestFlightList(GuestFlight p)
	{
		flights.remove(p);
	}
	
	public static void clearGuestFlightList()
	{
		if(flights!=null)
		{
			flights.clear();
		}
	}
	
	public static void check() {
		
		// Adds at most one flight per call, and only when the new flight reports itself valid.
		if (flights.size() < 3 && Runway.isFree()) {
			GuestFlight gf = new GuestFlight();
			if (gf != null && gf.isValid())
				flights.add(gf);
		}
	}
	
	public void update(boolean force) {
		
		if (Game.isLoadingCompleted() || force) {
			
			super.update(force);

			// Nothing runs while any window is open, so flights neither expire nor arrive then.
			if (!WindowManager.isAnyWindowVisible()) {
				
				try {
					
					for (int i=0; i < flights.size(); i++) {
						
						GuestFlight gf = flights.get(i);
						if (gf != null && gf.isExpired())
							flights.remove(gf);
					}
					
				} catch (ConcurrentModificationException e) {}
				
				// check runs only once an existing timer has expired, so the first pass only
				// starts the timer.
				if (alert != null && alert.isExpired())	
					check();
				
				if (alert == null || alert.isExpired())
					alert = Alert.setRelativeExpirationSeconds(F.getRandom(10,14+(getUpgradeMaxLevel()-getCurrentUpgradeLevel())*4));
			}
		}
	}

	public static TrafficTower get() {
		// The lazy scan keeps the last TrafficTower in the unit list and returns null if there is
		// none.
		if (TrafficTower.instance == null) {
			ArrayList<StaticUnit> list = GameState.getUnits();
			for (StaticUnit su : list)
				if (su instanceof TrafficTower)
					TrafficTower.instance = (TrafficTower)su;
			return TrafficTower.instance;
		} else {
			return TrafficTower.instance;
		}
	}
	
	public void setCurrentUpgradeLevel(int level) {
		super.setCurrentUpgradeLevel(level);
		// The reward manager gets the same level each time it is set.
		RewardManager.setTrafficTowerUpgradeLevel(level);
	}
	

	public void onSceneUpdate() {
		super.onSceneUpdate();
		if (getState() == 3) {
			// 0 flights show a transparent icon, 1 and 2 their own images, and 3 or more the
			// three-plane image.
			if (flights.size() == 0)
				icon.setImagePath("images/icon_transparent.png");
			else
				if (flights.size() == 1)
					icon.setImagePath("images/icon_airplane_1.png");
				else
					if (flights.size() == 2)
						icon.setImagePath("images/icon_airplane_2.png");
					else
						icon.setImagePath("images/icon_airplane_3.png");
		}
	}
	
	public static void unblockFlightsFromFriend(String fbid)
	{
		if(fbid!=null)
		{
			if(blocked==null)
			{
				blocked = new ArrayList<String>();
			}
			// After the id is removed, the whole flight list is emptied and check may add one new
			// flight.
			blocked.remove(fbid);
			TrafficTower.clearGuestFlightList();
			TrafficTower.check();
		}
	}
	
}
