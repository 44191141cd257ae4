/*
 * Starts a local HTTP server on a free port, points the crashReportUrl setting at it, throws from
 * a new thread and parses the form-encoded body the game's crash handler posted. The server's
 * thread fills reports while the test thread reads it, so adds are synchronized on the list. The
 * second crash comes after a handler is made with a null URL and must leave the count unchanged.
 */
package engine;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import game.GameState;
import support.RunningGame;

/**
 * A crash in any thread of the running game is posted to gamestate "crashReportUrl"; without a
 * URL nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class CustomExceptionHandlerTest {
	private final List<String> reports = new ArrayList<String>();

	@Test
	public void crashIsReportedOnlyWithAUrl() throws Exception {
		// Port 0 lets the system pick a free port, which getAddress reports back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/crash", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// With the \A delimiter, next() returns the whole body as one token; an empty body
				// has no token, hence the hasNext check.
				Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
				synchronized (reports) {
					reports.add(body.hasNext() ? body.next() : "");
				}
				// A length of -1 sends the 200 with no response body.
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
		server.start();
		RunningGame.settings("crashReportUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/crash");
		RunningGame game = RunningGame.start();

		// crash waits up to 10 seconds for the thread to end before the count is read.
		crash("first crash");
		assertEquals(1, reports.size());
		HashMap<String, String> report = new HashMap<String, String>();
		// Pairs are split on &, each split once on = so a value may itself hold =, then both sides
		// are URL-decoded.
		for (String pair : reports.get(0).split("&")) {
			String[] kv = pair.split("=", 2);
			report.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		assertTrue(report.get("stacktrace").contains("IllegalStateException: first crash"));
		assertEquals(GameState.getUserKey(), report.get("userKey"));
		assertEquals("4.0.0", report.get("game_version"));
		assertEquals(android.os.Build.MODEL, report.get("model"));
		// Matches the 800dp-wide landscape screen set by the class's Config qualifiers.
		assertEquals("800", report.get("screen_width"));

		// a start without the setting makes its handler with no URL
		new CustomExceptionHandler(null);
		crash("second crash");
		assertEquals(1, reports.size());
		game.finish();
		server.stop(0);
	}

	private static void crash(final String message) throws InterruptedException {
		Thread thread = new Thread() {
			public void run() {
				throw new IllegalStateException(message);
			}
		};
		thread.start();
		thread.join(10000);
	}
}
