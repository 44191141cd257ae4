// Stand-in for the ranking server of gui/RankingList (outside service, not rebuilt): JDK HTTP server on 127.0.0.1 keeping one entry per imei.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankingServer {

	private static final String PATH = "/rank/Update";
	private static final int LIST_SIZE = 10;

	private static class Entry {
		String name;
		long score;
		int vip;
	}

	private final HttpServer server;
	private final Map<String, Entry> entries = new LinkedHashMap<String, Entry>();

	private RankingServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				int status = 200;
				String body;
				try {
					body = update(readForm(exchange.getRequestBody()));
				} catch (Exception e) {
					status = 400;
					body = "{}";
				}
				byte[] bytes = body.getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(status, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
	}

	public static RankingServer start() {
		try {
			return new RankingServer();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	public void stop() {
		server.stop(0);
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
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return form;
	}

	/**
	 * Stores the post and answers {"my":{"rank","name"},"list":[{"name","score","vip"}...]}. An empty
	 * name keeps the old one; a name over 8 characters gives rank -1, one with other characters
	 * than letters, digits and CJK gives rank -2 (nothing stored in both cases).
	 */
	private synchronized String update(Map<String, String> form) throws Exception {
		String imei = form.containsKey("imei") ? form.get("imei") : "";
		String name = form.containsKey("name") ? form.get("name").trim() : "";
		long score = Long.parseLong(form.get("score"));
		int vip = Integer.parseInt(form.get("vip"));
		Entry entry = entries.get(imei);
		int rank;
		if (name.length() > 8) {
			rank = -1;
		} else if (!name.matches("[a-zA-Z0-9\u4E00-\u9FA5]*")) {
			rank = -2;
		} else {
			if (entry == null) {
				entry = new Entry();
				entry.name = "Player" + (entries.size() + 1);
				entries.put(imei, entry);
			}
			if (name.length() > 0) {
				entry.name = name;
			}
			entry.score = score;
			entry.vip = vip;
			rank = 0;
		}
		List<Entry> sorted = new ArrayList<Entry>(entries.values());
		Collections.sort(sorted, new Comparator<Entry>() {
			@Override
			public int compare(Entry a, Entry b) {
				return Long.compare(b.score, a.score);
			}
		});
		if (rank == 0) {
			rank = sorted.indexOf(entry) + 1;
		}
		JSONObject my = new JSONObject();
		my.put("rank", rank);
		my.put("name", entry != null ? entry.name : name);
		JSONArray list = new JSONArray();
		for (int i = 0; i < sorted.size() && i < LIST_SIZE; i++) {
			JSONObject row = new JSONObject();
			row.put("name", sorted.get(i).name);
			row.put("score", sorted.get(i).score);
			row.put("vip", sorted.get(i).vip);
			list.put(row);
		}
		JSONObject answer = new JSONObject();
		answer.put("my", my);
		answer.put("list", list);
		return answer.toString();
	}
}
