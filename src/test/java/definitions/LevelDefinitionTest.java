package definitions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import data.Database;
import engine.GameActivity;
import game.GameState;
import managers.DataManager;

/**
 * Levels: the XP thresholds, 60 levels at most, the maxed-out state, and the cash and
 * diamonds each level pays when the level-up window shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelDefinitionTest {

	@Test
	public void levelByXP() {
		// Each pair brackets a threshold: the threshold XP itself reaches the level, and one XP
		// less does not.
		assertEquals(1, LevelDefinition.getLevelByXP(0));
		assertEquals(1, LevelDefinition.getLevelByXP(149));
		assertEquals(2, LevelDefinition.getLevelByXP(150));
		assertEquals(9, LevelDefinition.getLevelByXP(10979));
		assertEquals(10, LevelDefinition.getLevelByXP(10980));
		assertEquals(30, LevelDefinition.getLevelByXP(557155));
		assertEquals(59, LevelDefinition.getLevelByXP(8286104));
		assertEquals(60, LevelDefinition.getLevelByXP(8286105));
		// The table's rows past level 60 are never reached
		assertEquals(60, LevelDefinition.getLevelByXP(20000000));
	}

	@Test
	public void playerLevelAndMaxedOut() {
		Application app = RuntimeEnvironment.getApplication();
		Database.setContext(app);
		// A fresh DataManager starts at 0 XP. Adding 8286104 stays one short of level 60's
		// threshold, 8286105, and the next XP reaches it.
		GameActivity.dcm = new DataManager();
		GameActivity.dcm.init(app);
		GameState.addXP(8286104);
		assertEquals(59, GameState.getLevel());
		assertFalse(LevelDefinition.isMaxedOut());
		GameState.addXP(1);
		assertEquals(60, GameState.getLevel());
		assertTrue(LevelDefinition.isMaxedOut());
	}

	@Test
	public void levelRewards() {
		// 13000 + 1000 x level cash; 20 diamonds from level 54 on
		assertEquals(15000, new LevelDefinition(2).getCash());
		assertEquals(0, new LevelDefinition(53).getDiamonds());
		assertEquals(20, new LevelDefinition(54).getDiamonds());
		assertEquals(73000, new LevelDefinition(60).getCash());
		assertEquals(20, new LevelDefinition(60).getDiamonds());
		// Above the maximum the maximum's row counts
		assertEquals(73000, new LevelDefinition(61).getCash());
	}
}
