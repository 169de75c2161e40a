/*
 * Manages the app's own ads. updateAds refreshes a local ad store from the server at most once per
 * day of the month, and showAds randomly chooses between a dialog ad and a notification ad. The
 * show methods read ads of the matching type from the local store and present one at random. Users
 * whose "paid" preference is set see nothing, and each show method reads that flag again before
 * acting. Network and database work run on background threads, and dialogs and notifications are
 * built through runOnUiThread. Ads for packages already installed are removed before the list is
 * stored, so they are not kept.
 */
package vn.zenberel.extra.advertiser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

import vn.zenberel.extra.R;
import vn.zenberel.extra.app.LbApp;
import vn.zenberel.extra.internet.Internet;
import vn.zenberel.extra.sharepref.LbSharePref;
import vn.zenberel.extra.timer.LbCalendar;

public class AdAction {

    /**
     * Log tag holding the fully qualified class name.
     */
    private static final String tag = AdAction.class.getName();
    /**
     * Package-private; the activity serves as context for preferences, the database, dialogs and
     * intents.
     */
    Activity mActivity;

    public AdAction(Activity mActivity) {
        super();
        this.mActivity = mActivity;
    }

    /**
     * Only the day of the month is compared. A refresh stamped on the 5th blocks refreshes on the
     * 5th of any later month.
     */
    public final void updateAds(final int app_id) {
        final LbSharePref sharePref = new LbSharePref(mActivity);
        // The stored day defaults to 0, so unless getCurrentDayOfMonth returns 0, the first call
        // made while online triggers a refresh.
        int day_update = sharePref.getInt("day_update_ads", 0);
        final int current_day = new LbCalendar(mActivity).getCurrentDayOfMonth();

        if (current_day != day_update
                && Internet.isConnectedInternet(mActivity)) {

            // The fetch and the database write run on a new thread, so the caller returns at once.
            new Thread(new Runnable() {
                public void run() {
                    AdSqlite adSqlite = null;
                    try {
                        ArrayList<ObjAd> arrAds = new ArrayList<ObjAd>();

                        // AdPhp fills arrAds in place.
                        AdPhp.selectAds(arrAds, app_id);

                        // An empty fetch leaves the existing store and the saved day unchanged, so
                        // the next call tries again.
                        if (arrAds.size() > 0) {
                            removeAdInstalled(arrAds);

                            adSqlite = new AdSqlite(mActivity);
                            // The whole store is replaced: old rows are deleted before the new
                            // list is inserted.
                            adSqlite.deleteAll();
                            adSqlite.insert(arrAds);

                            // The day is saved only after the insert succeeds; if an earlier step
                            // throws, the catch logs it and the next call retries.
                            sharePref.set("day_update_ads", current_day);
                        }
                    } catch (Exception ex) {
                        Log.e(tag, ex.toString());
                    } finally {
                        // Closes the database whether or not the refresh failed.
                        if (adSqlite != null)
                            adSqlite.close();
                    }

                }
            }).start();

        }


    }

    /**
     * Walks the list backwards so that removing index i does not shift entries not yet checked.
     * With three ads where index 1 is installed, removing it moves the old index 2 down, but that
     * entry has already been visited. A null list is ignored.
     */
    public final void removeAdInstalled(ArrayList<ObjAd> arrAds) {
        if (arrAds != null) {
            int len = arrAds.size();
            LbApp lbApp = new LbApp(mActivity);
            for (int i = len - 1; i >= 0; i--) {
                ObjAd objAd = arrAds.get(i);

                if (lbApp.isInstalled(objAd.getPackage())) {
                    arrAds.remove(i);
                }

            }
        }
    }

    public final void showAds() {
        boolean paid = new LbSharePref(mActivity).getBoolean("paid");
        if (!paid) {
            Random rd = new Random();
            // type is drawn from 0 to 3. A value of 1 leads to a one-in-five chance of a dialog
            // ad, 2 or 3 to a one-in-three chance of a notification ad, and 0 shows nothing. Per
            // call, a dialog therefore appears with probability 1/4 × 1/5 = 1/20 and a
            // notification with 2/4 × 1/3 = 1/6.
            int type = rd.nextInt(4);
            if (type == 1) {
                paid = new LbSharePref(mActivity).getBoolean("paid");
                if (!paid) {
                    // The second draw and the database read run on a new thread; showDialogAds
                    // posts the dialog itself back to the UI thread.
                    new Thread(new Runnable() {
                        public void run() {
                            Random rd = new Random();
                            int draw = rd.nextInt(5);

                            if (draw == 1)
                                showDialogAds();
                        }
                    }).start();
                }

            } else if (type == 2 || type == 3) {
                paid = new LbSharePref(mActivity).getBoolean("paid");
                if (!paid) {
                    new Thread(new Runnable() {
                        public void run() {
                            Random rd = new Random();
                            int draw = rd.nextInt(3);

                            if (draw == 1)
                                showNotificationAds();
                        }
                    }).start();
                }

            }
        }

    }

    public static String getUrl(ObjAd objAd) {
        String url;
        if (objAd == null) {
            url = "http://store.example";
        } else {
            url = objAd.getUrl();

            if (url == null || url.length() < 5)
                url = "market://details?id=" + objAd.getPackage();
        }
        return url;
    }

    /**
     * Reads the stored dialog ads on the calling thread and picks one uniformly at random; an
     * empty store shows nothing.
     */
    public final void showDialogAds() {
        boolean paid = new LbSharePref(mActivity).getBoolean("paid");
        if (!paid) {
            AdSqlite adSqlite = null;
            ArrayList<ObjAd> arrAds = new ArrayList<ObjAd>();
            try {
                adSqlite = new AdSqlite(mActivity);
                // 2: dialog ads
                adSqlite.select(arrAds, 2);

                if (arrAds.size() > 0) {
                    Random rd = new Random();
                    int random = rd.nextInt(arrAds.size());
                    final ObjAd objAd = arrAds.get(random);

                    if (objAd != null) {
                        // The dialog is built on the UI thread because showAds calls this method
                        // from a background thread.
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                        mActivity);
                                alertDialog.setTitle(objAd.getName());
                                alertDialog.setMessage(objAd.getDescription());

                                // YES opens the address from getUrl with an ACTION_VIEW intent and
                                // then closes the dialog; NO only closes it.
                                alertDialog.setPositiveButton("YES",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                String url = getUrl(objAd);
                                                Intent i = new Intent(
                                                        Intent.ACTION_VIEW);
                                                i.setData(Uri.parse(url));
                                                mActivity.startActivity(i);

                                                dialog.cancel();
                                            }
                                        });

                                alertDialog.setNegativeButton("NO",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.cancel();
                                            }
                                        });
                                alertDialog.show();
                            }
                        });

                    }
                }

            } catch (Exception ex) {
                Log.e(tag, ex.toString());
            } finally {
                if (adSqlite != null)
                    adSqlite.close();
            }
        }

    }

    /**
     * Works like showDialogAds, but with the notification ad type, and posts a status-bar
     * notification instead of a dialog.
     */
    public final void showNotificationAds() {
        boolean paid = new LbSharePref(mActivity).getBoolean("paid");
        if (!paid) {
            AdSqlite adSqlite = null;
            ArrayList<ObjAd> arrAds = new ArrayList<ObjAd>();
            try {
                adSqlite = new AdSqlite(mActivity);
                // 1: notification ads
                adSqlite.select(arrAds, 1);

                if (arrAds.size() > 0) {
                    Random rd = new Random();
                    int random = rd.nextInt(arrAds.size());
                    final ObjAd objAd = arrAds.get(random);

                    // The paid flag is read a second time after the database read, so a purchase
                    // recorded in between still suppresses the notification.
                    paid = new LbSharePref(mActivity).getBoolean("paid");
                    if (!paid && objAd != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                String url = getUrl(objAd);
                                NotificationManager notifyManager = (NotificationManager) mActivity
                                        .getApplicationContext()
                                        .getSystemService(
                                                Context.NOTIFICATION_SERVICE);
                                Intent mIntent = new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(url));
                                Notification notification = new Notification(
                                        R.drawable.icon_advertiser,
                                        objAd.getName(),
                                        System.currentTimeMillis());
                                // Auto-cancel removes the notification when it is tapped;
                                // only-alert-once stops a repeat with the same id from alerting
                                // again.
                                notification.flags |= Notification.FLAG_AUTO_CANCEL
                                        | Notification.FLAG_ONLY_ALERT_ONCE;
                                notification
                                        .setLatestEventInfo(
                                                mActivity.getApplicationContext(),
                                                objAd.getName(),
                                                objAd.getDescription(),
                                                PendingIntent.getActivity(
                                                        mActivity
                                                                .getBaseContext(),
                                                        0,
                                                        mIntent, 0));
                                // The ad's id serves as the notification id, so showing the same
                                // ad again replaces its earlier notification instead of adding
                                // another.
                                notifyManager.notify(objAd.getId(), notification);
                            }
                        });
                    }
                }

            } catch (Exception ex) {
                Log.e(tag, ex.toString());
            } finally {
                if (adSqlite != null)
                    adSqlite.close();
            }
        }

    }
}
