package managers;

import android.content.Context;

import common.Alert;
import common.F;

import data.DataCollection;

import engine.GameActivity;

import game.GameState;

import gui.FriendReward;
import gui.ItemSaleNotification;
import gui.MoneyReceived;
import gui.SaleNotification;
import gui.UpdateAvailable;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Sales and flags from the last api answer (table apidata), the local private sale and day
 * counter, and the calls to the API server. The server address is gamestate "apiServerUrl"; without
 * it nothing is sent.
 *
 * Wire format: every call is a form POST (UTF-8) to apiServerUrl + "/api", "/save", "/purchase",
 * "/redeem" or "/friend" with the fields userKey and version plus its own; the answer is key=value
 * lines (java.util.Properties).
 */
public class ApiManager {

	/**
	 * 30 * 60 * 1000 = 1,800,000 ms.
	 */
	private static final long API_CALL_INTERVAL_MILLIS = 30 * 60 * 1000;
	/**
	 * Used as both the connect and the read timeout, so a post gives up after 10 s of silence on
	 * either.
	 */
	private static final int TIMEOUT_MILLIS = 10000;

	/**
	 * Cleared as soon as a call starts, so one force allows exactly one extra call.
	 */
	private static boolean forceNextCall = false;
	/**
	 * 0 means no call yet, so the first apiCall with a server URL always posts.
	 */
	private static long lastApiCallMillis = 0;
	private static Alert privateSale;

	// ==========================================
	// Values from the api answer (apidata)
	// ==========================================

	private static String api(String name) {
		// Null before dcm exists, which makes every flag false.
		return GameActivity.dcm == null ? null : GameActivity.dcm.getApiProperty(name);
	}

	private static boolean flag(String name) {
		return F.toBoolean(api(name));
	}

	/**
	 * Object keys of "itemsOnSale" (comma separated); never null.
	 */
	public static ArrayList<String> getItemsOnSale() {
		ArrayList<String> result = new ArrayList<String>();
		String items = api("itemsOnSale");
		if (items != null) {
			// Blank entries are dropped. For example, "a, ,b," gives [a, b].
			for (String key : items.split(",")) {
				if (key.trim().length() > 0) {
					result.add(key.trim());
				}
			}
		}
		return result;
	}

	public static boolean isItemOnSale(String key) {
		return getItemsOnSale().contains(key);
	}

	public static boolean isItemSale() {
		return getItemsOnSale().size() > 0;
	}

	public static boolean isExpansionSale() {
		return flag("expansionSale");
	}

	public static boolean isCashSale() {
		return flag("cashSale");
	}

	public static boolean isDiamondsSale() {
		return flag("diamondsSale");
	}

	public static boolean isGoldSale() {
		return flag("goldSale");
	}

	public static boolean isOfferwallSale() {
		return flag("offerwallSale");
	}

	public static boolean isSocialBonusActive() {
		return flag("socialBonus");
	}

	/**
	 * The api answer reports a sale (the private sale is not one of them).
	 */
	public static boolean saleAvailable() {
		return isItemSale() || isExpansionSale() || isCashSale() || isDiamondsSale() || isGoldSale() || isOfferwallSale();
	}

	public static boolean isBeta() {
		return flag("beta");
	}

	/**
	 * "latestVersion" is higher than this build's version.
	 */
	public static boolean updateAvailable() {
		String latest = api("latestVersion");
		String current = GameActivity.getVersion();
		if (latest == null || current == null) {
			return false;
		}
		// Parts are compared as numbers, and a missing or non-numeric part counts as 0. "1.10"
		// beats "1.9", and "1.2" equals "1.2.0", which gives false.
		String[] l = latest.trim().split("\\.");
		String[] c = current.trim().split("\\.");
		for (int i = 0; i < Math.max(l.length, c.length); i++) {
			int a = i < l.length ? F.toInt(l[i], 0) : 0;
			int b = i < c.length ? F.toInt(c[i], 0) : 0;
			if (a != b) {
				return a > b;
			}
		}
		return false;
	}

	// ==========================================
	// Local: private sale and days played
	// ==========================================

	/**
	 * (Re)starts the private sale with the seconds left; SaleNotification calls it on every check.
	 */
	public static void activatePrivateSale(long seconds) {
		// Each call replaces the expiry, so the latest seconds win.
		privateSale = Alert.setRelativeExpirationSeconds(seconds);
	}

	public static boolean isPrivateSale() {
		return privateSale != null && !privateSale.isExpired();
	}

	/**
	 * Days on which the game was played (gamestate "daysPlayed", counted by apiCall).
	 */
	public static int getDaysPlayed() {
		return GameActivity.dcm == null ? 0 : F.toInt(GameActivity.dcm.getGameStateProperty("daysPlayed", "0"), 0);
	}

	private static void countDayPlayed() {
		String today = String.valueOf(F.getYYYYMMDD());
		// Compared by date string, so the count rises at most once per day however often apiCall
		// runs.
		if (!today.equals(GameActivity.dcm.getGameStateProperty("lastDayPlayed", null))) {
			GameActivity.dcm.setGameStateProperty("lastDayPlayed", today);
			GameActivity.dcm.setGameStateProperty("daysPlayed", getDaysPlayed() + 1);
		}
	}

	// ==========================================
	// Server calls
	// ==========================================

	private static String getServerUrl() {
		return GameActivity.dcm == null ? null : GameActivity.dcm.getGameStateProperty("apiServerUrl", null);
	}

	/**
	 * Posts userKey, version and the given name/value pairs; the answer's properties, or null
	 * when offline or on any failure.
	 */
	private static Properties post(String path, String... fields) {
		String url = getServerUrl();
		if (url == null) {
			return null;
		}
		DefaultHttpClient client = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userKey", GameState.getUserKey()));
			params.add(new BasicNameValuePair("version", GameActivity.getVersion()));
			// Fields are name, value pairs. An unpaired last name is ignored.
			for (int i = 0; i + 1 < fields.length; i += 2) {
				params.add(new BasicNameValuePair(fields[i], fields[i + 1]));
			}
			HttpPost httppost = new HttpPost(url + path);
			httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_MILLIS);
			HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_MILLIS);
			client = new DefaultHttpClient(httpParameters);
			HttpResponse response = client.execute(httppost);
			// The body is always read. A status other than 200 ends in null.
			String body = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			if (response.getStatusLine().getStatusCode() == 200) {
				Properties answer = new Properties();
				answer.load(new StringReader(body));
				return answer;
			}
		} catch (Exception e) {
			F.debug(e);
		} finally {
			if (client != null) {
				// Shut down on success, failure and non-200 alike, so no connection is left open.
				client.getConnectionManager().shutdown();
			}
		}
		return null;
	}

	private static boolean ok(Properties answer) {
		return answer != null && F.toBoolean(answer.getProperty("ok"));
	}

	public static void forceNextApiCallToServer() {
		forceNextCall = true;
	}

	/**
	 * Counts the day played and, at most every 30 minutes (or at once after
	 * forceNextApiCallToServer), fetches the api properties into apidata on a thread of its own.
	 * Called by Game at start-up and once a minute.
	 */
	public static void apiCall() {
		try {
			// Counted before the URL check, so days are counted even without a server.
			countDayPlayed();
			long now = System.currentTimeMillis();
			// Skips when there is no server, or when unforced and less than 30 minutes have passed
			// since the last call.
			if (getServerUrl() == null || (!forceNextCall && lastApiCallMillis > 0 && now - lastApiCallMillis < API_CALL_INTERVAL_MILLIS)) {
				return;
			}
			forceNextCall = false;
			// Set before the thread runs, so a failed post still waits the full interval.
			lastApiCallMillis = now;
			// Read on the caller's thread, before the background thread starts.
			final String level = String.valueOf(GameState.getLevel());
			final String days = String.valueOf(getDaysPlayed());
			new Thread() {
				@Override
				public void run() {
					try {
						Properties answer = post("/api", "level", level, "daysPlayed", days);
						if (answer != null) {
							// Saved first because flag() reads the stored api properties.
							GameActivity.dcm.saveApiProperties(answer);
							// The gift-pack switches: LiBao / Vip instead of a direct purchase
							GameActivity.isUiOpen1 = flag("isUiOpen1");
							GameActivity.isUiOpen2 = flag("isUiOpen2");
							// New sale and version data: the prompts the HUD checks look again
							SaleNotification.recheck();
							ItemSaleNotification.recheck();
							UpdateAvailable.recheck();
						}
					} catch (Exception e) {
						F.debug(e);
					}
				}
			}.start();
		} catch (Exception e) {
			F.debug(e);
		}
	}

	/**
	 * Cloud save from the alarm (main thread): the gamestate, objects and planes rows as
	 * properties ("gamestate.<name>", "objects.<id>.<column>", "planes.<id>.<column>") in field
	 * "data", sent on a thread of its own.
	 */
	public static void saveGameToServer(Context c) {
		try {
			if (getServerUrl() == null) {
				return;
			}
			new Thread() {
				@Override
				public void run() {
					try {
						Properties data = new Properties();
						for (Map.Entry<String, String> e : GameState.getGameStateAsHashMap().entrySet()) {
							// Null values are skipped because Properties rejects them.
							if (e.getValue() != null) {
								data.setProperty("gamestate." + e.getKey(), e.getValue());
							}
						}
						putRecords(data, "objects.", GameActivity.dcm.getObjects());
						putRecords(data, "planes.", DataManager.planes.getAllRecords());
						StringWriter text = new StringWriter();
						// Properties text format escapes the keys and values, and it is sent as
						// the single field "data".
						data.store(text, null);
						// islandSaved runs only when the server answers ok=true.
						if (ok(post("/save", "data", text.toString())) && GameActivity.game != null) {
							GameActivity.game.islandSaved();
						}
					} catch (Exception e) {
						F.debug(e);
					}
				}
			}.start();
		} catch (Exception e) {
			F.debug(e);
		}
	}

	private static void putRecords(Properties data, String prefix, ArrayList<DataCollection.Record> records) {
		for (DataCollection.Record r : records) {
			for (Map.Entry<String, String> e : r.getData().entrySet()) {
				if (e.getValue() != null) {
					// Key example: "objects.12.key" for column key of object row 12.
					data.setProperty(prefix + r.getId() + "." + e.getKey(), e.getValue());
				}
			}
		}
	}

	/**
	 * Sends every stored purchase (table purchased) on a thread of its own; a row the server
	 * accepts is removed.
	 */
	public static void sendPurchaseSuccessToServer(Context c) {
		try {
			if (getServerUrl() == null) {
				return;
			}
			new Thread() {
				@Override
				public void run() {
					try {
						ArrayList<DataCollection.Record> purchases = GameActivity.dcm.getPurchases();
						if (purchases != null) {
							for (DataCollection.Record r : purchases) {
								if (ok(post("/purchase", "sku", r.getValue("sku"), "orderId", r.getValue("orderId"), "purchaseData", r.getValue("purchaseData"), "signature", r.getValue("signature")))) {
									// Rows not accepted stay stored and are sent again on the next
									// call.
									GameActivity.dcm.removePurchase(r.getId());
								}
							}
						}
					} catch (Exception e) {
						F.debug(e);
					}
				}
			}.start();
		} catch (Exception e) {
			F.debug(e);
		}
	}

	/**
	 * Redeems a code (caller is on a background thread). The reward in the answer ("diamonds",
	 * "cash") is shown and credited through MoneyReceived.
	 */
	public static boolean getRedeemCodeReward(Context c, String code) {
		try {
			// A null code throws here, which is caught and gives false. The post blocks on the
			// caller's thread.
			Properties answer = post("/redeem", "code", code.trim());
			if (ok(answer)) {
				// A missing amount counts as 0.
				MoneyReceived.show("", F.toLong(answer.getProperty("cash"), 0), 0, F.toLong(answer.getProperty("diamonds"), 0), 0);
				return true;
			}
		} catch (Exception e) {
			F.debug(e);
		}
		return false;
	}

	/**
	 * Asks whether a friend plays; a reward in the answer ("cash", "gold") goes to FriendReward.
	 */
	public static void checkIfFriendExists(final String fbid) {
		try {
			if (getServerUrl() == null) {
				return;
			}
			new Thread() {
				@Override
				public void run() {
					try {
						Properties answer = post("/friend", "fbid", fbid);
						if (answer != null && F.toBoolean(answer.getProperty("exists"))) {
							int cash = F.toInt(answer.getProperty("cash"), 0);
							int gold = F.toInt(answer.getProperty("gold"), 0);
							// Nothing is added when the answer carries no positive cash or gold.
							if (cash > 0 || gold > 0) {
								FriendReward.addFriendReward(cash, gold);
							}
						}
					} catch (Exception e) {
						F.debug(e);
					}
				}
			}.start();
		} catch (Exception e) {
			F.debug(e);
		}
	}
}
