/*
 * Keeps the game's persistent data in SQLite-backed DataCollection tables: bought SKUs, placed
 * objects, game-state and API key/value pairs, inventory and received items, price points, friend
 * messages and gifts, plus read-only object definitions from a properties file. init must run
 * first, since it sets the static context, creates each table and loads the definitions; until
 * then most collection fields are null and only some accessors check for that. Callers then go
 * through typed getters and setters that wrap rows as DataCollection.Record, keyed by the id
 * column named in setId. Messages and gifts use the stored game-state property max_message_id or
 * max_gift_id to reject ids already seen.
 */
package managers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.StrictMode;

import common.F;

import data.DataCollection;
import data.Database;

import engine.GameActivity;

import items.Item;
import items.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import objects.PricePoint;
import objects.StaticUnit;

public class DataCollectionManager {
	/**
	 * Static so getContext can be reached without an instance; it stays null until init has run
	 * once.
	 */
	private static Context context;

	public static Context getContext() {
		return context;
	}

	protected DataCollection definitions;
	protected DataCollection gamestate;
	protected DataCollection apidata;
	protected DataCollection itemsInInventory;
	protected DataCollection itemsReceived;
	protected DataCollection objects;
	protected DataCollection pricepoints;
	protected DataCollection purchased;
	protected DataCollection messages;
	protected DataCollection gifts;
	/**
	 * Game-state property name under which the app version of the first launch is kept; init
	 * writes it only when absent.
	 */
	public static String GAME_VERSION_ON_FIRST_PLAY = "GameVersionOnFirstPlay";


	public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Must run before any other method here, because every collection field is assigned in this
	 * method.
	 */
	public void init(Context c) {
		context = c;
		// The current thread policy is saved and widened to permit disk reads and writes while the
		// tables are created, then restored at the end so the relaxation covers only this setup.
		StrictMode.ThreadPolicy old = StrictMode.getThreadPolicy();
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(old).permitDiskWrites().permitDiskReads().build());

		// Removes a table named purchases, which differs from the purchased table created next.
		Database.instance.exec("DROP TABLE IF EXISTS purchases");
		purchased = DataCollection.fromSqLite("purchased", "id", 
				"CREATE TABLE IF NOT EXISTS purchased\t\t\n" +
						"(\t\t\t\t\t\t\t\t\t\t\n" +
						"\t  id INTEGER PRIMARY KEY\t\t\t\t\n" +
						"\t, sku TEXT\t\t\t\t\t\t\t\t\n" +
						"\t, orderId BLOB\t\t\t\t\t\t\t\n" +
						"\t, purchaseData BLOB\t\t\t\t\t\t\n" +
						"\t, signature BLOB\t\t\t\t\t\t\n" +
				")"
				);
		
		objects = DataCollection.fromSqLite("objects", "id", 
				"CREATE TABLE IF NOT EXISTS objects\t\t\t\n" +
						"(\t\t\t\t\t\t\t\t\t\t\n" +
						"\t  id INTEGER PRIMARY KEY\t\t\t\t\n" +
						"\t, key TEXT\t\t\t\t\t\t\t\t\n" +
						"\t, state TEXT\t\t\t\t\t\t\t\n" +
						"\t, constructionTimeStamp TEXT\t\t\t\n" +
						"\t, upgradeTimeStamp TEXT\t\t\t\t\t\n" +
						"\t, demolishTimeStamp TEXT\t\t\t\t\n" +
						"\t, profitTimeStamp TEXT\t\t\t\t\t\n" +
						"\t, currentLevel TEXT\t\t\t\t\t\t\n" +
						"\t, currentTenants TEXT\t\t\t\t\t\n" +
						"\t, currentEmployees TEXT\t\t\t\t\t\n" +
						"\t, powerConsumption TEXT\t\t\t\t\t\n" +
						"\t, blockSize TEXT\t\t\t\t\t\t\n" +
						"\t, mirrored TEXT\t\t\t\t\t\t\t\n" +
						"\t, gridX TEXT\t\t\t\t\t\t\t\n" +
						"\t, gridY TEXT\t\t\t\t\t\t\t\n" +
				")"
				);

		// The game-state and API tables are keyed by the text column property, so a record's id is
		// the property name.
		gamestate = DataCollection.fromSqLite("gamestate", "property", 
				"CREATE TABLE IF NOT EXISTS gamestate\t\t\n" +
						"(\t\t\t\t\t\t\t\t\t\t\n" +
						"\t  property TEXT\t\t\t\t\t\t\t\n" +
						"\t, value TEXT\t\t\t\t\t\t\t\n" +
				")"
				);

		apidata = DataCollection.fromSqLite("apidata", "property", 
				"CREATE TABLE IF NOT EXISTS apidata\t\t\t\n" +
				"(\t\t\t\t\t\t\t\t\t\t\n" +
				"\t  property TEXT\t\t\t\t\t\t\t\n" +
				"\t, value TEXT\t\t\t\t\t\t\t\n" +
				")"
				);

		itemsInInventory = DataCollection.fromSqLite("items", "id", 
				"CREATE TABLE IF NOT EXISTS items\t\t\t\n" +
				"(\t\t\t\t\t\t\t\t\t\t\n" +
				"\t  id INTEGER PRIMARY KEY\t\t\t\t\n" +
				"\t, key TEXT\t\t\t\t\t\t\t\t\n" +
				"\t, parameters TEXT\t\t\t\t\t\t\n" +
				")"
				);

		itemsReceived = DataCollection.fromSqLite("items_received", "id", 
				"CREATE TABLE IF NOT EXISTS items_received\t\n" +
						"(\t\t\t\t\t\t\t\t\t\t\n" +
						"\t  id INTEGER PRIMARY KEY\t\t\t\t\n" +
						"\t, key TEXT\t\t\t\t\t\t\t\t\n" +
						"\t, parameters TEXT\t\t\t\t\t\t\n" +
				")"
				);

		// Price points are keyed by their text name rather than by a numeric id.
		pricepoints = DataCollection.fromSqLite("pricepoints", "name", 
				"CREATE TABLE IF NOT EXISTS pricepoints\t\t\n" +
				"(\t\t\t\t\t\t\t\t\t\t\n" +
				"\t  name TEXT PRIMARY KEY\t\t\t\t\t\n" +
				"\t, dollar TEXT\t\t\t\t\t\t\t\n" +
				"\t, euro TEXT\t\t\t\t\t\t\t\t\n" +
				"\t, amount_cash TEXT\t\t\t\t\t\t\n" +
				"\t, amount_gold TEXT\t\t\t\t\t\t\n" +
				"\t, amount_diamonds TEXT\t\t\t\t\t\n" +
				")"
				);

		messages = DataCollection.fromSqLite("messages", "id",  
				"CREATE TABLE IF NOT EXISTS messages\t\t\n" +
				"(\t\t\t\t\t\t\t\t\t\t\n" +
				"\t  id INTEGER PRIMARY KEY\t\t\t\t\n" +
				"\t, friend_id TEXT\t\t\t\t\t\t\n" +
				"\t, friend_name TEXT\t\t\t\t\t\t\n" +
				"\t, message TEXT\t\t\t\t\t\t\t\n" +
				"\t, unread INTEGER DEFAULT 1\t\t\t\t\n" +
			")"
		);
		
		gifts = DataCollection.fromSqLite("gifts", "id",  
				"CREATE TABLE IF NOT EXISTS gifts\t\t\t\n" +
				"(\t\t\t\t\t\t\t\t\t\t\n" +
				"\t  id INTEGER PRIMARY KEY\t\t\t\t\n" +
				"\t, friend_id TEXT\t\t\t\t\t\t\n" +
				"\t, friend_name TEXT\t\t\t\t\t\t\n" +
				"\t, gift TEXT\t\t\t\t\t\t\t\t\n" +
			")"
		);
		
		// Definitions come from a bundled properties file and are keyed by "key";
		// getObjectProperty and the getKeysWith methods read them.
		definitions = DataCollection.fromPropertiesFile("files/objects.properties", "key");

		// Because of the null check, the version is recorded on the first run only, and later runs
		// keep the first value.
		if (getGameStateProperty(GAME_VERSION_ON_FIRST_PLAY, null) == null)
			setGameStateProperty(GAME_VERSION_ON_FIRST_PLAY, GameActivity.getVersion());

		StrictMode.setThreadPolicy(old);
	}

	public void initData() {

	}

	public DataCollection getApiData() {
		return apidata;
	}

	/**
	 * Truncates every collection returned by DataCollection.getAll, not only the fields of this
	 * class.
	 */
	public void truncateAllData() {
		ArrayList<DataCollection> list = DataCollection.getAll();
		if (list != null) {
			for (DataCollection dc : list) {
				dc.truncateData();
			}
		}
	}


	/**
	 * Builds matching column and value lists so optional fields that are null are left out of the
	 * INSERT; sku and the new id are always included.
	 */
	public void addPurchase(String sku, String orderId, String purchaseData, String signature) {
		ArrayList<String> keys = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();
		keys.add("id");values.add(String.valueOf(purchased.getNewId()));
		keys.add("sku");values.add(DataCollection.toSql(sku));
		if (orderId != null) {
			keys.add("orderId");values.add(DataCollection.toSql(orderId));
		}
		if (purchaseData != null) {
			keys.add("purchaseData");values.add(DataCollection.toSql(purchaseData));
		}
		if (signature != null) {
			keys.add("signature");values.add(DataCollection.toSql(signature));
		}
		
		// The row is written with raw SQL through Database rather than through purchased, and
		// collectCache is then called on the collection; keep that order if the insert changes.
		Database.instance.exec("INSERT INTO purchased (" + F.toString(keys, ",") + ") VALUES (" + F.toString(values, ",") + ")");
		purchased.collectCache();
		purchased.print();
	}


	public ArrayList<DataCollection.Record> getPurchases() {
		if (purchased == null) return null;
		return purchased.getAllRecords();
	}

	public void removePurchase(String id) {
		if (id != null) {
			purchased.delete(id);
		}
	}

	public void clearPurchases() {
		if (purchased != null) {
			purchased.truncateData();
		}
	}


	/**
	 * Counts every stored object record; objectCount(key) counts only those whose key column
	 * equals the given value.
	 */
	public int getObjectCount() {
		ArrayList<DataCollection.Record> objs = objects.getAllRecords();
		int count = objs.size();
		objs.clear();
		return count;
	}

	public boolean objectWithIdExists(int id) {
		return objects.getRecordById(String.valueOf(id)) != null;
	}

	public ArrayList<DataCollection.Record> getObjects() {
		return objects.getAllRecords();
	}

	public int objectCount(String key) {
		ArrayList<DataCollection.Record> objs = objects.getAllRecordsWherePropertyIsValue("key", key);
		int count = objs.size();
		objs.clear();
		return count;
	}

	/**
	 * Each inventory row becomes an Item built from its numeric id, key and parameters string; the
	 * id column must parse as an Integer or Integer.valueOf throws.
	 */
	public ArrayList<Item> getItemsInInventory() {
		ArrayList<Item> result = new ArrayList<Item>();
		ArrayList<DataCollection.Record> records = itemsInInventory.getAllRecords();
		for (DataCollection.Record item : records) {
			result.add(Item.get(Integer.valueOf(item.getId()), item.getValue("key"), item.getValue("parameters")));
		}
		records.clear();
		return result;
	}

	public ArrayList<Item> getItemsReceived() {
		ArrayList<Item> result = new ArrayList<Item>();
		ArrayList<DataCollection.Record> records = itemsReceived.getAllRecords();
		for (DataCollection.Record item : records) {
			result.add(Item.get(Integer.valueOf(item.getId()), item.getValue("key"), item.getValue("parameters")));
		}
		records.clear();
		return result;
	}

	/**
	 * An item without an id gets a fresh one from the inventory collection, and the id read back
	 * from the record after update is returned so the caller can keep it.
	 */
	public Integer saveItem(Item i) {
		DataCollection.Record r = new DataCollection.Record();
		Integer id = i.getId();
		if (id == null) {
			id = itemsInInventory.getNewId();
		}
		r.setId("id", String.valueOf(id));
		r.setValue("key", i.getKey());
		r.setValue("parameters", i.getParametersAsString());
		itemsInInventory.update(r);
		// update() stores an id of 0 under a new id and puts that id in the record
		return Integer.valueOf(r.getId());
	}

	/**
	 * Same as saveItem but writes to the received-items table and returns nothing.
	 */
	public void saveItemReceived(Item i) {
		DataCollection.Record r = new DataCollection.Record();
		Integer id = i.getId();
		if (id == null) {
			id = itemsReceived.getNewId();
		}
		r.setId("id", String.valueOf(id));
		r.setValue("key", i.getKey());
		r.setValue("parameters", i.getParametersAsString());
		itemsReceived.update(r);
	}

	public void removeItem(Item i) {
		if (i.getId() != null) {
			itemsInInventory.delete(String.valueOf(i.getId()));
		}
	}
	
	/**
	 * The properties map becomes the whole record stored under this id.
	 */
	public void saveObject(String id, HashMap<String, String> properties) {
		if (objects != null) {
			DataCollection.Record r = new DataCollection.Record(id, properties);
			objects.update(r);
		}
	}

	public void saveObject(StaticUnit obj, HashMap<String, String> properties) {
		if (objects != null) {
			DataCollection.Record r = new DataCollection.Record(String.valueOf(obj.getId()), properties);
			objects.update(r);
		}
	}

	public void removeObject(StaticUnit obj) {
		if (objects != null && obj.getId() != null) {
			objects.delete(String.valueOf(obj.getId()));
		}
	}

	/**
	 * A null objectId gives an empty map rather than a lookup.
	 */
	public HashMap<String, String> getObjectProperties(Integer objectId) {
		HashMap<String, String> result = new HashMap<String, String>();
		if (objectId != null) {
			result = objects.getRecordById(String.valueOf(objectId)).getData();
		}
		return result;
	}

	/**
	 * Collects price point names from keys ending in ".name", then reads each point's fields as
	 * "<name>.dollar", "<name>.euro", "<name>.cash_value" and so on. For example "p1.name=starter"
	 * makes it read "starter.dollar".
	 */
	public void savePricePoints(Properties priceProps) {
		ArrayList<String> prices = new ArrayList<String>(); 
		for (Object k : priceProps.keySet()) {
			String key = (String)k;
			if (key.endsWith(".name")) {
				prices.add(priceProps.getProperty(key));
			}
		}

		if (prices == null || prices.size() == 0) {
			return;
		}
		// The table is cleared only after at least one name was found, so properties with no
		// ".name" keys leave the stored price points as they were.
		pricepoints.truncateData();
		for (String name : prices) {
			DataCollection.Record r = new DataCollection.Record();
			r.setId("name", name);
			r.setValue("dollar", priceProps.getProperty(name + ".dollar"));
			r.setValue("euro", priceProps.getProperty(name + ".euro"));
			r.setValue("amount_cash", priceProps.getProperty(name + ".cash_value"));
			r.setValue("amount_gold", priceProps.getProperty(name + ".gold_value"));
			r.setValue("amount_diamonds", priceProps.getProperty(name + ".diamonds_value"));
			pricepoints.update(name, r);
		}
		prices.clear();

	}

	/**
	 * Turns each stored price row back into a PricePoint; the name comes from the record id, and
	 * the three amounts are read as integers with 0 as the fallback.
	 */
	public ArrayList<PricePoint> getPricePoints() {
		ArrayList<PricePoint> result = new ArrayList<PricePoint>();
		ArrayList<DataCollection.Record> records = pricepoints.getAllRecords(); 
		for (DataCollection.Record r : records) {
			PricePoint pp = new PricePoint();
			pp.name = r.getId();
			pp.cashAmount = F.toInt(r.getValue("amount_cash"), 0);
			pp.goldAmount = F.toInt(r.getValue("amount_gold"), 0);
			pp.diamondsAmount = F.toInt(r.getValue("amount_diamonds"), 0);
			pp.dollarPrice = r.getValue("dollar");
			pp.euroPrice = r.getValue("euro");
			result.add(pp);
		}
		records.clear();
		return result;
	}

	/**
	 * Returns the key of each definition whose given property is not empty.
	 */
	public ArrayList<String> getKeysWithProperty(String property) {
		ArrayList<String> result = new ArrayList<String>();
		ArrayList<DataCollection.Record> items = definitions.getAllRecordsWherePropertyIsNotEmpty(property);
		for (DataCollection.Record item : items) {
			result.add(item.getValue("key"));
		}
		items.clear();
		return result;
	}

	/**
	 * Returns the key of each definition whose given property equals the value.
	 */
	public ArrayList<String> getKeysWithPropertyAndValue(String property, String value) {
		ArrayList<String> result = new ArrayList<String>();
		ArrayList<DataCollection.Record> items = definitions.getAllRecordsWherePropertyIsValue(property, value);
		for (DataCollection.Record item : items) {
			result.add(item.getValue("key"));
		}
		items.clear();
		return result;
	}

	public int getNewIdForNewObject() {
		return objects.getNewId();
	}

	public String getObjectProperty(String key, String property) {
		return getObjectProperty(key, property, "");
	}


	/**
	 * Looks up in this order: the API value stored as "<key>.<property>" (for key "house" and
	 * property "cost", the API id "house.cost"), then the definitions record for key, then the
	 * default. If apidata is not set up, the default is returned at once.
	 */
	public String getObjectProperty(String key, String property, String defaultValue) {
		if (apidata == null) return defaultValue;

		String result = null;
		String newKey = String.format("%s.%s", key, property);
		DataCollection.Record r = apidata.getRecordById(newKey);
		if (r != null) {
			result = r.getValue("value");
		}
		if (result != null) {
			return result;
		}

		if (definitions != null) {
			r = definitions.getRecordById(key);
			if (r != null) {
				result = r.getValue(property);
				if (result != null) {
					return result;
				}
			}
		}
		return defaultValue;
	}

	public void setApiProperty(String property, String value) {
		DataCollection.Record r = new DataCollection.Record();
		r.setId("property", property);
		r.setValue("value", value);
		apidata.update(r);
	}

	/**
	 * Replaces all API data: the table is truncated before the new entries are stored, and the
	 * caller's Properties object is cleared afterwards.
	 */
	public void saveApiProperties(Properties props) {
		if (props != null) {
			apidata.truncateData();
			for (Map.Entry<Object, Object> e : props.entrySet()) {
				// Entries whose value contains the text "entry corrupt" are skipped.
				if (!e.getValue().toString().contains("entry corrupt")) {
					setApiProperty(e.getKey().toString(), e.getValue().toString());
				}
			}
			props.clear();
		}
	}


	public String getApiProperty(String property) {
		return getApiProperty(property, null);
	}


	/**
	 * Returns null rather than the default when apidata is not set up; otherwise the stored value,
	 * or the default if none is stored.
	 */
	public String getApiProperty(String property, String defaultValue) {
		if (apidata == null) return null;

		String result = null;
		DataCollection.Record r = apidata.getRecordById(property);
		if (r != null) {
			result = r.getValue("value");
		}
		if (result != null) {
			return result;
		}
		return defaultValue;
	}

	/**
	 * String.valueOf turns a null Integer or Long into the text "null", which is then stored as
	 * the value.
	 */
	public void setGameStateProperty(String property, Integer value) {
		setGameStateProperty(property, String.valueOf(value));
	}

	public void setGameStateProperty(String property, Long value) {
		setGameStateProperty(property, String.valueOf(value));
	}

	public void setGameStateProperty(String property, String value) {
		if (gamestate != null) {
			DataCollection.Record r = new DataCollection.Record();
			r.setId("property", property);
			r.setValue("value", value);
			gamestate.update(r);
		}
	}
	
	/**
	 * A missing property splits the empty string, which in Java yields one empty element; pattern
	 * is a regular expression as String.split requires.
	 */
	public ArrayList<String> getGameStatePropertyAsArrayList(String property, String pattern) {
		return F.toArrayList(getGameStateProperty(property, "").split(pattern));
	}

	public String getGameStateProperty(String property) {
		return getGameStateProperty(property, null);
	}

	/**
	 * Returns the default both when gamestate is not set up and when no record or value exists for
	 * the property.
	 */
	public String getGameStateProperty(String property, String defaultValue) {
		if (gamestate == null) return defaultValue;

		String result = null;
		DataCollection.Record r = gamestate.getRecordById(property);
		if (r != null) {
			result = r.getValue("value");
		}
		if (result != null) {
			return result;
		}
		return defaultValue;
	}

	/**
	 * The unread flag is reset with raw SQL for the whole table, so the collection is reloaded
	 * afterwards to pick up the change.
	 */
	public void setMessagesRead() {
		Database.instance.exec("UPDATE messages SET unread = 0");
		messages.reloadData();
	}

	public ArrayList<Message> getFriendMessages() {
		ArrayList<Message> result = new ArrayList<Message>();
		if (messages != null) {
			ArrayList<String> fbids = new ArrayList<String>();

			ArrayList<DataCollection.Record> records = messages.getAllRecords();
			// Orders records by numeric id, highest first.
			Comparator<DataCollection.Record> comparator = new Comparator<DataCollection.Record>() {
				public int compare(DataCollection.Record r1, DataCollection.Record r2) {
					int result = 0;
					if (F.toLong(r1.getId(),0) > F.toLong(r2.getId(),0)) result = -1;
					else if (F.toLong(r1.getId(),0) < F.toLong(r2.getId(),0)) result = 1;
					return result;
				}
			};

			Collections.sort(records, comparator);
			records.clear();

			for (String fbid : fbids) {
				// check if friend exists
				ApiManager.checkIfFriendExists(fbid);
			}

		}

		return result;
	}

	public void removeFriendMessage(Long id) {
		messages.delete(String.valueOf(id));
	}

	/**
	 * Uses the stored max_message_id to drop duplicates: an incoming id is stored only if it is
	 * greater, and in that case the new maximum is saved first. With a stored maximum of 5, an id
	 * of 5 or less returns false and an id of 7 is added.
	 */
	public boolean storeMessage(Bundle data) {
		long maxId = F.toLong(getGameStateProperty("max_message_id"), 0L);
		long newId = F.toLong(data.getString("id"), 0);
		if (newId > maxId) {
			setGameStateProperty("max_message_id", newId);
			F.debug("adding message with id " + newId);
			DataCollection.Record r = new DataCollection.Record();
			r.setId("id", data.getString("id"));
			r.setValue("friend_id", data.getString("fbid"));
			r.setValue("friend_name", data.getString("name"));
			r.setValue("message", data.getString("message"));
			messages.update(r);
			
			// After the new record is stored, every message record is read back and sorted by id,
			// highest first, before the renumbering loop.
			ArrayList<DataCollection.Record> messageRecords = messages.getAllRecords();
			// sort records by id, descending
			Collections.sort(messageRecords, new Comparator<DataCollection.Record>() {
				public int compare(DataCollection.Record r1, DataCollection.Record r2) {
					int result = 0;
					if (F.toLong(r1.getId(),0) > F.toLong(r2.getId(),0)) result = -1;
					else if (F.toLong(r1.getId(),0) < F.toLong(r2.getId(),0)) result = 1;
					return result;
				}
			});
			// Starting at the previous maximum, each record in sorted order is deleted under its
			// old id and stored again under the next lower id.
			long firstId = maxId;
			for (DataCollection.Record rec : messageRecords) {
				messages.delete(rec.getId());
				rec.setId("id", String.valueOf(firstId));
				messages.update(rec);
				firstId--;
			}
			
			return true;
		} else {
			F.debug("Already have message " + data);
		}
		return false;
	}
	
	public void reloadMessages() {
		messages.reloadData();
	}

	/**
	 * The count is the size of the list that getFriendMessages returns, so it matches that
	 * method's result.
	 */
	public long countAllMessages() {
		ArrayList<Message> items = getFriendMessages();
		int result = items.size();
		items.clear();
		return result;
	}

	/**
	 * Counts the returned messages whose unread flag is set.
	 */
	public long countUnreadMessages() {
		ArrayList<Message> items = getFriendMessages();
		if (items != null) {
			int result = 0;
			for (Message r : items) {
				if (r.unread) result++;
			}
			items.clear();
			return result;
		}
		return 0;
	}

	/**
	 * Clears the unread flag on one message by rewriting its record; an unknown id does nothing.
	 */
	public void setMessageRead(Long messageId) {
		DataCollection.Record r = messages.getRecordById(String.valueOf(messageId));
		if (r != null) {
			r.setValue("unread", "0");
			messages.update(r);
		}
	}

	public void reloadGifts() {
		gifts.reloadData();
	}
	
	public void removeFriendGift(Long id) {
		gifts.delete(String.valueOf(id));
	}
	
	/**
	 * Works like storeMessage, using max_gift_id: an incoming gift id is stored only if it is
	 * above the stored maximum, and then every gift record is renumbered downward from the
	 * previous maximum.
	 */
	public boolean storeGift(Bundle data) {
		long maxId = F.toLong(getGameStateProperty("max_gift_id"), 0L);
		long newId = F.toLong(data.getString("id"), 0);
		if (newId > maxId) {
			setGameStateProperty("max_gift_id", newId);
			F.debug("adding gift with id " + newId);
			DataCollection.Record r = new DataCollection.Record();
			r.setId("id", data.getString("id"));
			r.setValue("friend_id", data.getString("fbid"));
			r.setValue("friend_name", data.getString("name"));
			r.setValue("gift", data.getString("gift"));
			gifts.update(r);
			
			ArrayList<DataCollection.Record> giftRecords = gifts.getAllRecords();
			// sort records by id, descending
			Collections.sort(giftRecords, new Comparator<DataCollection.Record>() {
				public int compare(DataCollection.Record r1, DataCollection.Record r2) {
					int result = 0;
					if (F.toLong(r1.getId(),0) > F.toLong(r2.getId(),0)) result = -1;
					else if (F.toLong(r1.getId(),0) < F.toLong(r2.getId(),0)) result = 1;
					return result;
				}
			});
			long firstId = maxId;
			for (DataCollection.Record rec : giftRecords) {
				gifts.delete(rec.getId());
				rec.setId("id", String.valueOf(firstId));
				gifts.update(rec);
				firstId--;
			}
			
			return true;
		} else {
			F.debug("Already have gift " + data);
		}
		return false;
	}

}
