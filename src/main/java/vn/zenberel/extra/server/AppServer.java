/*
 * Fetches app records from the portal and turns its JSON reply into ObjApp objects. select and
 * getApp build a "method=getapps" query, pass it to the inherited requestHttp, and hand the raw
 * reply to convertJson, which maps each array element's known keys onto a new ObjApp. A reply
 * equal to the text "null", or one that fails to parse, yields null rather than a list.
 */
package vn.zenberel.extra.server;

import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.zenberel.extra.obj.ObjApp;
import vn.zenberel.extra.obj.ObjValue;

public class AppServer extends ComServer {

    private static final String tag = AppServer.class.getCanonicalName();

    /**
     * Joins the pairs as key=value with "&" after the method prefix, URL-encoding only the values;
     * for example pairs (type,1) and (name,"a b") give "method=getapps&type=1&name=a+b". A null or
     * empty list skips the request and returns null.
     */
    public static ArrayList<ObjApp> select(ArrayList<ObjValue> values) {
        ArrayList<ObjApp> arrObjApp = null;
        if (values != null && values.size() > 0) {
            String param = "method=getapps" + "&";
            int j = 0;
            // The loop stops one short of the end so the last pair, added below, gets no trailing
            // "&".
            for (j = 0; j < values.size() - 1; j++) {
                param += values.get(j).getKey() + "=" + URLEncoder.encode(values.get(j).getValue())
                        + "&";
            }
            param += values.get(j).getKey() + "=" + URLEncoder.encode(values.get(j).getValue());
            arrObjApp = convertJson(requestHttp(param));
        }
        return arrObjApp;
    }

    public static ObjApp getApp(int app_id) {
        ObjApp objApp = null;
        String result = requestHttp("method=getapps&app_id=" + app_id);
        // A "null" reply means no app came back; otherwise only the first element of the parsed
        // list is returned.
        if (!result.equalsIgnoreCase("null")) {
            ArrayList<ObjApp> arrObjApp = convertJson(result);
            if (arrObjApp != null && arrObjApp.size() > 0) {
                objApp = arrObjApp.get(0);
            }
        }
        return objApp;
    }

    private static ArrayList<ObjApp> convertJson(String result) {
        ArrayList<ObjApp> arrObjApp = null;
        try {
            if (!result.equalsIgnoreCase("null")) {
                arrObjApp = new ArrayList<ObjApp>();
                JSONArray jArray = new JSONArray(result);
                JSONObject json_data = null;
                for (int i = 0; i < jArray.length(); i++) {
                    json_data = jArray.getJSONObject(i);
                    ObjApp objApp = new ObjApp();
                    // Each key is copied only if present, so absent keys leave the ObjApp
                    // defaults; a present key of the wrong type throws and discards the whole
                    // list.
                    if (json_data.has("id"))
                        objApp.setId(json_data.getInt("id"));
                    if (json_data.has("name"))
                        objApp.setName(json_data.getString("name"));
                    if (json_data.has("description"))
                        objApp.setDescription(json_data.getString("description"));
                    if (json_data.has("content"))
                        objApp.setContent(json_data.getString("content"));
                    if (json_data.has("package"))
                        objApp.setPackageName(json_data.getString("package"));
                    if (json_data.has("image"))
                        objApp.setImage(json_data.getString("image"));
                    if (json_data.has("price"))
                        objApp.setPrice(json_data.getInt("price"));
                    if (json_data.has("url"))
                        objApp.setUrl(json_data.getString("url"));
                    if (json_data.has("type"))
                        objApp.setType(json_data.getInt("type"));
                    if (json_data.has("status"))
                        objApp.setStatus(json_data.getInt("status"));
                    arrObjApp.add(objApp);
                }
            }
        } catch (JSONException e) {
            arrObjApp = null;
            Log.e(tag, "Error parsing data " + e.toString());
        }
        return arrObjApp;
    }

}
