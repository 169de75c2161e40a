/*
 * Answers the decoded param of each portal call from in-memory lists that are seeded at
 * construction and changed by register, updateuser, setdiscuss, sendmessage and
 * updatemessagestatus. The sessions map records which user ids are signed into each app_id; login
 * and logout update it and push presence to the others, and sendmessage pushes to the receiver's
 * device through ReplacementServer.publish. Every method is synchronized, so calls run one at a
 * time. Unknown methods, bad input and empty results all give the text null.
 */
package replacement;

import static replacement.ReplacementServer.json;
import static replacement.ReplacementServer.now;
import static replacement.ReplacementServer.page;
import static replacement.ReplacementServer.seed;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import vn.zenberel.extra.secure.LbEcrypt;

/**
 * Stands in for the portal RPC (portal.example/mobile_v1/index.php?param=...): accounts and
 * who is signed into which app, discussions, private messages, apps, ads, default avatars and
 * billing. Billing knows only the purchases a test recorded with ReplacementServer.recordPurchase.
 */
final class Portal {

	private final List<Map<String, String>> users = seed("users.txt");
	private final List<Map<String, String>> apps = seed("apps.txt");
	private final List<Map<String, String>> ads = seed("ads.txt");
	private final List<Map<String, String>> avatars = seed("avatars.txt");
	private final List<Map<String, String>> discuss = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> messages = new ArrayList<Map<String, String>>();
	private final Map<String, Set<String>> sessions = new HashMap<String, Set<String>>();

	synchronized String call(String param, String ip) {
		Map<String, String> p;
		try {
			// A param that fails to decrypt or parse gives the text null rather than an error
			// response.
			p = ReplacementServer.query(LbEcrypt.decrypt(String.valueOf(param)));
		} catch (RuntimeException e) {
			return "null";
		}
		Map<String, String> u = p.containsKey("username") ? find(users, "username", p.get("username")) : null;
		boolean passOk = u != null && u.get("password").equals(p.get("password"));
		String app = p.getOrDefault("app_id", "");
		switch (p.getOrDefault("method", "")) {
		case "login":
			if (!passOk)
				return "null";
			putDevice(u, p);
			u.put("ipaddress", ip);
			u.put("last_login", now("yyyy-MM-dd HH:mm:ss"));
			// Presence is pushed only when the id was not already in the app's session set, so a
			// repeated login stays silent.
			if (sessions.computeIfAbsent(app, k -> new LinkedHashSet<String>()).add(u.get("id")))
				presence(app, u, "2");
			return json(List.of(u));
		case "logout":
			if (u == null || !(passOk || u.get("id").equals(p.get("user_id"))))
				return "null";
			if (sessions.getOrDefault(app, Collections.emptySet()).remove(u.get("id")))
				presence(app, u, "3");
			return "ok";
		case "register":
			String name = p.getOrDefault("username", "");
			if (u != null || name.isEmpty() || name.equals("null") || p.getOrDefault("password", "").isEmpty())
				return "null";
			Map<String, String> nu = new LinkedHashMap<String, String>();
			nu.put("id", nextId(users));
			nu.put("username", name);
			nu.put("password", p.get("password"));
			nu.put("fullname", name);
			nu.put("email", p.getOrDefault("email", ""));
			nu.put("phone", p.getOrDefault("phone", ""));
			nu.put("avatar", avatars.isEmpty() ? "" : "avatar_default/" + avatars.get(0).get("avatar"));
			putDevice(nu, p);
			users.add(nu);
			return "ok";
		case "checkuser":
			return u != null ? "nullnull" : "null";
		case "searchuser":
			Map<String, String> last = null;
			for (Map<String, String> x : users)
				if (!x.get("device_id").isEmpty() && x.get("device_id").equals(p.get("device_id"))
						&& (last == null || x.getOrDefault("last_login", "").compareTo(last.getOrDefault("last_login", "")) > 0))
					last = x;
			return last == null ? "null" : json(List.of(last));
		case "selectuser":
			Map<String, String> s = find(users, "id", p.get("user_id"));
			return s == null ? "null" : json(List.of(s));
		case "updateuser":
			return passOk ? update(u, p) : "null";
		case "getuser_loginapp":
			List<Map<String, String>> in = new ArrayList<Map<String, String>>();
			for (String id : sessions.getOrDefault(app, Collections.emptySet()))
				in.add(find(users, "id", id));
			return json(page(in, p.get("start"), 20));
		case "listavatar":
			return json(avatars);
		case "getapps":
			List<Map<String, String>> found = new ArrayList<Map<String, String>>();
			for (Map<String, String> a : apps) {
				boolean match = true;
				for (Map.Entry<String, String> e : p.entrySet()) {
					String key = e.getKey().equals("app_id") ? "id" : e.getKey();
					// Query keys that the app row lacks are ignored, so method, app_id and any
					// unknown key never exclude a row.
					match &= !a.containsKey(key) || a.get(key).equals(e.getValue());
				}
				if (match) {
					Map<String, String> c = new LinkedHashMap<String, String>(a);
					c.remove("mqtt");
					found.add(c);
				}
			}
			return json(found);
		case "getads":
			Map<String, String> own = find(apps, "id", app);
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (Map<String, String> ad : ads)
				if (own == null || !ad.get("package").equals(own.get("package")))
					list.add(ad);
			return json(list);
		case "setdiscuss":
			if (find(users, "id", p.get("user_id")) == null || p.getOrDefault("content", "").isEmpty())
				return "null";
			Map<String, String> d = new LinkedHashMap<String, String>();
			d.put("id", nextId(discuss));
			d.put("parent_id", p.getOrDefault("parent_id", "-1"));
			d.put("app_id", app);
			d.put("content_id", p.getOrDefault("content_id", "-1"));
			d.put("user_id", p.get("user_id"));
			d.put("content", p.get("content"));
			d.put("attachment", p.getOrDefault("attachment", ""));
			d.put("date", now("yyyy-MM-dd HH:mm"));
			d.put("status", "1");
			discuss.add(d);
			return "ok";
		case "getdiscuss":
			List<Map<String, String>> board = new ArrayList<Map<String, String>>();
			for (Map<String, String> x : discuss)
				if (x.get("app_id").equals(app) && x.get("content_id").equals(p.get("content_id")))
					board.add(0, withUser(x, x.get("user_id"), "username", "avatar", "device_name", "os_version"));
			return json(page(board, p.get("start"), 20));
		case "sendmessage":
			Map<String, String> from = find(users, "id", p.get("send_user_id"));
			Map<String, String> to = find(users, "id", p.get("receive_user_id"));
			if (from == null || to == null || p.getOrDefault("content", "").isEmpty())
				return "null";
			Map<String, String> m = new LinkedHashMap<String, String>();
			m.put("id", nextId(messages));
			m.put("parent_id", "-1");
			m.put("app_id", app);
			m.put("send_user_id", from.get("id"));
			m.put("receive_user_id", to.get("id"));
			m.put("content", p.get("content"));
			m.put("attachment", p.getOrDefault("attachment", "null").equals("null") ? "" : p.get("attachment"));
			m.put("date", now("yyyy-MM-dd HH:mm"));
			m.put("status", "0");
			messages.add(m);
			Map<String, String> pushed = withUser(m, from.get("id"), "username", "avatar");
			pushed.put("user_id", from.get("id"));
			// A message push is the code 4 followed by the URL-encoded JSON of the message with
			// the sender's username and avatar.
			push(app, to.get("device_id"), "4" + encode(json(List.of(pushed))));
			return "ok";
		case "checkmessage":
			int unread = 0;
			for (Map<String, String> x : messages)
				if (x.get("app_id").equals(app) && x.get("receive_user_id").equals(p.get("receive_user_id"))
						&& x.get("status").equals("0"))
					unread++;
			return String.valueOf(unread);
		case "updatemessagestatus":
			for (String id : p.getOrDefault("id", "").split(",")) {
				Map<String, String> x = find(messages, "id", id);
				if (x != null && (!p.containsKey("user_id") || x.get("receive_user_id").equals(p.get("user_id"))))
					x.put("status", "1");
			}
			return "ok";
		case "getmessageuserreceive_group":
			List<Map<String, String>> inbox = new ArrayList<Map<String, String>>();
			Set<String> senders = new LinkedHashSet<String>();
			for (int i = messages.size() - 1; i >= 0; i--) {
				Map<String, String> x = messages.get(i);
				if (x.get("app_id").equals(app) && x.get("receive_user_id").equals(p.get("receive_user_id"))
						&& senders.add(x.get("send_user_id")))
					inbox.add(withUser(x, x.get("send_user_id"), "username", "avatar"));
			}
			return json(page(inbox, p.get("start"), 20));
		case "getmessage":
			List<Map<String, String>> talk = new ArrayList<Map<String, String>>();
			String me = p.get("receive_user_id"), other = p.get("send_user_id");
			for (Map<String, String> x : messages) {
				String a = x.get("send_user_id"), b = x.get("receive_user_id");
				if (x.get("app_id").equals(app) && (a.equals(me) && b.equals(other) || a.equals(other) && b.equals(me)))
					talk.add(0, withUser(x, a, "username", "avatar"));
			}
			return json(page(talk, p.get("start"), 20));
		case "payment":
		case "paymentaccount":
		case "getpaidapp":
			// The latest recorded purchase for this device and app wins. limit_usage is returned
			// as recorded and never compared with the current time.
			List<String[]> bought = ReplacementServer.purchases();
			for (int i = bought.size() - 1; i >= 0; i--) {
				String[] b = bought.get(i);
				if (b[0].equals(p.get("device_id")) && b[1].equals(app)) {
					Map<String, String> row = new LinkedHashMap<String, String>();
					row.put("id", String.valueOf(i + 1));
					row.put("app_id", app);
					row.put("device_id", b[0]);
					row.put("limit_usage", b[2]);
					row.put("today", now("yyyy-MM-dd HH:mm:ss"));
					row.put("status", "1");
					return json(List.of(row));
				}
			}
			return "null";
		default:
			return "null";
		}
	}

	/** A plain store page listing the apps. */
	synchronized String storePage() {
		StringBuilder html = new StringBuilder("<html><body><h1>Apps</h1><ul>");
		for (Map<String, String> a : apps)
			html.append("<li>").append(a.get("name")).append(" (").append(a.get("package")).append(")</li>");
		return html.append("</ul></body></html>").toString();
	}

	/** Changes the fields of a user whose name and password were checked; a new password is not empty. */
	private String update(Map<String, String> u, Map<String, String> p) {
		String newPassword = p.get("newpassword");
		if (newPassword != null && newPassword.isEmpty())
			return "null";
		if (newPassword != null)
			u.put("password", newPassword);
		for (String key : new String[] { "phone", "email", "avatar" })
			if (p.containsKey(key))
				u.put(key, p.get(key));
		return json(List.of(u));
	}

	private void putDevice(Map<String, String> u, Map<String, String> p) {
		for (String key : new String[] { "device_id", "device_name", "os_version" }) {
			String v = p.getOrDefault(key, "");
			if (!v.isEmpty() && !v.equals("null"))
				u.put(key, v);
			else
				u.putIfAbsent(key, "");
		}
	}

	/** Tells the others signed into the app that u came online (2) or went offline (3). */
	private void presence(String app, Map<String, String> u, String code) {
		String payload = code + encode(json(List.of(u)));
		for (String id : sessions.getOrDefault(app, Collections.emptySet()))
			if (!id.equals(u.get("id")))
				push(app, find(users, "id", id).get("device_id"), payload);
	}

	/** Publishes to the device's topic under each MQTT client id of the app. */
	private void push(String app, String device, String payload) {
		Map<String, String> a = find(apps, "id", app);
		if (a != null && device != null && !device.isEmpty())
			for (String client : a.get("mqtt").split(";"))
				if (!client.isEmpty())
					ReplacementServer.publish(client + "/" + device, payload);
	}

	private Map<String, String> withUser(Map<String, String> row, String userId, String... keys) {
		Map<String, String> out = new LinkedHashMap<String, String>(row);
		Map<String, String> u = find(users, "id", userId);
		for (String key : keys)
			out.put(key, u == null ? "" : u.getOrDefault(key, ""));
		return out;
	}

	private static Map<String, String> find(List<Map<String, String>> rows, String key, String value) {
		for (Map<String, String> row : rows)
			if (row.get(key).equals(value))
				return row;
		return null;
	}

	private static String nextId(List<Map<String, String>> rows) {
		int max = 0;
		for (Map<String, String> row : rows)
			max = Math.max(max, Integer.parseInt(row.get("id")));
		return String.valueOf(max + 1);
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
