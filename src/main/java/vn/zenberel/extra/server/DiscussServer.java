/*
 * Reads and posts discussion entries for an app content item through the portal, and can push a
 * discussion to other users' devices over MQTT. The static calls build a query, send it through
 * the inherited requestHttp, and either parse the JSON reply with convertDiscuss into ObjDiscuss
 * objects or treat a reply of "ok" as success. Only sendDiscussMqtt needs an instance, because it
 * reads the MQTT client id given to the constructor and hands the message to MsgMqtt.
 */
package vn.zenberel.extra.server;

import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.zenberel.extra.obj.ObjAppContent;
import vn.zenberel.extra.obj.ObjDiscuss;
import vn.zenberel.extra.obj.ObjUser;
import vn.zenberel.extra.obj.ObjValue;

/**
 * Class dùng để trao đổi thông tin thảo luận với server
 */
public final class DiscussServer extends ComServer {

	private static final String tag = AccountServer.class.getCanonicalName();

	/**
	 * Client id passed on to MsgMqtt; it stays null when the no-argument constructor is used.
	 */
	private String mqtt_client_id;

	public DiscussServer() {

	}

	/**
	 * Class dùng để thống báo cho client biết có tin nhắn đến thông qua mqtt
	 */
	public DiscussServer(String mqtt_client_id) {
		this.mqtt_client_id = mqtt_client_id;
	}

	public static void selectDiscuss(ArrayList<ObjDiscuss> arrDisscus,
			ObjAppContent appContent, int start) {
		// Passing app_id explicitly here keeps requestHttp from appending the one held in
		// Public.appContent; start is sent as given.
		if (arrDisscus != null && appContent != null) {
			String result = requestHttp("method=getdiscuss&app_id="
					+ appContent.getApp_id() + "&content_id="
					+ appContent.getContent_id() + "&start=" + start);
			convertDiscuss(arrDisscus, result);
		}
	}

	public static boolean sendDiscuss(ObjDiscuss objDisscuss, ObjUser sendUser,
			ObjAppContent appContent) {
		boolean result = false;
		if (sendUser != null && appContent != null && objDisscuss != null) {
			ArrayList<ObjValue> values = new ArrayList<ObjValue>();
			values.add(new ObjValue("app_id", String.valueOf(appContent
					.getApp_id())));
			values.add(new ObjValue("content_id", String.valueOf(appContent
					.getContent_id())));
			values.add(new ObjValue("parent_id", String.valueOf(appContent
					.getParent_id())));
			values.add(new ObjValue("user_id", String
					.valueOf(sendUser.getId())));
			String attachment = objDisscuss.getAttachment();
			// Attachments of ten characters or fewer are left out of the request entirely.
			if (attachment != null && attachment.length() > 10) {
				values.add(new ObjValue("attachment", objDisscuss
						.getAttachment()));
			}
			// The content is URL-encoded here because the private sendDiscuss joins values without
			// encoding them; user_id is sent explicitly so requestHttp adds no user_id of its own.
			values.add(new ObjValue("content", URLEncoder.encode(objDisscuss
					.getContent())));
			result = sendDiscuss(values);
		}
		return result;
	}

	private static boolean sendDiscuss(ArrayList<ObjValue> values) {
		boolean result = false;
		if (values != null && values.size() > 0) {
			String param = "method=setdiscuss" + "&";
			int j = 0;
			// Joins key=value pairs with "&", leaving the last pair for the call below so no
			// trailing "&" is sent; success needs the reply to equal "ok", ignoring case, and a
			// null reply counts as failure.
			for (j = 0; j < values.size() - 1; j++) {
				param += values.get(j).getKey() + "=" + values.get(j).getValue()
						+ "&";
			}
			String ret = requestHttp(param + values.get(j).getKey() + "="
					+ values.get(j).getValue());
			if (ret != null && ret.equalsIgnoreCase("ok")) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Gửi thảo luận thông qua mqtt cho nhiều người
	 */
	public final boolean sendDiscussMqtt(ObjDiscuss objDiscuss, ObjUser sendUser,
			ArrayList<ObjUser> arrReceiveUser, ObjAppContent appContent) {
		boolean result = false;
		if (sendUser != null && arrReceiveUser != null && objDiscuss != null) {
			ArrayList<ObjValue> values = new ArrayList<ObjValue>();
			// Values are added raw here because MsgMqtt quotes each value as a JSON string and
			// URL-encodes the whole message.
			values.add(new ObjValue("content", objDiscuss.getContent()));
			values.add(new ObjValue("user_id", String
					.valueOf(sendUser.getId())));
			values.add(new ObjValue("username", sendUser.getUsername()));
			values.add(new ObjValue("app_id", String.valueOf(appContent
					.getApp_id())));
			values.add(new ObjValue("content_id", String.valueOf(appContent
					.getContent_id())));
			result = new MsgMqtt(mqtt_client_id).sendMessage(values,
					arrReceiveUser);
		}
		return result;
	}

	public static ObjDiscuss convertDiscuss(String result) {
		ArrayList<ObjDiscuss> arrDiscuss = new ArrayList<ObjDiscuss>();
		convertDiscuss(arrDiscuss, result);
		// Parses into a fresh list and returns its first element, or null when nothing was parsed.
		return (arrDiscuss.size() > 0) ? arrDiscuss.get(0) : null;
	}

	private static void convertDiscuss(ArrayList<ObjDiscuss> arrDiscuss,
			String result) {
		try {
			// Results are appended to the caller's list; on a parse error the error is logged and
			// elements already added remain, so callers may get a partial list.
			if (arrDiscuss != null && !result.equalsIgnoreCase("null")) {
				JSONArray jArray = new JSONArray(result);
				JSONObject json_data = null;
				for (int i = 0; i < jArray.length(); i++) {
					json_data = jArray.getJSONObject(i);
					ObjDiscuss objDiscuss = new ObjDiscuss();
					// Keys missing from an element leave that field at the ObjDiscuss default.
					if (json_data.has("id"))
						objDiscuss.setId(json_data.getInt("id"));
					if (json_data.has("parent_id"))
						objDiscuss.setParentId(json_data.getInt("parent_id"));
					if (json_data.has("title"))
						objDiscuss.setTitle(json_data.getString("title"));
					if (json_data.has("description"))
						objDiscuss.setDescription(json_data
								.getString("description"));
					if (json_data.has("content"))
						objDiscuss.setContent(json_data.getString("content"));
					if (json_data.has("attachment"))
						objDiscuss.setAttachment(json_data.getString("attachment"));
					if (json_data.has("app_id"))
						objDiscuss.setApp_id(json_data.getInt("app_id"));
					if (json_data.has("content_id"))
						objDiscuss.setContentId(json_data.getInt("content_id"));
					if (json_data.has("user_id"))
						objDiscuss.setUserId(json_data.getInt("user_id"));
					if (json_data.has("username"))
						objDiscuss.setUsername(json_data.getString("username"));
					if (json_data.has("avatar"))
						objDiscuss.setAvatar(json_data.getString("avatar"));
					if (json_data.has("date"))
						objDiscuss.setDate(json_data.getString("date"));
					if (json_data.has("device_name"))
						objDiscuss.setDeviceName(json_data
								.getString("device_name"));
					if (json_data.has("os_version"))
						objDiscuss.setOsVersion(json_data.getString("os_version"));
					if (json_data.has("status"))
						objDiscuss.setStatus(json_data.getInt("status"));
					arrDiscuss.add(objDiscuss);
				}
			}
		} catch (JSONException e) {
			Log.e(tag, "Error parsing data " + e.toString());
		}
	}
}
