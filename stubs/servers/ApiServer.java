// Stand-in for the game's API server (not rebuilt): JDK HTTP server on 127.0.0.1 answering managers.ApiManager's form posts with key=value lines.
package servers;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Paths (after getUrl()): /api answers the configured api properties; /save keeps the last "data"
 * per userKey; /purchase accepts a purchase; /redeem redeems a code added with addRedeemCode
 * once ("ok=1", "diamonds=N"), else "ok=0"; /friend answers "exists" and, once, a friend's cash.
 */
public class ApiServer extends FormServer {

	private final Map<String, String> apiProperties = new LinkedHashMap<String, String>();
	private final Map<String, String> savedGames = new HashMap<String, String>();
	private final Map<String, Integer> redeemCodes = new HashMap<String, Integer>();
	private final Map<String, Integer> friends = new HashMap<String, Integer>();

	private ApiServer() {
		super("/", "text/plain");
	}

	public static ApiServer start() {
		return new ApiServer();
	}

	/**
	 * The value for gamestate "apiServerUrl".
	 */
	public String getUrl() {
		return getAddress();
	}

	/**
	 * An api property sent with every /api answer (e.g. "diamondsSale"="1", "itemsOnSale"="house1");
	 * a null value removes it.
	 */
	public synchronized void setApiProperty(String key, String value) {
		if (value == null) {
			apiProperties.remove(key);
		} else {
			apiProperties.put(key, value);
		}
	}

	public synchronized void addRedeemCode(String code, int diamonds) {
		redeemCodes.put(code, diamonds);
	}

	/**
	 * A friend that exists; the cash is given with the first answer about it.
	 */
	public synchronized void addFriend(String fbid, int cash) {
		friends.put(fbid, cash);
	}

	/**
	 * The last game saved for the user key, or null.
	 */
	public synchronized Properties getSavedGame(String userKey) {
		String data = savedGames.get(userKey);
		if (data == null) {
			return null;
		}
		Properties result = new Properties();
		try {
			result.load(new StringReader(data));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return result;
	}

	@Override
	synchronized String answer(String path, Map<String, String> form) {
		String userKey = form.containsKey("userKey") ? form.get("userKey") : "";
		StringBuilder result = new StringBuilder();
		if (path.endsWith("/api")) {
			for (Map.Entry<String, String> e : apiProperties.entrySet()) {
				result.append(e.getKey()).append('=').append(e.getValue()).append('\n');
			}
		} else if (path.endsWith("/save")) {
			savedGames.put(userKey, form.get("data"));
			result.append("ok=1\n");
		} else if (path.endsWith("/purchase")) {
			result.append("ok=1\n");
		} else if (path.endsWith("/redeem")) {
			Integer diamonds = redeemCodes.remove(form.get("code"));
			result.append(diamonds == null ? "ok=0\n" : "ok=1\ndiamonds=" + diamonds + "\n");
		} else if (path.endsWith("/friend")) {
			Integer cash = friends.get(form.get("fbid"));
			if (cash == null) {
				result.append("exists=0\n");
			} else {
				friends.put(form.get("fbid"), 0);
				result.append("exists=1\ncash=" + cash + "\n");
			}
		} else {
			return null;
		}
		return result.toString();
	}
}
