/*
 * Loads the list of default avatar names from the portal with "method=listavatar" and appends each
 * one, prefixed with "avatar_default/", to the caller's list.
 */
package vn.zenberel.extra.server;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvatarServer extends ComServer {

    private static final String tag = AvatarServer.class.getName();
    public static String upload_url = "http://portal.example/users/upload.php";

    public static void getListAvatarDefault(ArrayList<String> arrAvatar) {
        if (arrAvatar != null) {
            String result = requestHttp("method=listavatar");
            if (arrAvatar != null) {
                try {
                    // The caller's list is only added to, never cleared; a parse error is logged
                    // and any names added before it stay in the list.
                    if (!result.equalsIgnoreCase("null")) {
                        JSONArray jArray = new JSONArray(result);
                        JSONObject jsonObject = null;
                        for (int i = 0; i < jArray.length(); i++) {
                            jsonObject = jArray.getJSONObject(i);
                            // Elements without an "avatar" key are skipped.
                            if (jsonObject.has("avatar")) {
                                arrAvatar.add("avatar_default/" + jsonObject.getString("avatar"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.e(tag, "Error parsing data " + e.toString());
                }
            }
        }
    }

}
