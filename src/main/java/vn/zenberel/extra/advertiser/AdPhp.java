/*
 * Fetches the house ads of one app from the portal and turns the JSON reply into ObjAd objects,
 * which it appends to the caller's list.
 */
package vn.zenberel.extra.advertiser;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the house ads of an app from the portal (method "getads").
 */
public class AdPhp extends AdCommon {

	private static final String tag = AdPhp.class.getName();

	/**
	 * Appends the ads of app_id to arrAds. A "null" or unreadable reply adds nothing.
	 */
	public static void selectAds(ArrayList<ObjAd> arrAds, int app_id) {
		String result = requestHttp("method=getads&app_id=" + app_id);
		if (result.equalsIgnoreCase("null"))
			return;
		try {
			// Ads are collected in a separate list and added only after the whole array has
			// parsed, so a JSONException part way through leaves arrAds unchanged.
			ArrayList<ObjAd> ads = new ArrayList<ObjAd>();
			// The reply must be a JSON array; any other text ends in the catch below.
			JSONArray jArray = new JSONArray(result);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json_data = jArray.getJSONObject(i);
				ObjAd objAd = new ObjAd();
				// Missing keys do not throw: optInt gives 0 and optString gives an empty string.
				objAd.setId(json_data.optInt("id"));
				objAd.setName(json_data.optString("name"));
				objAd.setDescription(json_data.optString("description"));
				objAd.setContent(json_data.optString("content"));
				objAd.setPackage(json_data.optString("package"));
				objAd.setImage(json_data.optString("image"));
				objAd.setPrice(json_data.optInt("price"));
				objAd.setUrl(json_data.optString("url"));
				objAd.setType(json_data.optInt("type"));
				objAd.setStatus(json_data.optInt("status"));
				ads.add(objAd);
			}
			arrAds.addAll(ads);
		} catch (JSONException e) {
			Log.e(tag, "Error parsing data " + e.toString());
		}
	}

}
