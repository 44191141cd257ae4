/*
 * Keeps an in-memory copy of keyed rows, loaded either from an SQLite table or from a properties
 * asset, and writes table changes back as SQL built from the cached maps. The static factories
 * keep one shared instance per source kind and name in LIST, so every caller asking for the same
 * table or file gets the same cache. Each row is a HashMap of column name to non-blank string
 * value, stored in a Hashtable under its primary key value. Record wraps an id and one such map.
 * Changes to a record returned by the getters change the cache directly until update writes them
 * to the database.
 */
package data;

import android.database.Cursor;
import android.util.Log;

import common.F;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import managers.DataCollectionManager;

/**
* This class provides a in-memory collection for data from either an SqLite table, or from a properties file.
*/
public class DataCollection
{
  /**
   * Created lazily by whichever factory runs first; null until then, so getAll can return null.
   */
  private static ArrayList<DataCollection> LIST; // keep track of this class's static instances
  /**
   * Becomes true once checkCache sees a non-empty table. It is not read anywhere else in this
   * class.
   */
  private boolean cacheCollected = false;
  /**
   * Last id handed out by getNewId. It only grows, so ids stay unique within this instance even
   * when the table is empty.
   */
  private int NEWID = 0;

  //--------------------------------------------------------------------------
  // STATIC INSTANCE MANAGEMENT

  /** Retrieve the static collection array for all the DataCollection instances currently managed. */
  public static ArrayList<DataCollection> getAll() { return LIST; }

  /** Create or return an existing collection from an Sqlite table. */
  public static DataCollection
  fromSqLite(String tableName, String primaryKeyName, String createStatement)
  {
    // Runs on every call, including when a cached instance is returned, so the statement must be
    // safe to repeat.
    if (createStatement != null) Database.instance.exec(createStatement);

    if (LIST == null) LIST = new ArrayList<DataCollection>();
    // Matches on source kind and name only. A later call with a different primary key name gets
    // the first instance and keeps its key.
    for (DataCollection i : LIST) if (i.source == Source.TABLE && i.sourceName.equals(tableName)) return i;

    DataCollection i = new DataCollection(Source.TABLE, tableName, primaryKeyName);
    LIST.add(i);
    i.collectCache();
    return i;
  }

  public static DataCollection fromPropertiesFile(String fileName, String dbPrimaryKeyName)
  {
    if (LIST == null) LIST = new ArrayList<DataCollection>();
    for (DataCollection i : LIST) if (i.source == Source.FILE && i.sourceName.equals(fileName)) return i;

    DataCollection i = new DataCollection(Source.FILE, fileName, dbPrimaryKeyName);
    LIST.add(i);
    i.collectCache();
    return i;
  }

//------------------------------------------------------------------------------
// CLASS CODE

  public enum Source { TABLE, FILE };

  private
  DataCollection(Source source, String sourceName, String dbPrimaryKeyName)
  {
    this.source = source;
    this.sourceName = sourceName;
    this.dbPrimaryKeyName = dbPrimaryKeyName;
    this.table = new Hashtable<String, HashMap<String, String>>();
    // Loads rows as soon as the instance exists; the factories call collectCache again after
    // adding it to LIST.
    collectCache();
  }

  private Source source;
  private String sourceName;
  private String dbPrimaryKeyName;
  /**
   * Keyed by the primary key value (or by the prefix before the first dot for file sources).
   * Hashtable rejects null keys and values.
   */
  private Hashtable<String, HashMap<String, String>> table;

  public void reloadData()
  {
    collectCache();
  }

  //------------------------------------------------------------------------------
  // DATA MANAGEMENT

  public long size() { checkCache(); return this.table.size(); }

  public Record getRecordById(String id)
  {
    checkCache();
    // The record shares the cached map rather than a copy, so setValue on it edits the cache in
    // place.
    return table.get(id) == null ? null : new Record(id, this.table.get(id));
  }

  public ArrayList<Record> getAllRecords()
  {
    checkCache();
    ArrayList<Record> result = new ArrayList<Record>();
    // Order follows the Hashtable's iteration and is not the primary key order used by the SELECT.
    ArrayList<String> list = new ArrayList<String>(); list.addAll(table.keySet());
    for(String id : list) result.add(new Record(id, this.table.get(id)));
    list.clear();
    return result;
  }

  public ArrayList<Record> getAllRecordsWherePropertyIsNotEmpty(String property)
  {
    checkCache();
    ArrayList<Record> result = new ArrayList<Record>();
    ArrayList<String> list = new ArrayList<String>(); list.addAll(table.keySet());
    for(String id : list) {
      HashMap<String, String> data = table.get(id);
      // A value made only of spaces counts as empty, matching how collectCache drops blank values.
      if(data.containsKey(property) && data.get(property) != null && !data.get(property).trim().equals(""))
        result.add(new Record(id, data));
    }
    list.clear();
    return result;
  }

  public ArrayList<Record> getAllRecordsWherePropertyIsValue(String property, String value)
  {
    checkCache();
    ArrayList<Record> result = new ArrayList<Record>();
    // A null value never matches, so the result is empty instead of matching missing properties.
    if (value != null) {
      ArrayList<String> list = new ArrayList<String>(); list.addAll(table.keySet());
      for(String id : list) {
        HashMap<String, String> data = table.get(id);
        if (data != null && data.get(property) != null && data.get(property).equals(value))
          result.add(new Record(id, data));
      }
      list.clear();
    }
    return result;
  }

  public void truncateData() {
    checkCache();
    // File sources are read-only here; truncate and delete leave both the cache and the asset
    // untouched.
    if (this.source == Source.TABLE) {
      this.table.clear();
      Database.instance.exec(F.toString("DELETE FROM ", this.sourceName));
    }
  }

  public void delete(String id) {
    checkCache();
    if (this.source == Source.TABLE) {
      this.table.remove(id);
      // The id is quoted by toSql, so an empty id becomes "= null", which matches no row.
      Database.instance.execAsynch(F.toString("DELETE FROM ", this.sourceName, " WHERE " + this.dbPrimaryKeyName + " = ", DataCollection.toSql(id)));
    }
  }

  //--- Update/Insert --------------------------------------------------------

  public void update(Record rec) { checkCache(); this.update(rec.id, rec); }

  /**
   * Only table sources are written. Either a real id or a record with data is needed. An id of
   * null or "0" means insert with a fresh id from getNewId. An id not present in the cache also
   * inserts, using the given id.
   */
  public synchronized void update(String id, Record rec)
  {
    checkCache();
    if (this.source == Source.TABLE && ((id != null && !id.equals("0")) || (rec != null && rec.data != null && rec.data.size() != 0)))
    {
      // Snapshot of the cached row, taken before any id is assigned. It is used only by the update
      // branch to decide whether anything changed.
      Record currentRecord = new Record(id, table.get(id));
      boolean isUpdate = true;
      if (id == null || id.equals("0")) {
        isUpdate = false;
        id = String.valueOf(getNewId());
        // Puts the new id into the record's own map under the primary key column, so the INSERT
        // below includes it.
        rec.setId(this.dbPrimaryKeyName, id);
      }
      if (table.get(id) == null) isUpdate = false;

      if (isUpdate == false) {
        // The cache now holds the record's own map, so later setValue calls on rec reach the cache
        // without another update.
        table.put(id, rec.data);
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();

        ArrayList<String> list = new ArrayList<String>(); list.addAll(rec.data.keySet());
        for(String k : list) { keys.add(k); values.add(DataCollection.toSql(rec.data.get(k))); }
        list.clear();

        // Column order in keys and values comes from the same key list, so they line up pair by
        // pair.
        Database.instance.execAsynch(F.toString("INSERT INTO ", this.sourceName, " (", F.toString(keys, ","), ") VALUES (", F.toString(values, ","), ")"));
        keys.clear(); values.clear();
      }
      // A record that wraps the cached map itself (as getRecordById gives) always compares equal
      // to the cache, so it is written as it is.
      else if (rec.data == currentRecord.data || rec.isDifferent(currentRecord)) {
        table.put(id, rec.data);
        ArrayList<String> list = new ArrayList<String>(); list.addAll(rec.data.keySet());
        ArrayList<String> pairs = new ArrayList<String>();
        for(String k : list) {
          // The primary key is left out of SET and used only in the WHERE clause.
          if (!k.equals(this.dbPrimaryKeyName)) pairs.add(k + " = " + DataCollection.toSql(rec.data.get(k)));
        }
        list.clear();

        Database.instance.execAsynch(F.toString("UPDATE ", this.sourceName, " SET ", F.toString(pairs, ","), " WHERE " + this.dbPrimaryKeyName + " = ", DataCollection.toSql(id)));
        pairs.clear();
      }
    }
  }

  //--------------------------------------------------------------------------
  // CACHE MANAGEMENT

  public void collectCache() {
    // Clears the cache first, so a failed query or missing asset leaves the collection empty.
    this.table.clear();
    if (this.source == Source.TABLE) {
      // Columns whose value is null or blank are skipped. A row with no usable columns is dropped,
      // and so is a row whose primary key column is missing or null.
      Cursor rs = Database.instance.getCursor(F.toString("SELECT * FROM ", this.sourceName, " ORDER BY ", this.dbPrimaryKeyName), null);
      if (rs == null) return;
      if (rs.moveToFirst()) {
        boolean proceed = true;
        while (proceed) {
          HashMap<String,String> row = new HashMap<String,String>();
          for (int i = 0; i < rs.getColumnCount(); i++) {
            String key = rs.getColumnName(i);
            String value = rs.getString(i);
            if (key != null && !key.trim().equals("") && value != null &&!value.trim().equals("")) {
              row.put(key, value);
              if (key != null && !key.equalsIgnoreCase("blocksX")) {
                key.equalsIgnoreCase("blocksY");
              }
            }
          }
          if (!row.isEmpty())
          {
            if (this.table == null) Log.e("DC INCONSISTENT", "table == null (" + this.sourceName +")");
            else if (rs.getColumnIndex(this.dbPrimaryKeyName) < 0) Log.e("DC INCONSISTENT", this.dbPrimaryKeyName +" not found in " + this.sourceName );
            else if (rs.getString(rs.getColumnIndex(this.dbPrimaryKeyName)) == null) Log.e("DC INCONSISTENT", this.dbPrimaryKeyName +" == null in " + this.sourceName );
            else this.table.put(rs.getString(rs.getColumnIndex(this.dbPrimaryKeyName)), row);
          }
          // moveToNext returns false after the last row, which ends the loop.
          proceed = rs.moveToNext();
        }
      }
      rs.close();
    }
    if (this.source == Source.FILE) {
      Properties properties = new Properties();
      try {
        // File sources are read from the app's assets, through the context held by
        // DataCollectionManager.
        InputStream in = DataCollectionManager.getContext().getAssets().open(this.sourceName);
        try { properties.load(in); } finally { in.close(); }
        ArrayList<String> passed = new ArrayList<String>();
        for (Object ko : properties.keySet())
        {
          String k = (String) ko;
          // Only keys with a dot form rows. For example, "sword.damage=5" and "sword.name=Blade"
          // give row "sword" holding {key=sword, damage=5, name=Blade}. Dot-less keys are ignored.
          int position = k.indexOf(".");
          if (position > -1) {
            String id = k.substring(0, position);
            // Each id is built once from a full scan of all keys, so later keys with the same
            // prefix are skipped.
            if (passed.contains(id)) continue;
            passed.add(id);

            HashMap<String, String> rowData = new HashMap<String, String>();
            String p = id+".";
            rowData.put("key", id);
            for(Object ko2 : properties.keySet())
            {
              String k2 = (String) ko2;
              if(k2.startsWith(p)) {
                String key = k2.substring(p.length());
                String value = properties.getProperty(k2);
                if (key != null && !key.trim().equals("") && value != null && !value.trim().equals(""))
                  rowData.put(key, value);
              }
            }
            this.table.put(id, rowData);
          }
        }
        passed.clear();
      } catch(Exception e) {
        // Any failure, such as a missing asset or a bad stream, is only logged. Rows already added
        // stay in the cache.
        F.debug(e);
      } // catch
    }
  }

  public void print() {
    for(String id : this.table.keySet())
    {
      Record rec = new Record(id, this.table.get(id));
      F.debug(rec.toString());
    }
  }

  //------------------------------------------------------------------------------
  // EXTRA CODE

  private void checkCache() { if (this.cacheCollected == false) this.cacheCollected = (this.table != null && this.table.size() > 0); }

  /**
   * Parses ids with Integer.valueOf, so sorting throws NumberFormatException if any id is not a
   * decimal integer.
   */
  private static Comparator<Record> comparator = new Comparator<Record>() {
    @Override
    public int compare(Record o1, Record o2)
    {
      return (Integer.valueOf(o1.getId()) < Integer.valueOf(o2.getId())) ? -1 : (Integer.valueOf(o1.getId()) > Integer.valueOf(o2.getId())) ? 1 : 0;
    }
  };

  /**
   * Returns one more than the larger of the highest cached id and the last issued id. For example,
   * with ids 3, 7 and 12 and NEWID at 0, max is 13 and NEWID becomes max(13, 1) = 13.
   */
  public int getNewId()
  {
    ArrayList<Record> records = getAllRecords();

    if (records.size() > 0) {
      Collections.sort(records, comparator);
      int max = Integer.valueOf(records.get(records.size() - 1).getId()) + 1;
      NEWID = Math.max(max, NEWID + 1);
      records.clear();
    }
    else NEWID++;

    return NEWID;
  }

  public static String toSql(String value)
  {
    // Doubles single quotes and wraps the value in quotes. Null or empty input gives the bare SQL
    // null, so for example O'Neil becomes 'O''Neil'.
    return (value != null && !value.isEmpty()) ? "'" + value.replace("'", "''") + "'" : "null";
  }

  //----------------------------------------------------------------------------
  // STATIC SUB-CLASS

  public static class Record {
    private String id;
    private HashMap<String, String> data;
    /**
     * Set only by setId. Records built by the collection leave it null, so toString prints "null="
     * for them.
     */
    private String idName;

    public Record() {
      this.data = new HashMap<String, String>();
    }

    public Record(String id, HashMap<String, String> data) {
      this.id = id;
      this.data = data;
    }

    //--- Getters/Setters ------------------------------------------------------

    public String getId() { return id; }

    public HashMap<String, String> getData() { return data; }
    public String getValue(String key) { return (data == null) ? null : data.get(key); }

    public void setId(String primaryKeyName, String value) {
      data.put(primaryKeyName, value);
      this.id = value;
      this.idName = primaryKeyName;
    }

    public void setValue(String key, String value) {
      data.put(key, value);
    }

    //--- Methods --------------------------------------------------------------

    public boolean isDifferent(Record modelo)
    {
      // Two records differ when their ids differ or their non-blank data differs. Blank values are
      // ignored, so {a=1, b=" "} equals {a=1}.
      return ( (this.id == null && modelo.id != null) || (this.id != null && modelo.id == null) ||
        (this.id != null && modelo.id != null && !this.id.equals(modelo.id)) ||
        !this.dataToString().equals(modelo.dataToString()) );
    }

    @Override
    public String toString() {
      ArrayList<String> kv = new ArrayList<String>();
      if (data != null) {
        kv.add(this.idName + "=" + DataCollection.toSql(id));
        for(String k: data.keySet()) kv.add(k + "=" + DataCollection.toSql(data.get(k)));
        return F.toString(kv, ", ");
      }
      else return this.idName + "=" + id + " {NO DATA}";
    }

    private String dataToString()
    {
      if (data != null)
      {
        ArrayList<String> list = new ArrayList<String>();
        for (String key : data.keySet()) {
          if (data.get(key) != null && !data.get(key).trim().equals("")) list.add("{" +key + "=" + data.get(key) + "}");
        }
        // Sorting makes the text independent of HashMap order, so equal contents always give equal
        // strings.
        Collections.sort(list);
        String result = F.toString(list,",");
        list.clear();
        return result;
      }
      return "";
    }

  }
}
