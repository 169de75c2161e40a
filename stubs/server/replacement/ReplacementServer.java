/*
 * Starts, once per JVM, an HTTP server on port 80 and a Moquette MQTT broker on port 1883, both
 * bound to the address portal.example resolves to. handle routes each request on its Host header
 * to Portal, Lessons or UserFiles. Helpers shared with those classes parse queries, read the
 * pipe-separated seed files, build JSON, page lists and send whole or ranged responses.
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * Stands in for the app maker's servers: HTTP on port 80 for every host name in stubs/hosts (routed
 * on the Host header) and an MQTT broker on port 1883, both at the address those names resolve to. State is in memory, seeded from
 * stubs/seed. Billing records a purchase only through {@link #recordPurchase}, a test's own call.
 */
public final class ReplacementServer {

	static final Path SEED = Paths.get("stubs/seed");
	private static final Set<String> INTS = Set.of("id", "parent_id", "app_id", "content_id", "user_id",
			"send_user_id", "receive_user_id", "group_id", "status", "money", "price", "type");
	private static Server broker;
	private static Portal portal;
	private static Lessons lessons;
	private static UserFiles files;

	private ReplacementServer() {
	}

	/**
	 * Starts the servers once per JVM; later calls, also from other Robolectric class loaders, do
	 * nothing.
	 */
	public static synchronized void start() {
		if (System.getProperties().putIfAbsent("replacement.started", "true") != null)
			return;
		try {
			// The address stubs/hosts (or another hosts file) gives the app's host names.
			String address = java.net.InetAddress.getByName("portal.example").getHostAddress();
			portal = new Portal();
			lessons = new Lessons();
			files = new UserFiles();
			HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
			http.createContext("/", ReplacementServer::handle);
			http.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "replacement-http");
				t.setDaemon(true);
				return t;
			}));
			http.start();
			Properties p = new Properties();
			p.setProperty("host", address);
			p.setProperty("port", "1883");
			p.setProperty("allow_anonymous", "true");
			p.setProperty("persistence_enabled", "false");
			p.setProperty("websocket_port", "disabled");
			broker = new Server();
			broker.startServer(new MemoryConfig(p));
		} catch (IOException e) {
			// Clearing the flag lets a later start try again after a failed bind.
			System.getProperties().remove("replacement.started");
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Records a purchase of app appId on the device deviceId, valid until limitUsage
	 * (yyyy-MM-dd HH:mm:ss). getpaidapp and payment then answer it.
	 */
	public static void recordPurchase(String deviceId, int appId, String limitUsage) {
		purchases().add(new String[] { deviceId, String.valueOf(appId), limitUsage });
	}

	/** Registers the idioms and pronunciation providers, as if those apps were installed. */
	public static void installOtherApps() {
		Robolectric.setupContentProvider(OtherApps.class, OtherApps.IDIOMS);
		Robolectric.setupContentProvider(OtherApps.class, OtherApps.PRONUNCIATION);
	}

	/** Kept in the system properties so that every Robolectric class loader sees the same list. */
	@SuppressWarnings("unchecked")
	static List<String[]> purchases() {
		return (List<String[]>) System.getProperties().computeIfAbsent("replacement.purchases",
				k -> new CopyOnWriteArrayList<String[]>());
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "")
					.toLowerCase();
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			switch (host) {
			case "portal.example":
				if (path.equals("/mobile_v1/index.php"))
					text(ex, portal.call(q.get("param"), ex.getRemoteAddress().getAddress().getHostAddress()));
				else if (path.equals("/users/upload.php"))
					text(ex, files.upload(ex, "avatar/"));
				else
					files.users(ex, path);
				break;
			case "avatars.example":
			case "chat.example":
			case "media.example":
				files.users(ex, path);
				break;
			case "upload-server.example":
				files.voice(ex, path, q);
				break;
			case "push.portal.example":
				if (path.equals("/tokudu/send_mqtt.php")) {
					String raw = rawParam(ex.getRequestURI().getRawQuery(), "message");
					for (String device : q.getOrDefault("target", "").split(";"))
						if (!device.isEmpty())
							publish(q.get("mqtt_client_id") + "/" + device, raw);
					text(ex, "ok");
				} else
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				break;
			case "androidapp.vendor.example":
			case "androidapp1.vendor.example":
			case "androidapp2.vendor.example":
				lessons.handle(ex, path, q);
				break;
			case "translate.example":
				text(ex, files.translate(q.getOrDefault("word", ""), q.getOrDefault("lang", "")));
				break;
			case "store.example":
				send(ex, 200, "text/html; charset=utf-8", portal.storePage().getBytes(StandardCharsets.UTF_8));
				break;
			default:
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** Publishes payload (type code + URL-encoded JSON array) to one device topic. */
	static void publish(String topic, String payload) {
		broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false)
				.qos(MqttQoS.AT_LEAST_ONCE).payload(Unpooled.copiedBuffer(payload, StandardCharsets.UTF_8))
				.build(), "replacement");
	}

	static Map<String, String> query(String raw) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					map.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
			}
		return map;
	}

	private static String rawParam(String raw, String key) {
		for (String pair : String.valueOf(raw).split("&"))
			if (pair.startsWith(key + "="))
				return pair.substring(key.length() + 1);
		return "";
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static String now(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	/** The rows as a JSON array, or the text null when there are none. */
	static String json(List<Map<String, String>> rows) {
		if (rows.isEmpty())
			return "null";
		JSONArray array = new JSONArray();
		try {
			for (Map<String, String> row : rows) {
				JSONObject o = new JSONObject();
				for (Map.Entry<String, String> e : row.entrySet())
					if (!e.getKey().equals("password") && e.getValue() != null)
						o.put(e.getKey(), INTS.contains(e.getKey()) && e.getValue().matches("-?\\d+")
								? (Object) Long.valueOf(e.getValue()) : e.getValue());
				array.put(o);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return array.toString();
	}

	/** Rows of a seed file: a header line of column names, then rows, fields split by '|'. */
	static List<Map<String, String>> seed(String name) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		try {
			Path file = SEED.resolve(name);
			if (!Files.exists(file))
				return rows;
			List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
			lines.removeIf(l -> l.isBlank() || l.startsWith("#"));
			String[] head = lines.get(0).split("\\|");
			for (String line : lines.subList(1, lines.size())) {
				String[] f = line.split("\\|", -1);
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (int i = 0; i < head.length; i++)
					row.put(head[i], i < f.length ? f[i] : "");
				rows.add(row);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return rows;
	}

	/**
	 * With 45 rows and start "20", this gives rows 20 to 39; a start that is not a number counts
	 * as 0.
	 */
	static <T> List<T> page(List<T> list, String start, int size) {
		int from = Math.max(0, parse(start));
		return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(list.size(), from + size));
	}

	static int parse(String number) {
		try {
			return Integer.parseInt(String.valueOf(number).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static void text(HttpExchange ex, String body) throws IOException {
		send(ex, 200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Sends bytes, honouring a single "Range: bytes=a-b" request. */
	static void serve(HttpExchange ex, byte[] data, String type) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range == null || !range.matches("bytes=\\d*-\\d*") || range.equals("bytes=-")) {
			send(ex, 200, type, data);
			return;
		}
		String[] ab = range.substring(6).split("-", -1);
		// On 1000 bytes, bytes=-100 gives 900 to 999, bytes=500- gives 500 to 999, and
		// bytes=0-5000 is cut to 0 to 999.
		int from = ab[0].isEmpty() ? Math.max(0, data.length - Integer.parseInt(ab[1])) : Integer.parseInt(ab[0]);
		int to = ab[0].isEmpty() || ab[1].isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(ab[1]), data.length - 1);
		if (from < 0 || from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
			send(ex, 416, type, new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		byte[] part = new byte[to - from + 1];
		System.arraycopy(data, from, part, 0, part.length);
		send(ex, 206, type, part);
	}
}
