/*
 * Checks ObjectManager's shop rules on a fresh island with no game running, adding built units
 * straight into GameState. A cargo facility costs no diamonds until a second one reaches the cap,
 * after which the same unit's price is 300 diamonds. Five country houses never reach a cap.
 * hangar2 stays locked at the XP of level 2 and unlocks at the XP of level 3.
 */
package managers;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import definitions.LevelDefinition;
import engine.GameActivity;
import game.GameState;
import objects.GridObject;
import objects.StaticUnit;
import support.RunningGame;

/**
 * Shop rules over a fresh database, no game running: the facility cap turns the price into
 * diamonds; items unlock at their level.
 */
@RunWith(RobolectricTestRunner.class)
public class ObjectManagerTest {

	@Before
	public void setUp() {
		RunningGame.freshIsland();
	}

	/**
	 * Creates the unit in state 3 with a null first argument and adds it to GameState, which
	 * changes the facility count the cap checks see.
	 */
	private static GridObject built(String key) {
		GridObject unit = (GridObject) StaticUnit.create(null, key, 3);
		GameState.addUnit(unit);
		return unit;
	}

	@Test
	public void atTheFacilityCapTheDiamondPriceApplies() {
		GridObject cargo = built("cargofacility");
		assertFalse(ObjectManager.maximumFacilitiesReached("cargofacility"));
		assertEquals(0, cargo.getConstructionDiamonds());
		built("cargofacility");
		assertTrue(ObjectManager.maximumFacilitiesReached("cargofacility"));
		assertEquals(300, cargo.getConstructionDiamonds());
		// No cap without maxFacilities
		for (int i = 0; i < 5; i++) built("countryhouse");
		assertFalse(ObjectManager.maximumFacilitiesReached("countryhouse"));
	}

	@Test
	public void itemsUnlockAtTheirLevel() {
		GameActivity.dcm.setGameStateProperty("xp", new LevelDefinition(2).getXP());
		assertTrue(ObjectManager.isLocked("hangar2"));
		GameActivity.dcm.setGameStateProperty("xp", new LevelDefinition(3).getXP());
		assertFalse(ObjectManager.isLocked("hangar2"));
	}
}
