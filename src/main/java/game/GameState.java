package game;

import android.database.Cursor;

import common.F;

import data.DataCollection;
import data.Database;

import definitions.LevelDefinition;

import engine.GameActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import managers.DataManager;

import objects.CargoFacility;
import objects.FuelDepot;
import objects.StaticUnit;
import objects.Terminal;

import vehicles.Airplane;
import vehicles.OwnAirplane;

/**
 * Static rules over the gamestate table: currencies, resources with their caps, medals, VIP state.
 * Every value is read from and written to dcm at once, under one property name each.
 */
public class GameState {

	// Starting amounts of a new game (no "cash" stored yet)
	private static final long START_CASH = 10000;
	private static final long START_DIAMONDS = 25;
	private static final long START_FUEL = 200;

	private static final ArrayList<StaticUnit> units = new ArrayList<StaticUnit>();
	private static final ArrayList<Airplane> airplanes = new ArrayList<Airplane>();

	private static long get(String name) {
		// A property that was never stored is read with the default "0".
		return F.toLong(GameActivity.dcm.getGameStateProperty(name, "0"), 0);
	}

	private static void set(String name, long value) {
		GameActivity.dcm.setGameStateProperty(name, Long.valueOf(value));
	}

	/**
	 * Adds up to the cap and returns the amount actually added (0 when the pool is full).
	 */
	private static synchronized long add(String name, long amount, long max) {
		// add and change share the class lock, so their read-then-write steps never interleave
		// with each other.
		long current = get(name);
		// Worked example: current 180, cap 200, amount 50 gives 20 added and 200 stored. At or
		// above the cap, or with a negative amount, 0 is added, so this never lowers a pool.
		long added = Math.max(0, Math.min(amount, max - current));
		set(name, current + added);
		return added;
	}

	/**
	 * Not capped and not floored: a subtraction larger than the balance stores a negative value,
	 * so callers check the balance first.
	 */
	private static synchronized void change(String name, long amount) {
		set(name, get(name) + amount);
	}

	/**
	 * Writes the starting amounts once; DataManager seeds the starting island while "cash", "gold"
	 * and "xp" are all missing.
	 */
	public static void initGameState() {
		// Keyed on "cash" alone: once it exists a second call writes nothing. "gold" is never
		// written here and reads as 0.
		if (GameActivity.dcm.getGameStateProperty("cash") == null) {
			set("cash", START_CASH);
			set("diamonds", START_DIAMONDS);
			set("xp", 0);
			set("fuel", START_FUEL);
		}
	}

	// ---------- cash, gold, diamonds, xp

	public static long getAmountCash() {
		return get("cash");
	}

	/**
	 * Every change is stored at once, whatever saveState says.
	 */
	public static void addCash(long cash, boolean saveState) {
		change("cash", cash);
	}

	public static void substractCash(long cash) {
		change("cash", -cash);
	}

	public static long getAmountGold() {
		return get("gold");
	}

	public static void addGold(long gold) {
		change("gold", gold);
	}

	public static void substractGold(long gold) {
		change("gold", -gold);
	}

	public static long getAmountDiamonds() {
		return get("diamonds");
	}

	public static void addDiamonds(long diamonds) {
		change("diamonds", diamonds);
	}

	public static void substractDiamonds(long diamonds) {
		change("diamonds", -diamonds);
	}

	public static long getAmountXP() {
		return get("xp");
	}

	public static void addXP(long xp) {
		change("xp", xp);
	}

	public static int getLevel() {
		// Derived from XP on every call; the level itself is never stored.
		return LevelDefinition.getLevelByXP(getAmountXP());
	}

	// ---------- resources: add(amount) fills up to the cap; add(amount, save) is bought and not capped

	public static long getAmountFuel() {
		return get("fuel");
	}

	public static long addFuel(long fuel) {
		// The cap is read again on every call, so a larger depot takes effect at once.
		return add("fuel", fuel, FuelDepot.getMaxFuel());
	}

	public static void addFuel(long fuel, boolean saveState) {
		// A bought amount may take the pool past the cap; capped adds then add 0 until it falls
		// below the cap again.
		change("fuel", fuel);
	}

	public static void substractFuel(long fuel) {
		change("fuel", -fuel);
	}

	public static long getPassengers() {
		return get("passengers");
	}

	public static long addPassengers(long passengers) {
		return add("passengers", passengers, Terminal.getMaxPassengers());
	}

	public static void addPassengers(long passengers, boolean saveState) {
		change("passengers", passengers);
	}

	public static void substractPassengers(long passengers) {
		change("passengers", -passengers);
	}

	public static long getTouristPoints() {
		return get("touristPoints");
	}

	public static long getAmountTouristPoints() {
		return getTouristPoints();
	}

	public static long addTouristPoints(long points) {
		// Tourist points share the passenger cap.
		return add("touristPoints", points, Terminal.getMaxPassengers());
	}

	public static void addTouristPoints(long points, boolean saveState) {
		change("touristPoints", points);
	}

	public static void substractTouristPoints(long points) {
		change("touristPoints", -points);
	}

	public static long getAmountCargo() {
		return get("cargo");
	}

	public static long addCargo(long cargo) {
		return add("cargo", cargo, CargoFacility.getMaxCargoStorage());
	}

	public static void addCargo(long cargo, boolean saveState) {
		change("cargo", cargo);
	}

	public static void substractCargo(long cargo) {
		change("cargo", -cargo);
	}

	/**
	 * Bonus on every resource cap from the resource pack: viplv3 99 gives 3000, 50 gives 1000.
	 */
	public static int getMaxResCount() {
		int viplv3 = (int)get("viplv3");
		// Only 99 and 50 give a bonus; any other stored value gives 0.
		return viplv3 == 99 ? 3000 : (viplv3 == 50 ? 1000 : 0);
	}

	/**
	 * Profit multiplier; nothing raises it, so every collection pays 100%.
	 */
	public static float getHitNum() {
		return 1.0f;
	}

	// ---------- medals, VIP, one-time pack, one-key harvest, rank name

	public static int getAmountBronzeMedals() {
		return (int)get("bronzeMedals");
	}

	public static int getAmountSilverMedals() {
		return (int)get("silverMedals");
	}

	public static int getAmountGoldMedals() {
		return (int)get("goldMedals");
	}

	/**
	 * 2 = supreme VIP (viplv2), 1 = exclusive VIP (viplv1 or buyvipnet), 0 = none.
	 */
	public static int getVipState() {
		// A VIP flag counts only at exactly 99; any other value, including 1, means none.
		if (get("viplv2") == 99) {
			return 2;
		}
		return (get("viplv1") == 99 || get("buyvipnet") == 99) ? 1 : 0;
	}

	public static boolean isOnlyOneBuy() {
		// Any nonzero value counts as bought.
		return get("onlyOneBuy") != 0;
	}

	public static void setOnlyOneBuy(int purchase) {
		set("onlyOneBuy", purchase);
	}

	public static int getOneKeyGetState() {
		return (int)get("oneKeyGetState");
	}

	public static void setOneKeyGetState(int state) {
		set("oneKeyGetState", state);
	}

	public static String getRankName() {
		return GameActivity.dcm.getGameStateProperty("rankName", "");
	}

	public static void setRankName(String name) {
		GameActivity.dcm.setGameStateProperty("rankName", name);
	}

	/**
	 * Per-install key, made on first use.
	 */
	public static synchronized String getUserKey() {
		// Synchronized so two first callers cannot each make and store a different key; after the
		// first store the same key is always returned.
		String key = GameActivity.dcm.getGameStateProperty("userKey", null);
		if (key == null) {
			key = UUID.randomUUID().toString();
			GameActivity.dcm.setGameStateProperty("userKey", key);
		}
		return key;
	}

	public static HashMap<String, String> getGameStateAsHashMap() {
		HashMap<String, String> result = new HashMap<String, String>();
		// Raw rows straight from the table, values as stored text; a null cursor gives an empty
		// map.
		Cursor rs = Database.instance.getCursor("SELECT property, value FROM gamestate", null);
		if (rs != null) {
			while (rs.moveToNext()) {
				result.put(rs.getString(0), rs.getString(1));
			}
			rs.close();
		}
		return result;
	}

	// ---------- units and airplanes (in memory)

	public static ArrayList<StaticUnit> getUnits() {
		// The live list, not a copy; callers that change units while iterating walk a copy (as HUD
		// does).
		return units;
	}

	public static void addUnit(StaticUnit unit) {
		// Duplicates are kept out by equals().
		if (!units.contains(unit)) {
			units.add(unit);
		}
	}

	public static void removeUnit(StaticUnit unit) {
		units.remove(unit);
	}

	public static void updateAllUnits() {
		updateAllUnits(false);
	}

	public static void updateAllUnits(boolean force) {
		// The size is read on every pass, so units added by an update are reached in the same
		// pass.
		for (int i = 0; i < units.size(); i++) {
			units.get(i).update(force);
		}
	}

	public static int countFacilities(String key) {
		int count = 0;
		for (int i = 0; i < units.size(); i++) {
			if (key.equals(units.get(i).getKey())) {
				count++;
			}
		}
		return count;
	}

	public static int countFacilities(Class<?> type) {
		int count = 0;
		for (int i = 0; i < units.size(); i++) {
			if (type.isInstance(units.get(i))) {
				count++;
			}
		}
		return count;
	}

	public static int countActiveOrUpgradingFacilities(String key) {
		int count = 0;
		for (int i = 0; i < units.size(); i++) {
			StaticUnit unit = units.get(i);
			if (key.equals(unit.getKey()) && (unit.getState() == 3 || unit.getState() == 4)) {
				count++;
			}
		}
		return count;
	}

	public static ArrayList<Airplane> getAirplanes() {
		return airplanes;
	}

	/**
	 * A plane is listed once, even when it is added again.
	 */
	public static void addAirplane(Airplane plane) {
		if (!airplanes.contains(plane)) {
			airplanes.add(plane);
		}
	}

	public static void removeAirplane(Airplane plane) {
		airplanes.remove(plane);
	}

	public static ArrayList<OwnAirplane> getOwnAirplanes() {
		// A new list on every call; changing it leaves airplanes as it was.
		ArrayList<OwnAirplane> result = new ArrayList<OwnAirplane>();
		for (int i = 0; i < airplanes.size(); i++) {
			if (airplanes.get(i) instanceof OwnAirplane) {
				result.add((OwnAirplane)airplanes.get(i));
			}
		}
		return result;
	}

	// ---------- alarm checks: from the stored rows alone, no game loaded

	/**
	 * Some plane is flying or repairing, and every one of them is done within the given minutes.
	 */
	public static boolean allAirplanesAreReady(int minutes) {
		ArrayList<Long> stamps = new ArrayList<Long>();
		for (DataCollection.Record r : DataManager.planes.getAllRecords()) {
			// A plane counts by the later of its arrival and repair stamps.
			stamps.add(Math.max(F.toLong(r.getValue("arrivalTimeStamp"), 0), F.toLong(r.getValue("repairTimeStamp"), 0)));
		}
		return allWithin(stamps, minutes);
	}

	/**
	 * Some building is producing, and every one of them has its profit ready within the given
	 * minutes.
	 */
	public static boolean allProfitIsCollectable(int minutes) {
		ArrayList<Long> stamps = new ArrayList<Long>();
		for (DataCollection.Record r : GameActivity.dcm.getObjects()) {
			stamps.add(F.toLong(r.getValue("profitTimeStamp"), 0));
		}
		return allWithin(stamps, minutes);
	}

	private static boolean allWithin(ArrayList<Long> stamps, int minutes) {
		// Stamps are compared as plain numbers against this limit.
		long limit = F.getYYYYMMDDHHSS(minutes * 60);
		boolean pending = false;
		for (long stamp : stamps) {
			// A stamp of 0 marks an idle plane or building and is skipped.
			if (stamp > 0) {
				if (stamp > limit) {
					return false;
				}
				pending = true;
			}
		}
		// False when nothing is pending, so an empty table or an idle island never counts as
		// ready.
		return pending;
	}
}
