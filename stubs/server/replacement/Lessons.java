/*
 * Answers lesson-host requests by splitting the path into at most four parts, with the stem
 * second. A stem that is not lowercase letters, digits or underscores gets "ok". The seed lessons
 * are rebuilt on every request. index.php decrypts its param with LbEcrypt, and any failure
 * answers "null". Most query forms answer newest first in pages of 20. last_id answers ascending,
 * at most 20 rows, and id answers in encrypted form. The database file is built once per stem and
 * its bytes are cached under a lock. Media files are served only for names that a lesson lists.
 */
package replacement;

import static replacement.ReplacementServer.json;
import static replacement.ReplacementServer.page;
import static replacement.ReplacementServer.parse;
import static replacement.ReplacementServer.seed;
import static replacement.ReplacementServer.serve;
import static replacement.ReplacementServer.text;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import vn.zenberel.extra.secure.LbEcrypt;

/**
 * Stands in for the lesson hosts (androidapp*.vendor.example/&lt;stem&gt;/): index.php with its seven
 * query forms, the offline database &lt;stem&gt;.db built with sqlite-jdbc from the same seed, and
 * small generated placeholder audio, video and images for the file names the lessons give.
 */
final class Lessons {

	private static final String[] MEDIA = { "audio", "video", "images" };
	private final Map<String, byte[]> databases = new HashMap<String, byte[]>();

	void handle(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		String[] part = path.split("/", 4);
		if (part.length < 3 || !part[1].matches("[a-z0-9_]+")) {
			text(ex, "ok");
			return;
		}
		String stem = part[1];
		List<Map<String, String>> all = lessons(stem);
		if (part.length == 3 && part[2].equals("index.php"))
			text(ex, index(stem, all, String.valueOf(q.get("param"))));
		else if (part.length == 3 && part[2].equals(stem + ".db") && !all.isEmpty())
			serve(ex, database(stem, all), "application/octet-stream");
		else if (part.length == 4 && named(all, part[2], part[3]))
			serve(ex, placeholder(part[3]), type(part[3]));
		else
			ReplacementServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	private String index(String stem, List<Map<String, String>> all, String param) {
		String plain;
		try {
			plain = LbEcrypt.decrypt(param);
		} catch (RuntimeException e) {
			return "null";
		}
		int cut = plain.lastIndexOf("&start=");
		String start = cut < 0 ? "0" : plain.substring(cut + 7);
		String value = plain.substring(plain.indexOf('=') + 1, cut < 0 ? plain.length() : cut).toLowerCase();
		List<Map<String, String>> newest = new ArrayList<Map<String, String>>(all);
		Collections.reverse(newest);
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		if (plain.startsWith("listall="))
			found = newest;
		else if (plain.startsWith("title=")) {
			for (Map<String, String> l : newest)
				if (l.get("title").toLowerCase().contains(value))
					found.add(l);
		} else if (plain.equals("category=all")) {
			for (String name : new TreeSet<String>(names(seed(stem + "/category.txt"))))
				found.add(Map.of("name", name));
			return json(found);
		} else if (plain.startsWith("categorylastid=")) {
			int last = parse(plain.substring(plain.indexOf("&last_id=") + 9));
			for (Map<String, String> c : seed(stem + "/category.txt"))
				if (parse(c.get("id")) > last)
					found.add(c);
			return json(found);
		} else if (plain.startsWith("category=")) {
			for (Map<String, String> l : newest) {
				String c = l.get("category").toLowerCase();
				if (c.startsWith(value) || c.endsWith(value))
					found.add(l);
			}
		} else if (plain.startsWith("last_id=")) {
			for (Map<String, String> l : all)
				if (parse(l.get("id")) > parse(value))
					found.add(l);
			return json(found.subList(0, Math.min(20, found.size())));
		} else if (plain.startsWith("id=")) {
			for (Map<String, String> l : all)
				if (l.get("id").equals(value))
					found.add(l);
			return new LbEcrypt().encrypt(json(found));
		}
		return json(page(found, start, 20));
	}

	/** The seeded lessons of a stem, ascending by id, each with all twenty columns. */
	private static List<Map<String, String>> lessons(String stem) {
		String base = "http://androidapp.vendor.example/" + stem;
		List<Map<String, String>> all = new ArrayList<Map<String, String>>();
		for (Map<String, String> s : seed(stem + "/lessons.txt")) {
			Map<String, String> l = new LinkedHashMap<String, String>();
			StringBuilder content = new StringBuilder();
			for (String pair : s.get("translate").split("@@@@"))
				content.append("<p>").append(pair.split(";;")[0]).append("</p>");
			l.put("id", s.get("id"));
			l.put("title", s.get("title"));
			l.put("description", "");
			l.put("content", content.toString());
			l.put("translate", s.get("translate"));
			l.put("content_url", "");
			for (String kind : MEDIA) {
				String key = kind.replace("images", "image");
				String name = s.get(key + "_download");
				l.put(key + "_url", name.isEmpty() ? "" : base + "/" + kind + "/" + name);
				l.put(key + "_download", name);
				l.put(key + "_sdcard", "");
			}
			l.put("quality_audio_url", "");
			l.put("quality_video_url", "");
			l.put("category", s.get("category"));
			l.put("date", s.get("date"));
			l.put("status", "1");
			all.add(l);
		}
		return all;
	}

	private static List<String> names(List<Map<String, String>> categories) {
		List<String> names = new ArrayList<String>();
		for (Map<String, String> c : categories)
			names.add(c.get("name"));
		return names;
	}

	private static boolean named(List<Map<String, String>> all, String dir, String name) {
		if (dir.equals("video") && name.equals("userguide.mp4"))
			return true; // the user guide's video
		for (String kind : MEDIA)
			if (kind.equals(dir))
				for (Map<String, String> l : all)
					if (l.get(kind.replace("images", "image") + "_download").equals(name))
						return true;
		return false;
	}

	/** The offline database: the lesson and category tables with the columns the app queries. */
	private synchronized byte[] database(String stem, List<Map<String, String>> all) throws IOException {
		if (!databases.containsKey(stem)) {
			Path file = Files.createTempFile(stem, ".db");
			try (Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + file, new Properties())) {
				c.createStatement().execute("create table " + stem + " (id integer primary key autoincrement, "
						+ "title text not null, description text, content text, translate text, content_url text, "
						+ "image_url text, image_download text, image_sdcard text, audio_url text, audio_download text, "
						+ "audio_sdcard text, video_url text, video_download text, video_sdcard text, "
						+ "quality_audio_url text, quality_video_url text, category text, date text, status integer)");
				c.createStatement().execute("create table category (id integer primary key autoincrement, "
						+ "parent_id integer, name text not null, description text, status integer)");
				insert(c, stem, all);
				insert(c, "category", seed(stem + "/category.txt"));
			} catch (SQLException e) {
				throw new IOException(e);
			}
			databases.put(stem, Files.readAllBytes(file));
			Files.delete(file);
		}
		return databases.get(stem);
	}

	private static void insert(Connection c, String table, List<Map<String, String>> rows) throws SQLException {
		for (Map<String, String> row : rows) {
			PreparedStatement ps = c.prepareStatement("insert into " + table + " (" + String.join(",", row.keySet())
					+ ") values (" + "?,".repeat(row.size() - 1) + "?)");
			int i = 1;
			for (String v : row.values())
				ps.setString(i++, v);
			ps.executeUpdate();
			ps.close();
		}
	}

	/**
	 * A small valid file for the name's extension: one second of silent MP3 frames, an MP4 file
	 * type header, or a 16x16 PNG whose colour follows the name.
	 */
	static byte[] placeholder(String name) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (name.endsWith(".mp3")) {
			byte[] frame = new byte[417];
			frame[0] = (byte) 0xFF;
			frame[1] = (byte) 0xFB;
			frame[2] = (byte) 0x90;
			for (int i = 0; i < 38; i++)
				out.write(frame);
		} else if (name.endsWith(".mp4")) {
			out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm',
					'm', 'p', '4', '1', 0, 0, 0, 8, 'm', 'd', 'a', 't' });
		} else {
			BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
			Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
			for (int i = 0; i < 256; i++)
				image.setRGB(i % 16, i / 16, color.getRGB());
			ImageIO.write(image, "png", out);
		}
		return out.toByteArray();
	}

	static String type(String name) {
		return name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".mp4") ? "video/mp4" : "image/png";
	}
}
