/*
 * Sends a discussion notice to several devices through an HTTP push endpoint. The public
 * sendMessage turns key/value pairs into a one-object JSON array, URL-encodes it and prefixes
 * PushService.TYPE_DISCUSS. The private sendMessage then joins the receivers' device ids and makes
 * one GET request carrying the client id, message and targets.
 */
package vn.zenberel.extra.server;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

import vn.zenberel.extra.http.LbHttp;
import vn.zenberel.extra.mqtt.PushService;
import vn.zenberel.extra.obj.ObjUser;
import vn.zenberel.extra.obj.ObjValue;

/**
 * Class dùng để gửi tin nhắn thông qua mqtt
 */
public class MsgMqtt {

	private static final String tag = MsgMqtt.class.getName();

	/**
	 * Client id sent with every request; it is "chat" unless the second constructor sets another.
	 */
	private String mqtt_client_id = "chat";

	public MsgMqtt() {

	}

	/**
	 * Class dùng để thống báo cho client biết có tin nhắn đến thông qua mqtt
	 */
	public MsgMqtt(String mqtt_client_id) {
		this.mqtt_client_id = mqtt_client_id;
	}

	public final boolean sendMessage(ArrayList<ObjValue> values,
			ArrayList<ObjUser> arrReceiveUser) {
		boolean result = false;
		if (values != null && arrReceiveUser != null) {
			String message = null;
			if (values != null) {
				int len_arr = values.size();
				message = "[{";
				for (int i = 0; i < len_arr; i++) {
					ObjValue objValue = values.get(i);
					String key = objValue.getKey();
					String value = objValue.getValue();
					// Keys are written unescaped while values go through JSONObject.quote; pairs
					// (content,"hi") and (user_id,"5") give [{"content":"hi","user_id":"5"}].
					message += "\"" + key + "\":" + JSONObject.quote(value);
					if (i < len_arr - 1)
						message += ",";
				}
				message += "}]";
			}
			message = URLEncoder.encode(message);
			message = new StringBuilder(PushService.TYPE_DISCUSS)
					.append(message.trim()).toString();
			result = sendMessage(message, arrReceiveUser);
		}
		return result;
	}

	/**
	 * Gửi tin nhắn đến nhiều người
	 */
	private boolean sendMessage(String message,
			ArrayList<ObjUser> arrReceiveUser) {
		boolean result = false;
		if (arrReceiveUser != null && arrReceiveUser.size() > 0) {
			String target = "";
			for (ObjUser user : arrReceiveUser) {
				String device_id = user.getDeviceId();
				// Receivers without a device id are skipped; ids a and b give target "a;b" once
				// the trailing ";" is cut below.
				if (device_id != null && !device_id.matches("")) {
					target += user.getDeviceId() + ";";
				}
			}
			if (target.length() > 0)
				target = target.substring(0, target.length() - 1);
			String ret = LbHttp
					.httpGET_UTF8("http://push.portal.example/tokudu/send_mqtt.php"
							+ "?mqtt_client_id=" + mqtt_client_id
							+ "&message=" + message + "&target=" + target);
			if (ret != null && ret.equalsIgnoreCase("ok")) {
				result = true;
			}
		}
		return result;
	}
}
