/*
 * Writes a bare SQLite file with a chosen schema version and rows where the game keeps its
 * database, then opens it as the game does at start-up and reads the upgraded values back through
 * DataManager. oldDatabase has to run before open, because the upgrade happens while
 * DataManager.init opens the file. Version 6 data gets both the one-block move and the gold
 * conversion, version 10 data only the conversion, and a database with no old file checks that a
 * message's read flag survives a reload.
 */
package managers;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import data.DataCollection;
import data.Database;
import engine.GameActivity;

/**
 * Opening a database of an older version runs DataManager.upgrade: version 7 moves the island by
 * one block (8 tiles) and drops negative ids, version 11 turns gold into diamonds. A message marked
 * read stays read in its table.
 */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

	@Test
	public void version6IsMovedOneBlockAndItsGoldBecomesDiamonds() {
		// Worked numbers: the terminal at (40, 36) must end at (48, 44), expansion[3,4] becomes
		// [4,5] and [6,7] becomes [7,8], the road with id -2 is dropped so one object remains, and
		// 30 gold plus 5 diamonds give 35 diamonds with gold left at 0.
		oldDatabase(6, "INSERT INTO objects (id, key, state, gridX, gridY) VALUES (1, 'terminal', '3', '40', '36')",
				"INSERT INTO objects (id, key, state, gridX, gridY) VALUES (-2, 'road', '3', '1', '1')",
				"INSERT INTO gamestate VALUES ('expansion[3,4]', '1')", "INSERT INTO gamestate VALUES ('expansion[6,7]', '1')",
				"INSERT INTO gamestate VALUES ('gold', '30')", "INSERT INTO gamestate VALUES ('diamonds', '5')",
				"INSERT INTO gamestate VALUES ('cash', '100')");
		open();
		assertEquals(1, GameActivity.dcm.getObjectCount());
		assertEquals("48", GameActivity.dcm.getObjectProperties(1).get("gridX"));
		assertEquals("44", GameActivity.dcm.getObjectProperties(1).get("gridY"));
		assertNull(GameActivity.dcm.getGameStateProperty("expansion[3,4]"));
		assertEquals("1", GameActivity.dcm.getGameStateProperty("expansion[4,5]"));
		assertEquals("1", GameActivity.dcm.getGameStateProperty("expansion[7,8]"));
		assertEquals("35", GameActivity.dcm.getGameStateProperty("diamonds"));
		assertEquals("0", GameActivity.dcm.getGameStateProperty("gold"));
	}

	@Test
	public void version10IsNotMovedAgain() {
		// These rows are already in moved form, so 48 and expansion[4,5] must stay as they are,
		// and with no gold row the diamonds stay at 5.
		oldDatabase(10, "INSERT INTO objects (id, key, state, gridX, gridY) VALUES (1, 'terminal', '3', '48', '44')",
				"INSERT INTO gamestate VALUES ('expansion[4,5]', '1')", "INSERT INTO gamestate VALUES ('diamonds', '5')",
				"INSERT INTO gamestate VALUES ('cash', '100')");
		open();
		assertEquals("48", GameActivity.dcm.getObjectProperties(1).get("gridX"));
		assertEquals("1", GameActivity.dcm.getGameStateProperty("expansion[4,5]"));
		assertNull(GameActivity.dcm.getGameStateProperty("expansion[5,6]"));
		assertEquals("5", GameActivity.dcm.getGameStateProperty("diamonds"));
	}

	@Test
	public void version10GoldWithoutDiamondsRowBecomesDiamonds() {
		// With no diamonds row the 30 gold still turns into 30 diamonds, as if the missing total
		// were 0.
		oldDatabase(10, "INSERT INTO gamestate VALUES ('gold', '30')", "INSERT INTO gamestate VALUES ('cash', '100')");
		open();
		assertEquals("30", GameActivity.dcm.getGameStateProperty("diamonds"));
		assertEquals("0", GameActivity.dcm.getGameStateProperty("gold"));
	}

	/** A stored record changed and saved again is written, as reading the table anew shows. */
	@Test
	public void messageMarkedReadIsSaved() {
		// No oldDatabase call here, so open works on whatever file init creates; get(0) relies on
		// the message just stored being the first record.
		open();
		Bundle message = new Bundle();
		message.putString("id", "5");
		message.putString("message", "hello");
		assertTrue(GameActivity.dcm.storeMessage(message));
		String id = GameActivity.dcm.messages.getAllRecords().get(0).getId();
		GameActivity.dcm.setMessageRead(Long.valueOf(id));
		GameActivity.dcm.reloadMessages();
		assertEquals("0", GameActivity.dcm.messages.getRecordById(id).getValue("unread"));
	}

	/** The database file an older game left: its version and rows. */
	private static void oldDatabase(int version, String... inserts) {
		// Uses the file name the game opens, so init finds this file instead of creating a new
		// one.
		File file = RuntimeEnvironment.getApplication().getDatabasePath("airportisland.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		// Only the two tables and the columns the inserts need are created.
		db.execSQL("CREATE TABLE objects (id INTEGER PRIMARY KEY, key TEXT, state TEXT, constructionTimeStamp TEXT, currentLevel TEXT, gridX TEXT, gridY TEXT)");
		db.execSQL("CREATE TABLE gamestate (property TEXT, value TEXT)");
		for (String insert : inserts) db.execSQL(insert);
		// setVersion stores SQLite's user_version in the file, the older version that open then
		// sees and upgrades from.
		db.setVersion(version);
		// Closing releases the file before the game opens it.
		db.close();
	}

	/** The game opens its database as at start-up. */
	private static void open() {
		Application app = RuntimeEnvironment.getApplication();
		Database.setContext(app);
		// A new DataManager replaces whatever an earlier test left in the static field.
		GameActivity.dcm = new DataManager();
		GameActivity.dcm.init(app);
		// tables are cached per process: read this test's database
		for (DataCollection c : DataCollection.getAll()) c.reloadData();
	}
}
