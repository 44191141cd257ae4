/*
 * Holds one shared SQLite connection for the Android context given to setContext. It is opened
 * lazily through an open helper whose file name and schema version come from the "databaseName"
 * string resource and the "databaseVersion" integer resource. DataCollection reaches it through
 * the static instance. exec logs and swallows statement failures instead of throwing, while
 * getCursor hands back raw cursors that the caller must close. Schema upgrades are passed to
 * GameActivity.dcm.
 */
package data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import common.F;

import engine.GameActivity;

import java.util.ArrayList;

public class Database {

  //--- DEBUG MODE ------------------------------------------------------------
  private static final boolean DEBUG_QUERIES = false;
  //---------------------------------------------------------------------------

  //--- Static Interface ------------------------------------------------------

  public static Database instance;

  public static void setContext(Context context) {
    // Compares contexts by identity, so a different context replaces the instance and its open
    // connection is not closed here.
    if (instance == null || instance.context != context) instance = new Database(context);
  }

  /**
   * Dumps each row of a table to the debug log as a ready-to-paste exec INSERT call, skipping null
   * or empty columns.
   */
  public static void print(String table, String idFieldName) {
    Cursor rs = instance.getCursor("SELECT * FROM " + table + " ORDER BY " + idFieldName, null);
    if (rs != null)
    {
      if (rs.moveToFirst())
      {
        boolean proceed = true;
        while(proceed)
        {
          ArrayList<String> keys = new ArrayList<String>();
          ArrayList<String> values = new ArrayList<String>();
          ArrayList<String> json = new ArrayList<String>();

          for (int i = 0; i < rs.getColumnCount(); i++) {
            String key = rs.getColumnName(i);
            String value = rs.getString(i);

            if (key != null && !key.equals("") && value != null && !value.equals(""))
            {
              keys.add(key);
              values.add(DataCollection.toSql(value));
              json.add(DataCollection.toSql(key)+ ": " +DataCollection.toSql(value));
            }
          }

          if (keys.size() > 0 && values.size() > 0)
          {
            F.debug("Database.instance.exec( \"INSERT INTO " + table + " (" + F.toString(keys,", ") + ") VALUES (" + F.toString(values,", ") + ")\" );");
          }

          proceed = rs.moveToNext();
        }
      }
      rs.close();
    }
  }


  //---------------------------------------------------------------------------

  private Context context;
  private Database(Context context) { this.context = context; }

  private OpenHelper oh;
  private SQLiteDatabase db;

  @Override
  public void finalize() throws Throwable
  {
    disconnect();
    super.finalize();
  }

  public SQLiteDatabase getDb() {
    // Reuses the connection while it is open. After disconnect or an external close, a new helper
    // and connection are created.
    if (db != null && db.isOpen()) return db;
    else {
      if (oh == null) oh = new OpenHelper(context);
      db = oh.getWritableDatabase();
      // Ends any transaction left open on the returned database so callers start outside a
      // transaction.
      if (db.inTransaction()) db.endTransaction();
      return db;
    }
  }

  public void disconnect() {
    try {
      if (db != null) {
        if (db.inTransaction()) db.endTransaction();
        db.close();
      }
      if (oh != null) oh.close();
    } catch (Exception e) { F.debug(e); }
    // The fields are reset even if closing failed, so the next getDb always reopens.
    db = null;
    oh = null;
    SQLiteDatabase.releaseMemory();
  }

  public Cursor getCursor(String query, String[] where) {
    return getDb().rawQuery(query, where);
  }

  public void exec(final String query) {
    try {
      getDb().execSQL(query);
    }
    catch (Exception e) {

      // Collapses whitespace so a multi-line statement is logged on one line.
      Log.e("QUERY ERROR", query.replaceAll("[\\s]+", " ").replaceAll("[\n]+","").trim());
      e.printStackTrace();
    }
  }

  public void execAsynch(final String query) {
    new Thread() {
      public void run() { Database.this.exec(query); }
    }.run();
  }

  //---------------------------------------------------------------------------

  private static class OpenHelper extends SQLiteOpenHelper {
    OpenHelper(Context context) {
      super(
              context,
              context.getResources().getString(context.getResources().getIdentifier("databaseName", "string", context.getPackageName())),
              null,
              context.getResources().getInteger(context.getResources().getIdentifier("databaseVersion", "integer", context.getPackageName()))
      );
    }
    /**
     * Creates no tables; schema is created by the statements callers run, such as the create
     * statement given to DataCollection.fromSqLite.
     */
    public void onCreate(SQLiteDatabase db) {
    }
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      F.debug("**** onUpgrade");
      GameActivity.dcm.upgrade(db, oldVersion, newVersion);
    }
  }

}
