/*
 * Downloads a URL's whole body as text in a given charset, or returns the string "null" on any
 * failure. Off the main thread, get runs the request directly. On the main thread it starts a
 * worker and blocks on its result, so the UI thread waits up to the connect and read timeouts.
 */
package vn.zenberel.extra.http;

import android.os.Looper;
import android.util.Log;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * HTTP GET of a whole reply body. Never returns null: any failure gives "null", the text the
 * servers send for "no data". Called on the main thread, the request runs on a worker thread
 * that the caller waits for.
 */
public final class LbHttp {

	private static final String tag = LbHttp.class.getName();

	public static String httpGET_UTF8(String url) {
		return get(url, "UTF-8");
	}

	/**
	 * @return the body read as ISO-8859-1, trimmed
	 */
	public static String httpGET_ASCI(String url) {
		// ISO-8859-1 maps every byte to one character, so decoding cannot fail.
		return get(url, "ISO-8859-1").trim();
	}

	private static String get(final String url, final String charset) {
		if (Looper.myLooper() != Looper.getMainLooper())
			return request(url, charset);
		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
			public String call() {
				return request(url, charset);
			}
		});
		new Thread(task).start();
		try {
			// An interrupt, or an exception from the task, ends here and also gives "null".
			return task.get();
		} catch (Exception e) {
			Log.e(tag, e.toString());
			return "null";
		}
	}

	private static String request(String url, String charset) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			StringBuilder body = new StringBuilder();
			// An error status makes getInputStream throw, so it also yields "null".
			Reader reader = new InputStreamReader(conn.getInputStream(), charset);
			char[] buffer = new char[4096];
			for (int count; (count = reader.read(buffer)) > 0;)
				body.append(buffer, 0, count);
			reader.close();
			return body.toString();
		} catch (Exception e) {
			Log.e(tag, e.toString());
			return "null";
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

}
