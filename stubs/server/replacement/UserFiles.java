/*
 * Keeps uploaded files in memory, keyed by directory plus file name, and serves them back, with
 * Range support, by path. Default avatars are generated by Lessons.placeholder, and translation
 * swaps each token with a column of the words seed file.
 */
package replacement;

import static replacement.ReplacementServer.seed;
import static replacement.ReplacementServer.serve;
import static replacement.ReplacementServer.text;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the user file hosts: avatar uploads (portal.example/users/upload.php) and the
 * users/ tree served on avatars.example, chat.example and media.example; voice uploads on
 * upload-server.example/uploadfile/; and the machine translator (translate.example), which
 * answers word by word from stubs/seed/words.txt.
 */
final class UserFiles {

	private final Map<String, byte[]> stored = new ConcurrentHashMap<String, byte[]>();
	private final List<Map<String, String>> avatars = seed("avatars.txt");
	private final List<Map<String, String>> words = seed("words.txt");
	private final AtomicLong names = new AtomicLong(System.currentTimeMillis());

	/** Stores the multipart part "uploadedfile" under dir + its file name; "ok" when stored. */
	String upload(HttpExchange ex, String dir) throws IOException {
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		int b = type.indexOf("boundary=");
		if (!ex.getRequestMethod().equals("POST") || b < 0)
			return "fail";
		String boundary = "\r\n--" + type.substring(b + 9).replace("\"", "").trim();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		int field = body.indexOf("name=\"uploadedfile\"");
		int data = body.indexOf("\r\n\r\n", Math.max(field, 0)) + 4;
		int end = body.indexOf(boundary, data);
		if (field < 0 || data < 4 || end < 0)
			return "fail";
		Matcher m = Pattern.compile("filename=\"([^\"]+)\"").matcher(body.substring(field, data));
		if (!m.find())
			return "fail";
		String name = new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		if (name.contains("/") || name.contains("\\") || name.startsWith("."))
			return "fail";
		stored.put(dir + name, body.substring(data, end).getBytes(StandardCharsets.ISO_8859_1));
		return "ok";
	}

	/** /users/avatar/&lt;uploaded&gt; and /users/avatar_default/&lt;seeded&gt;. */
	void users(HttpExchange ex, String path) throws IOException {
		byte[] data = path.startsWith("/users/avatar/") ? stored.get(path.substring(7)) : null;
		for (Map<String, String> a : avatars)
			if (path.equals("/users/avatar_default/" + a.get("avatar")))
				data = Lessons.placeholder(a.get("avatar"));
		send(ex, data, "image/png");
	}

	void voice(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		if (path.equals("/uploadfile/index.php") && "filename".equals(q.get("action")))
			text(ex, String.valueOf(names.incrementAndGet()));
		else if (path.equals("/uploadfile/index.php"))
			text(ex, upload(ex, "file/"));
		else
			send(ex, path.startsWith("/uploadfile/file/") ? stored.get(path.substring(12)) : null, "audio/mpeg");
	}

	/** Word by word from the seed list; lang is &lt;from&gt;_&lt;to&gt; with keys en, vi, zh. */
	String translate(String sentence, String lang) {
		// en is renamed to the word column, so en_vi maps the word column to the vi column.
		String[] pair = lang.replace("en", "word").split("_");
		if (pair.length != 2 || words.isEmpty() || !words.get(0).containsKey(pair[0]) || !words.get(0).containsKey(pair[1]))
			return sentence;
		StringBuilder out = new StringBuilder();
		for (String token : sentence.split("[\\s,]+")) {
			String t = token;
			for (Map<String, String> w : words)
				if (w.get(pair[0]).equalsIgnoreCase(token))
					t = w.get(pair[1]);
			// Tokens are joined with spaces except into zh, where they are joined with nothing.
			out.append(out.length() > 0 && !pair[1].equals("zh") ? " " : "").append(t);
		}
		return out.toString();
	}

	private static void send(HttpExchange ex, byte[] data, String type) throws IOException {
		if (data == null)
			ReplacementServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		else
			serve(ex, data, type);
	}
}
