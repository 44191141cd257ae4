/*
 * Turns an uncaught exception into a stack-trace string, logs it, posts it as form fields to a
 * configured URL, and then hands the exception to the handler that was the default when this one
 * was built. The URL lives in a static field, so the most recently built handler decides where
 * every report goes, including reports sent through the public static sendToServer. The post runs
 * on a separate thread that the caller joins, so reporting blocks until the request finishes or
 * fails.
 */
package engine;

import common.F;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static String URL;
	private Thread.UncaughtExceptionHandler defaultUEH;

	public CustomExceptionHandler(String URL) {
		CustomExceptionHandler.URL = URL;
		// This is captured before this handler is installed, so the exception still reaches the
		// earlier handler after the report is sent.
		this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		String stacktrace = result.toString();
		printWriter.close();
		F.debug(e);

		System.out.println("error!!!!!!!! e = " + e + ", stacktrace = "
				+ stacktrace);

		if (URL != null) {
			sendToServer(stacktrace);
		}

		defaultUEH.uncaughtException(t, e);
	}

	/**
	 * Rebuilds a printStackTrace-like text, one "   at Class.method(File:line)" line per frame,
	 * for callers that hold only frames and no Throwable.
	 */
	public static void sendToServer(StackTraceElement[] stacktrace) {
		String s = "";
		for (StackTraceElement element : stacktrace)
			s += "   at " + element.getClassName() + "."
					+ element.getMethodName() + "(" + element.getFileName()
					+ ":" + element.getLineNumber() + ")\n";
		sendToServer(s);
	}

	private static void sendToServer(String stacktrace) {
		if (URL != null) {
			ArrayList<String> params = new ArrayList<String>();
			HashMap<String, String> info = MetaData.getInfo();
			final List<NameValuePair> nvps = new ArrayList<NameValuePair>();

			// The user key is sent only when the game has one; every report carries the stack
			// trace, the game version and each MetaData entry.
			if (GameActivity.game.getUserKey() != null) {
				nvps.add(new BasicNameValuePair("userKey", GameActivity.game
						.getUserKey()));
			}

			nvps.add(new BasicNameValuePair("stacktrace", stacktrace));
			nvps.add(new BasicNameValuePair("game_version", GameActivity
					.getVersion()));
			params.add("stacktrace=" + URLEncoder.encode(stacktrace));
			for (String key : info.keySet()) {
				nvps.add(new BasicNameValuePair(key, info.get(key)));
				params.add(key + "=" + URLEncoder.encode(info.get(key)));
			}

			final DefaultHttpClient httpClient = new DefaultHttpClient();
			final HttpPost httpPost = new HttpPost(URL);
			// The platform forbids network use on the main thread, so the post runs on its own
			// thread; the calling thread waits until the post finishes or fails.
			Thread sender = new Thread() {
				public void run() {
					try {
						httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
						httpClient.execute(httpPost);
						GameActivity
								.showMessageInStatusbar("Game crashed! Bug report is sent to dev team. Keep on playing in the meantime!");
					} catch (Exception e) {
						F.debug(e);
					}
				}
			};
			sender.start();
			try {
				sender.join();
			} catch (InterruptedException e) {
				F.debug(e);
			}
		}
	}

}
