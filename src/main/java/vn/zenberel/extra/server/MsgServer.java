/*
 * Handles private messages between users through the portal: counting new messages, updating their
 * status, fetching a conversation or messages grouped by sender, and sending one. Every call
 * builds a query string for the inherited requestHttp. Replies are parsed by convertMsg into
 * ObjMsg objects, sends succeed only on an "ok" reply, and checkMsg reads the reply as a number.
 */
package vn.zenberel.extra.server;

import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.zenberel.extra.obj.ObjAppContent;
import vn.zenberel.extra.obj.ObjMsg;
import vn.zenberel.extra.obj.ObjUser;
import vn.zenberel.extra.obj.ObjValue;

public class MsgServer extends ComServer {

    private static final String tag = MsgServer.class.getCanonicalName();

    /**
     * Kiểm tra xem có tin nhắn mới không
     */
    public static int checkMsg(ObjUser receiveUser) {
        int result = 0;
        if (receiveUser != null)
            try {
                // Any failure, including a reply that is not a whole number or a null reply,
                // leaves the count at 0.
                result = Integer.valueOf(requestHttp("method=checkmessage&receive_user_id=" + receiveUser.getId()));
            } catch (Exception e) {
            }
        return result;
    }

    /**
     * Cập nhật trạng thái các tin nhắn trong mảng mà myUser là người nhận
     */
    public static void updateMsgStatus(ArrayList<ObjMsg> arrMsg, ObjUser myUser) {
        if (arrMsg != null && myUser != null) {
            String ids = "";
            long id = myUser.getId();
            // Only messages whose receiver is myUser are listed, each followed by a comma, so ids
            // 3 and 7 give "3,7,"; the request is sent even when no message matches, and its reply
            // is ignored.
            for (ObjMsg objMsg : arrMsg) {
                if (objMsg.getReceive_user_id() == id)
                    ids += objMsg.getId() + ",";
            }
            requestHttp("method=updatemessagestatus&id=" + ids);
        }
    }

    /**
     * Lấy tin nhắn gửi đến receiveUser, nhóm theo người gửi
     */
    public static void selectMsgGroupBySender(
            ArrayList<ObjMsg> arrObjMsg,
            ObjAppContent appContent,
            ObjUser receiveUser,
            int start) {
        if (arrObjMsg != null && appContent != null && receiveUser != null) {
            // appContent must be non-null but is not put into the query; requestHttp supplies
            // app_id from Public.appContent. Because requestHttp's user_id check is a substring
            // test, the receive_user_id key also stops it from adding user_id.
            String result = requestHttp("method=getmessageuserreceive_group&receive_user_id="
                    + receiveUser.getId() + "&start=" + start);
            convertMsg(arrObjMsg, result);
        }
    }

    /**
     * Lấy cuộc nói chuyện giữa 2 người cụ thể
     */
    public static void selectMsg(ArrayList<ObjMsg> arrObjMsg, ObjAppContent appContent, ObjUser receiveUser, ObjUser sendUser,
                                 int start) {
        if (arrObjMsg != null && appContent != null && receiveUser != null && sendUser != null) {
            // Both user ids go into the query, so requestHttp adds no user_id here either; results
            // are appended to the caller's list.
            String result = requestHttp("method=getmessage&receive_user_id=" + receiveUser.getId() + "&send_user_id=" + sendUser.getId() + "&start=" + start);
            convertMsg(arrObjMsg, result);
        }
    }

    /**
     * Gửi tin nhắn đến server
     *
     * @return true OK,false ERROR
     */
    public static boolean sendMsg(ObjMsg objMsg, ObjUser sendUser, ObjUser receiveUser, ObjAppContent appContent) {
        boolean result = false;
        if (sendUser != null && appContent != null && objMsg != null) {
            // The caller's ObjMsg is updated with both user ids before the request, whether or not
            // sending succeeds.
            objMsg.setSend_user_id(sendUser.getId());
            objMsg.setReceive_user_id(receiveUser.getId());
            ArrayList<ObjValue> values = new ArrayList<ObjValue>();
            values.add(new ObjValue("app_id", String.valueOf(appContent.getApp_id())));
            values.add(new ObjValue("send_user_id", String.valueOf(sendUser.getId())));
            values.add(new ObjValue("receive_user_id", String.valueOf(receiveUser.getId())));
            // Only the content is URL-encoded before the private sendMsg joins the pairs; the
            // attachment is passed through as given.
            values.add(new ObjValue("attachment", objMsg.getAttachment()));
            values.add(new ObjValue("content", URLEncoder.encode(objMsg.getContent())));
            result = sendMsg(values);
        }
        return result;
    }

    private static boolean sendMsg(ArrayList<ObjValue> values) {
        boolean result = false;
        if (values != null && values.size() > 0) {
            String param = "method=sendmessage" + "&";
            int j = 0;
            // Every pair but the last gets a trailing "&", and success requires a reply equal to
            // "ok", ignoring case.
            for (j = 0; j < values.size() - 1; j++) {
                param += values.get(j).getKey() + "=" + values.get(j).getValue() + "&";
            }
            String ret = requestHttp(param + values.get(j).getKey() + "=" + values.get(j).getValue());
            if (ret != null && ret.equalsIgnoreCase("ok")) {
                result = true;
            }
        }
        return result;
    }

    public static ObjMsg convertMsg(String result) {
        ArrayList<ObjMsg> arrMsg = new ArrayList<ObjMsg>();
        convertMsg(arrMsg, result);
        // Returns the first parsed message, or null when nothing was parsed.
        return (arrMsg.size() > 0) ? arrMsg.get(0) : null;
    }

    private static void convertMsg(ArrayList<ObjMsg> arrMsg, String result) {
        try {
            // A reply of "null" adds nothing; a parse error is logged and keeps any messages
            // already appended, and absent keys leave the ObjMsg defaults.
            if (arrMsg != null && !result.equalsIgnoreCase("null")) {
                JSONArray jArray = new JSONArray(result);
                JSONObject json_data = null;
                for (int i = 0; i < jArray.length(); i++) {
                    json_data = jArray.getJSONObject(i);
                    ObjMsg objMsg = new ObjMsg();
                    if (json_data.has("id"))
                        objMsg.setId(json_data.getInt("id"));
                    if (json_data.has("parent_id"))
                        objMsg.setParentId(json_data.getInt("parent_id"));
                    if (json_data.has("app_id"))
                        objMsg.setApp_id(json_data.getInt("app_id"));
                    if (json_data.has("title"))
                        objMsg.setTitle(json_data.getString("title"));
                    if (json_data.has("description"))
                        objMsg.setDescription(json_data.getString("description"));
                    if (json_data.has("content"))
                        objMsg.setContent(json_data.getString("content"));
                    if (json_data.has("attachment"))
                        objMsg.setAttachment(json_data.getString("attachment"));
                    if (json_data.has("send_user_id"))
                        objMsg.setSend_user_id(json_data.getInt("send_user_id"));
                    if (json_data.has("receive_user_id"))
                        objMsg.setReceive_user_id(json_data.getInt("receive_user_id"));
                    if (json_data.has("date"))
                        objMsg.setDate(json_data.getString("date"));
                    if (json_data.has("status"))
                        objMsg.setStatus(json_data.getInt("status"));
                    if (json_data.has("username"))
                        objMsg.setUsername(json_data.getString("username"));
                    if (json_data.has("avatar"))
                        objMsg.setAvatar(json_data.getString("avatar"));
                    arrMsg.add(objMsg);
                }
            }
        } catch (JSONException e) {
            Log.e(tag, "Error parsing data " + e.toString());
        }
    }

    /**
     * Held per instance while all other members are static; the no-argument constructor leaves it
     * null.
     */
    private String mqtt_client_id;
	/**
	 * Class dùng để thống báo cho client biết có tin nhắn đến thông qua mqtt
	 */
	public MsgServer() {
	}

	public MsgServer(String mqtt_client_id) {
		this.mqtt_client_id = mqtt_client_id;
	}
}
