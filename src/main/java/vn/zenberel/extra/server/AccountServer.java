/*
 * Builds form-style query strings for a remote account service, sends them through the inherited
 * requestHttp, and turns the text replies into ObjUser objects or booleans. Public entry points
 * collect key/value pairs into an ObjValue list. Private helpers join those pairs behind a fixed
 * "method=..." prefix, URL-encoding each value with encodeValue. User-returning calls hand the
 * reply to convertToUser, which parses a JSON array. Other calls compare the reply against literal
 * strings such as "ok", "null" or "nullnull". No state is kept besides the log tag, so calls do
 * not depend on each other.
 */
package vn.zenberel.extra.server;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.zenberel.extra.obj.ObjAppContent;
import vn.zenberel.extra.obj.ObjUser;
import vn.zenberel.extra.obj.ObjValue;

public class AccountServer extends ComServer {
	/**
	 * Used only as the log tag when JSON parsing fails in convertToUser.
	 */
	private final static String tag = AccountServer.class.getCanonicalName();

	public static ObjUser selectUser(long user_id) {
		// user_id is a long, so it is appended without encoding; for example, 42 gives
		// "method=selectuser&user_id=42".
		String params = "method=selectuser&user_id=" + user_id;
		String result = requestHttp(params);
		ArrayList<ObjUser> arrUser = new ArrayList<ObjUser>();
		// convertToUser leaves the list empty when the reply is "null" or cannot be read as a JSON
		// array, which makes this method return null.
		convertToUser(arrUser, result);
		if (arrUser.size() > 0)
			return arrUser.get(0);

		return null;
	}

	public static ObjUser login(ObjUser objUser, ObjAppContent appContent) {
		// Both arguments are needed because the credentials and device fields come from the user
		// and app_id comes from the app content; if either is null, no request is made and null is
		// returned.
		if (objUser != null && appContent != null) {
			ArrayList<ObjValue> params = new ArrayList<ObjValue>();
			params.add(new ObjValue("username", objUser.getUsername()));
			params.add(new ObjValue("password", objUser.getPassword()));
			params.add(new ObjValue("app_id", String.valueOf(appContent
					.getApp_id())));
			params.add(new ObjValue("device_id", objUser.getDeviceId()));
			params.add(new ObjValue("device_name", objUser.getDeviceName()));
			params.add(new ObjValue("os_version", objUser.getOsVersion()));
			
			// The pairs are added in the same order as in the string overload, so both login
			// overloads send identical queries for the same data.
			return login(params);
		} else {
			return null;
		}
	}

	public static ObjUser login(String username, String password,
			int app_id, String device_id, String device_name,
			String osVersion) {
		ArrayList<ObjValue> params = new ArrayList<ObjValue>();
		params.add(new ObjValue("username", username));
		params.add(new ObjValue("password", password));
		params.add(new ObjValue("app_id", String.valueOf(app_id)));
		params.add(new ObjValue("device_id", device_id));
		params.add(new ObjValue("device_name", device_name));
		params.add(new ObjValue("os_version", osVersion));

		return login(params);
	}

	/**
	 * For n pairs the loop writes the first n-1 with a trailing "&" and the last one without, so
	 * [username=a, password=b c] becomes "method=login&username=a&password=b+c". A null or empty
	 * list returns null without any request.
	 */
	private static ObjUser login(ArrayList<ObjValue> params) {
		if (params != null && params.size() > 0) {
			String newParams = "method=login&";
			int i = 0;
			for (i = 0; i < params.size() - 1; i++) {
				newParams = newParams + params.get(i).getKey() + "="
						+ encodeValue(params.get(i).getValue()) + "&";
			}
			// After the loop i equals size()-1, so this appends the final pair; a one-element list
			// skips the loop and reaches this line with i at 0.
			newParams = newParams + params.get(i).getKey() + "="
					+ encodeValue(params.get(i).getValue());

			String result = requestHttp(newParams);
			ArrayList<ObjUser> arrObjUser = new ArrayList<ObjUser>();
			convertToUser(arrObjUser, result);
			// Only the first user in the reply is returned, and any further entries are dropped.
			if (arrObjUser.size() > 0) {
				return arrObjUser.get(0);
			}
		}
		return null;
	}

	/**
	 * Sends only username, password and app_id, without the device fields that login sends.
	 */
	public static boolean logout(ObjUser objUser, ObjAppContent appContent) {
		if (objUser != null && appContent != null) {
			ArrayList<ObjValue> params = new ArrayList<ObjValue>();
			params.add(new ObjValue("username", objUser.getUsername()));
			params.add(new ObjValue("password", objUser.getPassword()));
			params.add(new ObjValue("app_id", String.valueOf(appContent
					.getApp_id())));
			return logout(params);
		}
		return false;
	}

	private static boolean logout(ArrayList<ObjValue> params) {
		if (params != null && params.size() > 0) {
			String newParams = "method=logout&";
			int i = 0;
			for (i = 0; i < params.size() - 1; i++) {
				newParams = newParams + params.get(i).getKey() + "="
						+ encodeValue(params.get(i).getValue()) + "&";
			}
			newParams = newParams + params.get(i).getKey() + "="
					+ encodeValue(params.get(i).getValue());

			String result = requestHttp(newParams);
			// matches tests the whole reply against the pattern, so only an exact, case-sensitive
			// "ok" counts as success; any other reply gives false.
			if (result.matches("ok")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * No app_id is sent here, and success is judged only from the reply text, with no user object
	 * returned.
	 */
	public static boolean register(String username, String password,
			String email, String phone, String device_id,
			String device_name, String osVersion) {
		ArrayList<ObjValue> params = new ArrayList<ObjValue>();
		params.add(new ObjValue("username", username));
		params.add(new ObjValue("password", password));
		params.add(new ObjValue("email", email));
		params.add(new ObjValue("phone", phone));
		params.add(new ObjValue("device_id", device_id));
		params.add(new ObjValue("device_name", device_name));
		params.add(new ObjValue("os_version", osVersion));

		return register(params);
	}

	private static boolean register(ArrayList<ObjValue> params) {
		if (params != null && params.size() > 0) {
			String newParams = "method=register&";
			int i = 0;
			for (i = 0; i < params.size() - 1; i++) {
				newParams = newParams + params.get(i).getKey() + "="
						+ encodeValue(params.get(i).getValue()) + "&";
			}
			newParams = newParams + params.get(i).getKey() + "="
					+ encodeValue(params.get(i).getValue());

			String result = requestHttp(newParams);
			// This comparison ignores case, so a reply of "OK" also counts as success.
			if (result.equalsIgnoreCase("ok")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Callers supply the key/value pairs themselves, and they are joined in the given order behind
	 * "method=checkuser&".
	 */
	public static boolean isExistingUser(ArrayList<ObjValue> params) {
		if (params != null && params.size() > 0) {
			String newParams = "method=checkuser&";
			int i = 0;
			for (i = 0; i < params.size() - 1; i++) {
				newParams = newParams + params.get(i).getKey() + "="
						+ encodeValue(params.get(i).getValue()) + "&";
			}
			newParams = newParams + params.get(i).getKey() + "="
					+ encodeValue(params.get(i).getValue());

			String result = requestHttp(newParams);
			// Returns true only when the whole reply equals "nullnull", ignoring case; any other
			// reply, including "null", gives false.
			if (result.equalsIgnoreCase("nullnull")) {
				return true;
			}
		}
		return false;
	}
	
	public static ObjUser searchByDeviceId(String device_id){
		ArrayList<ObjValue> params = new ArrayList<ObjValue>();
		params.add(new ObjValue("device_id", device_id));
		return searchUser(params);
	}

	/**
	 * A reply of "null" in any case is treated as no match and returns null before any JSON
	 * parsing.
	 */
	private static ObjUser searchUser(ArrayList<ObjValue> params) {
		if (params != null && params.size() > 0) {
			String newParams = "method=searchuser&";
			int i = 0;
			for (i = 0; i < params.size() - 1; i++) {
				newParams = newParams + params.get(i).getKey() + "="
						+ encodeValue(params.get(i).getValue()) + "&";
			}
			newParams = newParams + params.get(i).getKey() + "="
					+ encodeValue(params.get(i).getValue());

			String result = requestHttp(newParams);
			if (!result.equalsIgnoreCase("null")) {
				ArrayList<ObjUser> arrObjUser = new ArrayList<ObjUser>();
				convertToUser(arrObjUser, result);
				if (arrObjUser.size() > 0) {
					return arrObjUser.get(0);
				}
			}
		}
		return null;
	}

	public static ObjUser update(ArrayList<ObjValue> params) {
		// A null list returns null at once; an empty list also returns null without a request,
		// because the size check below fails.
		if (params == null) {
			return null;
		}
		if (params != null && params.size() > 0) {
			String newParams = "method=updateuser&";
			int i = 0;
			for (i = 0; i < params.size() - 1; i++) {
				newParams = newParams + params.get(i).getKey() + "="
						+ encodeValue(params.get(i).getValue()) + "&";
			}
			newParams = newParams + params.get(i).getKey() + "="
					+ encodeValue(params.get(i).getValue());

			String result = requestHttp(newParams);
			ArrayList<ObjUser> arrObjUser = new ArrayList<ObjUser>();
			convertToUser(arrObjUser, result);
			if (arrObjUser.size() > 0) {
				return arrObjUser.get(0);
			}
		}
		return null;
	}

	/**
	 * Adds matching users to the caller's list without clearing it first, so entries already in
	 * the list stay and new ones are appended after them.
	 */
	public static void getUserLoginApp(ArrayList<ObjUser> arrUser,
			ObjAppContent appContent, int start) {
		if (arrUser != null && appContent != null) {
			ArrayList<ObjValue> params = new ArrayList<ObjValue>();
			params.add(new ObjValue("app_id", String.valueOf(appContent
					.getApp_id())));
			params.add(new ObjValue("content_id", String.valueOf(appContent
					.getContent_id())));
			getUserLoginApp(arrUser, params, start);
		}
	}

	private static void getUserLoginApp(ArrayList<ObjUser> arrUser,
			ArrayList<ObjValue> params, int start) {
		if (arrUser != null && params != null && params.size() > 0) {
			// start is placed right after the method name and before the other pairs; for example,
			// start 20 with app 3 and content 7 gives
			// "method=getuser_loginapp&start=20&app_id=3&content_id=7".
			String newParams = "method=getuser_loginapp&start=" + start + "&";
			int i = 0;
			for (i = 0; i < params.size() - 1; i++) {
				newParams = newParams + params.get(i).getKey() + "="
						+ encodeValue(params.get(i).getValue()) + "&";
			}
			newParams = newParams + params.get(i).getKey() + "="
					+ encodeValue(params.get(i).getValue());

			String result = requestHttp(newParams);
			if (!result.equalsIgnoreCase("null")) {
				convertToUser(arrUser, result);
			}
		}
	}

	/**
	 * String.valueOf turns a null value into the text "null", which is then sent as that literal.
	 * UTF-8 URL encoding turns "a b&c" into "a+b%26c". If UTF-8 is reported unsupported, the raw
	 * text is returned unencoded.
	 */
	private static String encodeValue(Object value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * Single-user form of the parser, returning the first parsed user, or null when the text
	 * yields none.
	 */
	public static ObjUser convertToUser(String result) {
		ArrayList<ObjUser> arrUser = new ArrayList<ObjUser>();
		convertToUser(arrUser, result);
		if (arrUser.size() > 0)
			return arrUser.get(0);
		return null;
	}

	private static void convertToUser(ArrayList<ObjUser> arrUser, String result) {
		try {
			// A null list, or a reply equal to "null" ignoring case, adds nothing.
			if (arrUser != null && !result.equalsIgnoreCase("null")) {
				JSONArray jArray = new JSONArray(result);
				ObjUser objUser;
				JSONObject json_data;
				for (int i = 0; i < jArray.length(); i++) {
					json_data = jArray.getJSONObject(i);
					objUser = new ObjUser();
					// Each key is copied only if it is present, so missing fields keep whatever
					// the new ObjUser already holds. getInt throws JSONException when id,
					// group_id, status or money cannot be read as a number.
					if (json_data.has("id"))
						objUser.setId(json_data.getInt("id"));
					if (json_data.has("fullname"))
						objUser.setFullname(json_data.getString("fullname"));
					if (json_data.has("username"))
						objUser.setUsername(json_data.getString("username"));
					if (json_data.has("email"))
						objUser.setEmail(json_data.getString("email"));
					if (json_data.has("phone"))
						objUser.setPhone(json_data.getString("phone"));
					if (json_data.has("avatar"))
						objUser.setAvatar(json_data.getString("avatar"));
					if (json_data.has("group_id"))
						objUser.setGroup_id(json_data.getInt("group_id"));
					if (json_data.has("status"))
						objUser.setStatus(json_data.getInt("status"));
					if (json_data.has("address"))
						objUser.setAddress(json_data.getString("address"));
					if (json_data.has("birthday"))
						objUser.setBirthday(json_data.getString("birthday"));
					if (json_data.has("slogan"))
						objUser.setSlogan(json_data.getString("slogan"));
					if (json_data.has("database"))
						objUser.setDatabase(json_data.getString("database"));
					if (json_data.has("money"))
						objUser.setMoney(json_data.getInt("money"));
					
					if (json_data.has("device_name"))
						objUser.setDeviceName(json_data.getString("device_name"));
					if (json_data.has("os_version"))
						objUser.setOsVersion(json_data.getString("os_version"));
					if (json_data.has("device_id"))
						objUser.setDeviceId(json_data.getString("device_id"));
					
					
					if (json_data.has("ipaddress"))
						objUser.setIpaddress(json_data.getString("ipaddress"));
					if (json_data.has("last_login"))
						objUser.setLast_login(json_data.getString("last_login"));

					// A user is added only after all its fields have been read, so a failing field
					// drops that whole user.
					arrUser.add(objUser);
				}

			}
		} catch (JSONException e) {
			// The exception ends the loop, so users parsed before the bad entry stay in the list
			// while later ones are lost. No error reaches the caller.
			Log.e(tag, "Error parsing data " + e.toString());
		}
	}

}
