// Stand-in for the game's API server (not rebuilt): JDK HTTP server on 127.0.0.1 answering managers.ApiManager's form posts with key=value lines.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Paths (after getUrl()): /api answers the configured api properties; /save keeps the last "data"
 * per userKey; /purchase keeps the posted purchase; /redeem redeems a code added with addRedeemCode
 * once ("ok=1", "diamonds=N"), else "ok=0"; /friend answers "exists" and, once, a friend's cash.
 */
public class ApiServer {

	private final HttpServer server;
	private final Map<String, String> apiProperties = new LinkedHashMap<String, String>();
	private final Map<String, String> savedGames = new HashMap<String, String>();
	private final List<Map<String, String>> purchases = new ArrayList<Map<String, String>>();
	private final Map<String, Integer> redeemCodes = new HashMap<String, Integer>();
	private final Map<String, Integer> friends = new HashMap<String, Integer>();
	private int apiCalls = 0;

	private ApiServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				int status = 200;
				String body;
				try {
					body = answer(exchange.getRequestURI().getPath(), readForm(exchange.getRequestBody()));
				} catch (Exception e) {
					status = 400;
					body = "";
				}
				if (body == null) {
					status = 404;
					body = "";
				}
				byte[] bytes = body.getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
				exchange.sendResponseHeaders(status, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
	}

	public static ApiServer start() {
		try {
			return new ApiServer();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The value for gamestate "apiServerUrl".
	 */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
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

	public synchronized int getApiCalls() {
		return apiCalls;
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

	public synchronized List<Map<String, String>> getPurchases() {
		return new ArrayList<Map<String, String>>(purchases);
	}

	private synchronized String answer(String path, Map<String, String> form) {
		String userKey = form.containsKey("userKey") ? form.get("userKey") : "";
		StringBuilder result = new StringBuilder();
		if (path.endsWith("/api")) {
			apiCalls++;
			for (Map.Entry<String, String> e : apiProperties.entrySet()) {
				result.append(e.getKey()).append('=').append(e.getValue()).append('\n');
			}
		} else if (path.endsWith("/save")) {
			savedGames.put(userKey, form.get("data"));
			result.append("ok=1\n");
		} else if (path.endsWith("/purchase")) {
			purchases.add(form);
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

	private static Map<String, String> readForm(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : buf.toString("UTF-8").split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return form;
	}
}
