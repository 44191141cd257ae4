// Stand-in for the ranking server of gui/RankingList (outside service, not rebuilt): JDK HTTP server on 127.0.0.1 keeping one entry per imei.
package servers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankingServer extends FormServer {

	private static final String PATH = "/rank/Update";
	private static final int LIST_SIZE = 10;

	private static class Entry {
		String name;
		long score;
		int vip;
	}

	private final Map<String, Entry> entries = new LinkedHashMap<String, Entry>();

	private RankingServer() {
		super(PATH, "application/json");
	}

	public static RankingServer start() {
		return new RankingServer();
	}

	public String getUrl() {
		return getAddress() + PATH;
	}

	/**
	 * Stores the post and answers {"my":{"rank","name"},"list":[{"name","score","vip"}...]}. An empty
	 * name keeps the old one; a name over 8 characters gives rank -1, one with other characters
	 * than letters, digits and CJK gives rank -2 (nothing stored in both cases).
	 */
	@Override
	synchronized String answer(String path, Map<String, String> form) throws Exception {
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
