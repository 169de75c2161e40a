/*
 * Keeps the signed-in user's credentials in LbSharePref, starts the login screen, looks up a user
 * by device id, and finds or removes ObjUser entries in lists by id. The instance methods need the
 * Activity passed to the constructor for preferences, intents and the device lookup. The static
 * list helpers need no instance at all.
 */
package vn.zenberel.extra.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import vn.zenberel.extra.device.Device;
import vn.zenberel.extra.obj.ObjUser;
import vn.zenberel.extra.server.AccountServer;
import vn.zenberel.extra.sharepref.LbSharePref;

public final class AccountUtil {
    private Activity mActivity;

    /**
     * Leaves mActivity null, so only the static helpers are usable through an instance made this
     * way.
     */
    public AccountUtil() { }

    public AccountUtil(Activity activity) {
        this.mActivity = activity;
    }

    /* Function: Chuyen den LoginActivity. */
    public final void callLoginActivity(String activity) {
        // Passes the caller's name under the key activity and uses request code 1, which the
        // calling Activity's onActivityResult receives.
        Intent intent = new Intent(mActivity, LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("activity", activity);
        intent.putExtras(bundle);
        mActivity.startActivityForResult(intent, 1);
    }

    /**
     * Function: Lay thong tin user tu SharePref.
     * Return: Null, UserAccount ko hop le.
     *         ObjUser, UserAccount hop le.
     */
    public final ObjUser getUserInSharePref() {
        ObjUser objUser = null;
        LbSharePref pref = new LbSharePref(mActivity);
        String username = pref.getUserName();
        // A null username, or one of a single character, counts as no stored user, so null is
        // returned.
        if (username != null && username.length() > 1) {
            objUser = new ObjUser();
            objUser.setUsername(username);
            objUser.setPassword(pref.getPassWord());
            objUser.setId(pref.getUserId());
        }
        return objUser;
    }

    /**
     * Function: Cap nhat userName, password vao SharedPref.
     * Value: 
     * 		  isAutoLogin = true, auto login.
     *        isAutoLogin = false, ko auto login.
     */
    public final void setUserToSharePref(ObjUser objUser, boolean isAutoLogin) {
        if (objUser != null) {
            LbSharePref sharePref = new LbSharePref(mActivity);
            // Without auto-login the stored credentials are wiped, with -1 as the empty user id,
            // instead of being saved.
            if (isAutoLogin) {
                sharePref.setUserName(objUser.getUsername());
                sharePref.setPassWord(objUser.getPassword());
                sharePref.setUserId(objUser.getId());
                sharePref.setAutoLogin(true);
            } else {
                sharePref.setUserName("");
                sharePref.setPassWord("");
                sharePref.setUserId(-1L);
                sharePref.setAutoLogin(false);
            }
        }
    }

    /**
     * Function: Lay thong tin user theo deviceId.
     */
    public final ObjUser getUserByDeviceId() {
        Device device = new Device(mActivity);
        String deviceId = device.getDeviceId();
        ObjUser objUser = AccountServer.searchByDeviceId(deviceId);
        return objUser;
    }

    /**
     * Function: Lay userObj from arrUser.
     * Value: ObjUser/null.
     */
    public static ObjUser getUser(ArrayList<ObjUser> arrUser, long userId) {
        if (arrUser != null) {
            ObjUser objUser = null;
            int len = arrUser.size();
            ObjUser objItem;
            // Linear scan that returns the first item whose id equals userId; the result is null
            // when the list is null or has no such id.
            for (int i = 0; i < len; i++) {
                objItem = arrUser.get(i);
                if (userId == objItem.getId()) {
                    objUser = objItem;
                    break;
                }
            } 
            return objUser;
        } else  return null;
    }

    /**
     * Function: Remove user khi arrUser.
     */
    public static boolean removeUser(ArrayList<ObjUser> arrUser, ObjUser objUser) {
        // Returns false only for null arguments; true is returned whether or not a matching id was
        // removed.
        if (arrUser == null || objUser == null) return false;
        for (ObjUser objUserItem : arrUser) {
            if (objUserItem.getId() == objUser.getId()) {
                arrUser.remove(objUserItem);
                // Stopping right after the removal is required, since continuing the for-each loop
                // over the changed ArrayList would throw ConcurrentModificationException.
                break;
            }
        }
        return true;
    }
}
