/*
 * Extends the base data manager with a "planes" table that holds the player's airplanes, keyed by
 * id and tied to hangars through a hangarId column. upgrade migrates older saves in stages. Past
 * version 7 it shifts every object by 8 grid cells on each axis, drops objects with negative ids
 * and moves each expansion property name one cell diagonally. Past version 11 it adds any gold
 * balance to diamonds. init opens the planes table, seeds a starting map when the game state has
 * no xp, cash or gold, and then deletes extra planes that share a hangar. The other methods read,
 * write and delete plane records through the shared static collection.
 */
package managers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.StrictMode;

import common.F;

import data.DataCollection;
import data.Database;

import definitions.ExpansionDefinition;

import java.util.ArrayList;
import java.util.HashMap;

import objects.Hangar;

import vehicles.OwnAirplane;

public class DataManager
extends DataCollectionManager
{
    /**
     * Static, so every DataManager instance and caller shares one planes collection; it stays null
     * until init has run.
     */
    public static DataCollection planes;


    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // version 7 moved the objects and the expansion properties
        if (oldVersion < 7 && newVersion >= 7) {
            // Runs for every upgrade that passes version 7 (e.g. 6 to 11).
            F.debug("*** UPDATING DATABASE VERSION FROM " + oldVersion + " TO " + newVersion + " ***");

            if (newVersion >= 7) {
                // moving all objects!
                db.execSQL("UPDATE objects set gridX = CAST(gridX as integer)+8, gridY = CAST(gridY as integer)+8");

                // objects with negative ids are dropped
                db.execSQL("DELETE FROM objects WHERE id < 0");

                // Renames the property for cell (x,y) to the name for (x+1,y+1). The loops run
                // from high to low so that a target name has already been moved away before
                // anything is renamed into it. For example, (6,7) becomes (7,8) before (5,6)
                // becomes (6,7). An ascending order would shift (0,0) to (1,1) and then again to
                // (2,2).
                for (int x = 6; x >= 0; x--) {
                    for (int y = 7; y >= 0; y--) {
                        db.execSQL("UPDATE gamestate SET property = '" + ExpansionDefinition.toGameStatePropertyName(x+1,y+1) + "' WHERE property = '" + ExpansionDefinition.toGameStatePropertyName(x,y) + "'");
                    }
                }
            }
        }

        // Gold converts into diamonds one for one; diamonds are read separately so the code knows
        // whether a 'diamonds' row exists to update.
        if (oldVersion < 11 && newVersion >= 11) {
            int gold = 0;
            int diamonds = 0;
            boolean hasDiamonds = false;

            Cursor rs = db.rawQuery("SELECT value FROM gamestate WHERE property = 'gold'", null);
            if (rs != null) {
                // With no 'gold' row, gold stays 0 and the conversion below is skipped.
                if (rs.moveToFirst()) gold = F.toInt(rs.getString(0), 0);
                rs.close();
            }

            rs = db.rawQuery("SELECT value FROM gamestate WHERE property = 'diamonds'", null);
            if (rs != null) {
                if (rs.moveToFirst()) { hasDiamonds = true; diamonds = F.toInt(rs.getString(0), 0); }
                rs.close();
            }

            // Example: gold 50 and diamonds 10 give diamonds 60 and gold 0. Zero or negative gold
            // leaves both rows unchanged.
            if (gold > 0) {
                F.debug("ADDING " + gold + " DIAMONDS (" + diamonds + " >> " + (diamonds + gold) + ")");
                // A save with no 'diamonds' row gets one, so the gold set to 0 below is not lost.
                if (hasDiamonds) db.execSQL("UPDATE gamestate SET value = '" + (diamonds + gold) + "' where property = 'diamonds'");
                else db.execSQL("INSERT INTO gamestate (property, value) VALUES ('diamonds', ?)", new Object[] { String.valueOf(gold) });
                // Zeroing gold after the transfer keeps the same amount from being held in both
                // currencies.
                db.execSQL("UPDATE gamestate SET value = '0' where property = 'gold'");
            }
        }
    }


    @Override
    public void init(Context context)
    {
        super.init(context);

        // Disk reads and writes are allowed on this thread while init does its database work. The
        // previous policy is saved here and restored before the duplicate check, which therefore
        // runs under the original policy.
        StrictMode.ThreadPolicy old = StrictMode.getThreadPolicy();
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(old).permitDiskWrites().permitDiskReads().build());

        // planes database initialization
        planes = DataCollection.fromSqLite("planes", "id",
            "CREATE TABLE IF NOT EXISTS planes\t\t\t\n" +
            "(\t\t\t\t\t\t\t\t\t\t\t\n" +
            "\t  id INTEGER PRIMARY KEY\t\t\t\t\n" +
            "\t, key TEXT\t\t\t\t\t\t\t\t\n" +
            "\t, departureTimeStamp TEXT\t\t\t\t\n" +
            "\t, arrivalTimeStamp TEXT\t\t\t\t\t\n" +
            "\t, repairTimeStamp TEXT\t\t\t\t\t\n" +
            "\t, destination TEXT\t\t\t\t\t\t\n" +
            "\t, flightCounter TEXT\t\t\t\t\t\n" +
            "\t, totalFlightMinutes TEXT\t\t\t\t\n" +
            "\t, flightMinutesSinceLastRepair TEXT\t\t\n" +
            "\t, repairCounter TEXT\t\t\t\t\t\n" +
            "\t, hangarId TEXT\t\t\t\t\t\t\t\n" +
            ")"
        );

        // A game state with none of xp, cash or gold is treated as a new game and gets the
        // starting roads and buildings below.
        if (
            getGameStateProperty("xp") == null &&
            getGameStateProperty("cash") == null &&
            getGameStateProperty("gold") == null
        ) {
            // Each seed row sets an explicit id and grid cell; state '3' is used for every seeded
            // object.
            Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ( '5','road','3','39','40');");
            Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ( '6','road','3','39','41');");
            Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ( '7','road','3','39','42');");
            Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ( '8','road','3','39','43');");
            Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ( '9','road','3','39','44');");
            Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ('10','road','3','39','45');");
            Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ('11','road','3','39','46');");
            Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ('12','road','3','39','47');");
            Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ('13','road','3','36','40');");
            Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ('14','road','3','36','41');");
            Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ('15','road','3','36','42');");
            Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ('16','road','3','37','42');");
            Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ('17','road','3','38','42');");

            Database.instance.exec("INSERT INTO objects (id,key,state,currentLevel,mirrored,gridX,gridY) VALUES ('1','hangar1','3','0','0','51','45');");
            Database.instance.exec("INSERT INTO objects (id,key,state,currentLevel,mirrored,gridX,gridY,profitTimeStamp) VALUES ('2','bigpark','3','0','0','33','40','" + F.getYYYYMMDDHHSS(120) + "');");
            Database.instance.exec("INSERT INTO objects (id,key,state,currentLevel,mirrored,gridX,gridY) VALUES ('3','fueldepot','3','0','0','48','40');");
            Database.instance.exec("INSERT INTO objects (id,key,state,currentLevel,mirrored,gridX,gridY) VALUES ('4','resort1','3','0','0','37','40');");

            Database.instance.exec("INSERT INTO objects (id,key,state,currentLevel,mirrored,gridX,gridY) VALUES ('18','terminal','3','0','0','48','44');");
            Database.instance.exec("INSERT INTO objects (id,key,state,currentLevel,mirrored,gridX,gridY) VALUES ('19','traffictower','3','0','1','48','47');");
            Database.instance.exec("INSERT INTO objects (id,key,state,currentLevel,mirrored,gridX,gridY) VALUES ('20','runway1','3','0','0','50','42');");

            // Both caches are collected only after all seed rows have been inserted through
            // Database.
            planes.collectCache();
            objects.collectCache();
        }

        StrictMode.setThreadPolicy(old);

        // check for duplicate planes records on same hangar.... delete them
        ArrayList<DataCollection.Record> delete = new ArrayList<DataCollection.Record>();
        // For each record that has not been marked, every other record with the same non-null
        // hangarId is marked, so the first record in list order is kept. Example: A, B and C all
        // on hangar 4. A marks B and C, B and C are then skipped, and only A survives. Records
        // with a null hangarId are never marked and never mark others.
        ArrayList<DataCollection.Record> records = planes.getAllRecords();
            for (DataCollection.Record first  : records) {
                // a record already marked as duplicate must not mark the one that is kept
                if (delete.contains(first)) continue;
                String hangarId = first.getValue("hangarId");
                for (DataCollection.Record second : records) {
                    if (!second.getId().equals(first.getId()) && second.getValue("hangarId") != null && second.getValue("hangarId").equals(hangarId)) {
                        delete.add(second);
                    }
                }
            }
        // Deletion waits until the scan is finished, so the list being scanned is never changed
        // while it is walked.
        for (DataCollection.Record record : delete) planes.delete(record.getId());

        records.clear();
        delete.clear();
    }


    /**
     * @return  ArrayList<DataCollection.Record>
     */
    public ArrayList<DataCollection.Record> getPlanes()
    {
        // Returns every stored plane record as the collection gives it.
        return planes.getAllRecords();
    }


    /**
     * @param   Hangar hangar
     * @return  Integer
     */
    public Integer getAirplaneIdByHangar(Hangar hangar)
    {
        // A missing hangar or hangar id gives null, the same result as a hangar with no plane.
        if (hangar == null || hangar.getId() == null) return null;
        Integer airplaneId = null;

        ArrayList<DataCollection.Record> records = planes.getAllRecords();
        // Compares the stored hangarId text with the hangar id turned into a string. If several
        // records match, the last one in the list wins. The record id is converted with F.toInt,
        // using null as the fallback.
        for (DataCollection.Record record : records) {
            if (record != null && record.getValue("hangarId") != null) {
                if (record.getValue("hangarId").equals(String.valueOf(hangar.getId()))) {
                    airplaneId = F.toInt(record.getId(), null);
                }
            }
        }
        records.clear();
        return airplaneId;
    }


    /**
     * @param   int id
     * @param   HashMap<String, String> props
     * @return  void
     */
    public void saveAirplane(int id, HashMap<String, String> props)
    {
        // The id becomes the record key as a string, and props supplies the column values that
        // update writes.
        DataCollection.Record record = new DataCollection.Record(String.valueOf(id), props);
        planes.update(record);
    }


    /**
     * @param   OwnAirplane
     */
    public void removeAirplane(OwnAirplane plane)
    {
        // A null plane or a plane without an id is ignored.
        if (plane == null || plane.getId() == null) {
            return;
        }
        planes.delete(String.valueOf(plane.getId()));
    }


    @Override
    public void truncateAllData()
    {
        super.truncateAllData();
        // Planes sit outside the base class's collections, so they are truncated here after the
        // base data.
        planes.truncateData();
    }
}
