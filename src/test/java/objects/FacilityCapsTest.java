package objects;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import data.DataCollection;
import data.Database;
import engine.GameActivity;
import engine.Layer;
import engine.Scene;
import game.GameState;
import managers.DataManager;
import vehicles.OwnAirplane;

/**
 * Rules of the facility roles over a fresh database, no game running: the resource caps
 * and what GameState's adds take, the VIP state and resource pack, the repair discount. Units come
 * from the game's own factory and take their state as the game sets it (setState).
 */
@RunWith(RobolectricTestRunner.class)
public class FacilityCapsTest {

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		Database.setContext(app);
		// Tables are cached in static collections: read this test's fresh database instead
		if (DataCollection.getAll() != null) DataCollection.getAll().clear();
		GameActivity.dcm = new DataManager();
		GameActivity.dcm.init(app);
		GameState.initGameState();
		// Units make sprites; the world of the previous test is dropped
		Scene.setLayers(new Layer[] { new Layer("") });
		GameState.getUnits().clear();
		// Totals are recalculated after the unit list is cleared, so every cap starts from no
		// facilities.
		FuelDepot.recalculateTotalFuelStorage();
		CargoFacility.recalculateTotalCargoStorage();
	}

	/**
	 * States as the tests below use them: 2 under construction, 3 active, 4 upgrading.
	 */
	private static StaticUnit unit(String key, int state, int level) {
		StaticUnit unit = StaticUnit.create(null, key, 1);
		unit.setCurrentUpgradeLevel(level);
		unit.setState(state);
		GameState.addUnit(unit);
		return unit;
	}

	private static void set(String name, int value) {
		GameActivity.dcm.setGameStateProperty(name, value);
	}

	@Test
	public void fuelCap() {
		// Active and upgrading depots store 200 each, one under construction nothing
		unit(FuelDepot.KEY, 3, 0);
		unit(FuelDepot.KEY, 4, 0);
		unit(FuelDepot.KEY, 2, 0);
		// A silo stores 800 + 200 per level, only once built
		unit(FuelSilo.KEY, 3, 2);
		unit(FuelSilo.KEY, 2, 0);
		// 2 x 200 from the depots, 800 + 2 x 200 = 1200 from the level-2 silo, and 50 for player
		// level 1.
		assertEquals(400 + 1200 + 50, FuelDepot.getMaxFuel());
		// + 50 per player level, + the resource pack
		GameState.addXP(375);
		set("viplv3", 99);
		// 375 XP reaches player level 3 (3 x 50 = 150); viplv3 at 99 adds the 3000 pack.
		assertEquals(400 + 1200 + 150 + 3000, FuelDepot.getMaxFuel());
	}

	@Test
	public void passengerAndCargoCaps() {
		// The terminal's passengers at its level (terminal_level2: 250) + 50 per player level; its
		// upgrade rewards count as paid (they open windows)
		GameActivity.dcm.setGameStateProperty("valueTerminalUpgrades.level", 6);
		unit(Terminal.KEY, 3, 2);
		// 250 for the level-2 terminal and 50 for player level 1.
		assertEquals(250 + 50, Terminal.getMaxPassengers());
		// Cargo: 200 + 50 per facility level for active or upgrading facilities
		unit(CargoFacility.KEY, 3, 2);
		unit(CargoFacility.KEY, 4, 0);
		unit(CargoFacility.KEY, 2, 0);
		// 200 + 2 x 50 = 300 from the level-2 facility, 200 from the upgrading one, 50 for the
		// player level.
		assertEquals(300 + 200 + 50, CargoFacility.getMaxCargoStorage());
	}

	@Test
	public void addsTakeOnlyWhatFits() {
		unit(FuelDepot.KEY, 3, 0);
		unit(Terminal.KEY, 3, 0);
		// Fuel: 200 of 250
		assertEquals(50, GameState.addFuel(80));
		assertEquals(0, GameState.addFuel(10));
		assertEquals(250, GameState.getAmountFuel());
		// Bought fuel goes over the cap; what is stored is not cut back
		GameState.addFuel(100, true);
		assertEquals(0, GameState.addFuel(10));
		assertEquals(350, GameState.getAmountFuel());
		// Passengers and tourist points: pools of their own under the terminal's cap (100 + 50)
		assertEquals(150, GameState.addPassengers(400));
		assertEquals(150, GameState.addTouristPoints(400));
		// Cargo without a facility: the level's 50
		assertEquals(50, GameState.addCargo(400));
	}

	@Test
	public void vipStateAndResourcePack() {
		assertEquals(0, GameState.getVipState());
		// Nothing bought: VIP state 0 and no pack.
		assertEquals(0, GameState.getMaxResCount());
		set("buyvipnet", 99);
		assertEquals(1, GameState.getVipState());
		set("viplv2", 99);
		assertEquals(2, GameState.getVipState());
		set("viplv3", 50);
		assertEquals(1000, GameState.getMaxResCount());
		set("viplv3", 99);
		assertEquals(3000, GameState.getMaxResCount());
	}

	@Test
	public void repairDiscount() {
		// The full time, taken before any repair facility exists.
		int full = OwnAirplane.getRepairTimeSeconds("plane2");
		assertEquals(600, full);
		// None while the facility is under construction
		unit(RepairFacility.KEY, 2, 0);
		assertEquals(0, RepairFacility.getRepairDiscountPercentage());
		// 30 % + 10 % per level, also while upgrading
		unit(RepairFacility.KEY, 4, 2);
		// 30 + 2 x 10 = 50 from the level-2 one; the one under construction adds nothing.
		assertEquals(50, RepairFacility.getRepairDiscountPercentage());
		// 600 s less 50 % is 300 s.
		assertEquals(300, OwnAirplane.getRepairTimeSeconds("plane2"));
	}
}
