/*
 * Sends scratch-card payments and paid-status queries through the inherited requestHttp and
 * mirrors the server's answer into shared preferences. Both payment methods post the card fields
 * together with the device id. A reply that mentions limit_usage is parsed by convertToAppPaid
 * into its first ObjAppPaid, and the converted expiry is stored with paid set to true.
 * checkExpiration asks the server again at most once per day of month while expired_server is
 * false, and sets or clears the paid and expired flags by comparing limit_usage with the server's
 * today. getPaid only reads the stored paid flag.
 */
package vn.zenberel.extra.payment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.zenberel.extra.internet.Internet;
import vn.zenberel.extra.obj.ObjApp;
import vn.zenberel.extra.obj.ObjAppPaid;
import vn.zenberel.extra.server.ComServer;
import vn.zenberel.extra.sharepref.LbSharePref;
import vn.zenberel.extra.timer.LbCalendar;
import vn.zenberel.extra.timer.LbTime;

public class Payment extends ComServer {
    private static final String tag = Payment.class.getName();
    /**
     * Semicolon-joined, URL-encoded names of all device accounts, built once in the constructor.
     */
    private String email = "";
    private Context mContext;
    private String device_id = "";
    private int app_id;
    ObjApp objApp = null;

    /**
     * Appends each account name followed by ';' and then drops the last character, so accounts a
     * and b give a;b before encoding. With no accounts, email stays empty and is not encoded.
     */
    public Payment(Context context, String device_id, int app_id) {
        mContext = context;
        this.device_id = device_id;
        this.app_id = app_id;

        Account[] accounts = AccountManager.get(mContext).getAccounts();
        for (Account account : accounts) {
            email += account.name + ";";
        }
        if (!email.equalsIgnoreCase("")) {
            email = email.substring(0, email.length() - 1);
            email = URLEncoder.encode(email);
        }
    }

    /**
     * Returns true only when the reply mentions limit_usage and parses into at least one record.
     * Any exception from the request, parsing or preferences is logged and yields false, and in
     * that case no preference is changed after the failing step.
     */
    public final boolean paymentAppBaoKim(String pin, String serial, String cardid) {
        boolean result = false;

        try {
            String content = "method=payment&device_id=" + device_id + "&pin=" + pin + "&serial=" + serial + "&cardid=" + cardid;
            content = requestHttp(content);

            // A substring test guards the JSON parse, and a reply without this key leaves all
            // preferences untouched.
            if (content.contains("limit_usage")) {
                ObjAppPaid objPayment = convertToAppPaid(content);
                if (objPayment != null) {
                    LbSharePref libShare = new LbSharePref(this.mContext);
                    String limit_usage = objPayment.getLimit_usage();
                    LbTime lbTime = new LbTime();
                    String expire_date = lbTime.convertDate(limit_usage);

                    // Clearing expired_server re-enables the daily server query in
                    // checkExpiration, which skips that query while the flag is true.
                    libShare.set("expired_date", expire_date);
                    libShare.set("expired_server", false);
                    libShare.set("expired_local", false);
                    libShare.set("paid", true);

                    result = true;
                }
            }
        } catch (Exception e) {
            Log.e(tag, e.toString());
        }
        return result;
    }

    /**
     * Same flow as paymentAppBaoKim but with method=paymentaccount. It writes the same four
     * preference keys, so afterwards the stored state does not show which method succeeded.
     */
    public final boolean paymentAccBaoKim(String pin, String serial, String cardid) {
        boolean result = false;

        try {
            String content = "method=paymentaccount&device_id=" + device_id + "&pin=" + pin + "&serial=" + serial + "&cardid=" + cardid;
            content = requestHttp(content);

            if (content.contains("limit_usage")) {
                ObjAppPaid objPayment = convertToAppPaid(content);
                if (objPayment != null) {
                    LbSharePref libShare = new LbSharePref(this.mContext);
                    String limit_usage = objPayment.getLimit_usage();
                    LbTime lbTime = new LbTime();
                    String expire_date = lbTime.convertDate(limit_usage);

                    libShare.set("expired_date", expire_date);
                    libShare.set("expired_server", false);
                    libShare.set("expired_local", false);
                    libShare.set("paid", true);

                    result = true;
                }
            }
        } catch (Exception e) {
            Log.e(tag, e.toString());
        }
        return result;
    }

    /**
     * Does nothing without internet. All failures are logged and swallowed, so callers never learn
     * whether the check ran.
     */
    public final void checkExpiration() {
        boolean internetConnected = Internet.isConnectedInternet(mContext);
        try {
            if (internetConnected) {
                Calendar calendar = Calendar.getInstance();
                // Only the day of month is kept. A check on the 5th therefore suppresses a later
                // call on any 5th unless a different day's check ran in between. The default 0
                // never equals a real date (1 to 31), so the first call always queries.
                int current_day = calendar.get(Calendar.DATE);

                LbSharePref libShare = new LbSharePref(this.mContext);
                int checked_day = libShare.getInt("today_check_server", 0);

                // Once the server has reported expiry, this method stops querying. The payment
                // methods and the not-expired branch below are what set the flag back to false.
                boolean expired_server = libShare.getBoolean("expired_server");

                if (!expired_server && (current_day != checked_day)) {
                    String sCheckServer = "method=getpaidapp&device_id=" + device_id + "&app_id=" + app_id;
                    sCheckServer = requestHttp(sCheckServer);

                    if (sCheckServer.contains("limit_usage")) {
                        ObjAppPaid objAppPaid = convertToAppPaid(sCheckServer);

                        if (objAppPaid != null) {
                            String limit_usage = objAppPaid.getLimit_usage();
                            String today = objAppPaid.getToday();

                            LbTime lbTime = new LbTime();
                            // Both timestamps come from the server in the same format, so the
                            // comparison follows the server's clock rather than the device's.
                            Date dToday = lbTime.convertDate(today, "yyyy-MM-dd HH:mm:ss");
                            Date dLimitUsaege = lbTime.convertDate(limit_usage, "yyyy-MM-dd HH:mm:ss");

                            Calendar cToday = Calendar.getInstance();
                            cToday.setTime(dToday);
                            Calendar cLimitUsage = Calendar.getInstance();
                            cLimitUsage.setTime(dLimitUsaege);

                            LbCalendar lbCalendar = new LbCalendar();
                            long todayInMillis = cToday.getTimeInMillis();
                            long limitUsageInMillis = cLimitUsage.getTimeInMillis();
                            long distance = limitUsageInMillis - todayInMillis;
                            // Whole days left, truncated toward zero. A limit 2 days 5 h after
                            // today gives 2. A limit 10 h before today gives -36000000/86400000,
                            // which is 0, and so takes the paid branch. Only a gap of a full day
                            // or more in the past gives a negative value.
                            long distanceOfDate = distance / (24 * 60 * 60 * 1000);

                            if (distanceOfDate < 0) {
                                // Stores the literal text null, which the payment screens compare
                                // against to show the not-purchased message.
                                libShare.set("expired_date", "null");
                                libShare.set("expired_server", true);
                                libShare.set("expired_local", true);
                                libShare.set("paid", false);
                            } else {
                                LbTime lbTime2 = new LbTime();
                                String expire_date = lbTime2.convertDate(objAppPaid.getLimit_usage());
                                libShare.set("expired_date", expire_date);
                                libShare.set("expired_server", false);
                                libShare.set("expired_local", false);
                                libShare.set("paid", true);
                            }

                            // Recorded only after a record was parsed. An empty or unparsable
                            // reply leaves the day unmarked, so the next call queries again.
                            libShare.set("today_check_server", current_day);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(tag, e.toString());
        }
    }

    /**
     * Returns the first record of the array. It returns null when the reply is the text null (in
     * any case), an empty array, or text that fails to parse as an array.
     */
    private static ObjAppPaid convertToAppPaid(String jArray) {
        ObjAppPaid objAppPaid = null;
        if (!jArray.equalsIgnoreCase("null")) {
            ArrayList<ObjAppPaid> arrAppPaid = new ArrayList<ObjAppPaid>();
            Payment.convertToAppPaid(arrAppPaid, jArray);
            if (arrAppPaid.size() > 0) {
                objAppPaid = arrAppPaid.get(0);
            }
        }
        return objAppPaid;
    }

    /**
     * Fills arrAppPaid in place, copying each key only if present. A JSONException ends the loop
     * and is logged, and records added before it are kept.
     */
    private static void convertToAppPaid(ArrayList<ObjAppPaid> arrAppPaid, String jArray) {
        JSONArray json_data;
        try {
            if (arrAppPaid != null) {
                if (!jArray.equalsIgnoreCase("null")) {
                    json_data = new JSONArray(jArray);
                    for (int i = 0; i < json_data.length(); i++) {
                        JSONObject jsonObject = json_data.getJSONObject(i);
                        ObjAppPaid objAppPaid = new ObjAppPaid();

                        if (jsonObject.has("id")) {
                            objAppPaid.setId(jsonObject.getLong("id"));
                        }
                        if (jsonObject.has("app_id")) {
                            objAppPaid.setApp_id(jsonObject.getLong("app_id"));
                        }
                        if (jsonObject.has("device_id")) {
                            objAppPaid.setDevice_id(jsonObject.getString("device_id"));
                        }
                        if (jsonObject.has("limit_usage")) {
                            objAppPaid.setLimit_usage(jsonObject.getString("limit_usage"));
                        }
                        if (jsonObject.has("today")) {
                            objAppPaid.setToday(jsonObject.getString("today"));
                        }
                        if (jsonObject.has("status")) {
                            objAppPaid.setStatus(jsonObject.getInt("status"));
                        }

                        arrAppPaid.add(objAppPaid);
                    }
                }
            }
        } catch (JSONException ex) {
            Log.e(tag, "Error parsing data " + ex.toString());
        }
    }

    /**
     * Reads the cached flag without any network call, so it reflects whatever the last payment or
     * checkExpiration wrote.
     */
    public static boolean getPaid(Context context) {
        LbSharePref share = new LbSharePref(context);
        return share.getBoolean("paid");
    }

}
