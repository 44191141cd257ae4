package gui;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.soldarix.ciabasis.R;

import common.F;
import data.DataCollection;
import engine.GameActivity;
import game.Game;
import game.GameState;
import managers.DataManager;
import support.RunningGame;
import vehicles.OwnAirplane;

/**
 * Job: buy a plane for the starter hangar (hangar1, id 1). Tap the hangar, "buy plane", pick from
 * the list, OK. A plane2 needs hangar type 2; with too little cash the exchange turns diamonds
 * into the missing cash and the next OK buys.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class BuyAirplaneTest {
	@Test
	public void buyPlaneForStarterHangar() {
		// Only cash is set. The 25 diamonds checked below are what a new game holds.
		RunningGame.settings("tutorialIsFinished", "1", "lastDailyReward", String.valueOf(F.getYYYYMMDD()), "cash", "1000");
		RunningGame game = RunningGame.start();
		// The starter hangar stands on tile (51,45).
		objects.Hangar hangar = (objects.Hangar) Game.grid.getTile(51, 45).getObject();

		assertTrue(hangar.click());
		// Lets the looper open the hangar window.
		RunningGame.idle();
		assertTrue(Hangar.isOpen());
		RunningGame.click(R.id.button_buy_plane);
		assertTrue(BuyAirplane.isOpen());

		// plane2 (locked at level 1, so offered for diamonds) needs a type 2 hangar
		pick(1);
		assertEquals("plane2", Airplane.getActiveKey());
		RunningGame.click(R.id.button_ok);
		// Refused with an error and no payment: the diamonds stay at 25 and the hangar stays
		// empty.
		assertEquals(GameActivity.instance.getString(R.string.airplane_needs_bigger_hanger, "2"), RunningGame.errorShown());
		assertFalse(Airplane.isOpen());
		assertEquals(25, GameState.getAmountDiamonds());
		assertNull(hangar.getAirplane());
		ErrorMessage.close();

		// plane1 costs 5000: 1000 on hand, so the exchange takes 4 diamonds for the missing 4000
		RunningGame.click(R.id.button_buy_plane);
		pick(0);
		assertEquals("plane1", Airplane.getActiveKey());
		RunningGame.click(R.id.button_ok);
		// The first OK only exchanges, 1000 cash per diamond. The plane is not bought yet.
		assertEquals(5000, GameState.getAmountCash());
		assertEquals(21, GameState.getAmountDiamonds());
		assertNull(hangar.getAirplane());

		RunningGame.play(250); // a button takes one click per 200 ms
		RunningGame.click(R.id.button_ok);
		assertEquals(0, GameState.getAmountCash());
		assertFalse(Airplane.isOpen());
		OwnAirplane plane = hangar.getAirplane();
		assertNotNull(plane);
		assertEquals("plane1", plane.getKey());
		assertTrue(plane.isInHangar());
		assertEquals(1, GameState.getOwnAirplanes().size());
		// One stored plane record, which points to hangar id "1".
		assertEquals(1, DataManager.planes.getAllRecords().size());
		DataCollection.Record row = DataManager.planes.getAllRecords().get(0);
		assertEquals("plane1", row.getValue("key"));
		assertEquals("1", row.getValue("hangarId"));
		// The buy counts as a tutorial step, which brings a reward window that has to be closed
		// before the hangar can be tapped again.
		assertEquals("1", GameActivity.dcm.getGameStateProperty("TUTORIAL_BUY_PLANE"));

		// Opened again, the hangar window shows the plane instead of "buy plane"
		RunningGame.click(R.id.hangar_close);
		RunningGame.closeReward(); // the tutorial step's reward
		assertTrue(hangar.click());
		RunningGame.idle();
		assertNull(RunningGame.shown(R.id.button_buy_plane));
		assertNotNull(RunningGame.shown(R.id.airplane_fly));
		game.finish();
	}

	private static void pick(int position) {
		gui.component.TwoWayGridView grid = (gui.component.TwoWayGridView) RunningGame.shown(R.id.airplanes_grid);
		// The position is passed as the item id too.
		grid.performItemClick(null, position, position);
		RunningGame.idle();
	}
}
