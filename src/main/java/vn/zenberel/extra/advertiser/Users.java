/*
 * Refreshes the cached catalogue entry of this app. checkAppInfo reads the app id from preferences
 * and checks connectivity on the caller's thread. A new thread then fetches the entry with
 * AppServer.getApp and rewrites table "apps" through the helper opened beforehand, closing it when
 * done.
 */
package vn.zenberel.extra.advertiser;

import android.app.Activity;
import android.content.ContentValues;
import android.util.Log;

import vn.zenberel.extra.internet.Internet;
import vn.zenberel.extra.obj.ObjApp;
import vn.zenberel.extra.server.AppServer;
import vn.zenberel.extra.sharepref.LbSharePref;
import vn.zenberel.extra.sql.Sqlite;

/**
 * Keeps this app's entry of the publisher's catalogue (portal method "getapps") in the local
 * table "apps".
 */
public class Users {

	private static final String tag = Users.class.getName();

	private Activity mActivity;

	public Users(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * When online, fetches the entry of the app id that Common.config stored (pref "app_id") on a
	 * worker thread and replaces the cached row. Any failure is only logged. The database is
	 * opened here, so that its tables exist before the ad cache's thread opens it too.
	 */
	public final void checkAppInfo() {
		final int app_id = new LbSharePref(mActivity).getInt("app_id", -1);
		// The default -1 means the id was never stored. In that case, or when offline, no thread
		// starts and the cache stays as it was.
		if (app_id < 0 || !Internet.isConnectedInternet(mActivity))
			return;
		final Sqlite sqlite = new Sqlite(mActivity);
		new Thread(new Runnable() {
			public void run() {
				try {
					ObjApp objApp = AppServer.getApp(app_id);
					if (objApp != null) {
						ContentValues values = new ContentValues();
						values.put("id", objApp.getId());
						values.put("name", objApp.getName());
						values.put("description", objApp.getDescription());
						values.put("content", objApp.getContent());
						values.put("package", objApp.getPackageName());
						values.put("image", objApp.getImage());
						values.put("price", objApp.getPrice());
						values.put("url", objApp.getUrl());
						values.put("type", objApp.getType());
						values.put("status", objApp.getStatus());
						// All rows are deleted before the insert, so the table keeps only the
						// latest entry. A null result from getApp leaves the table untouched.
						sqlite.delete("apps");
						sqlite.insert("apps", values);
					}
				} catch (Exception e) {
					Log.e(tag, e.toString());
				} finally {
					// The helper is closed on every path, including when getApp throws.
					sqlite.close();
				}
			}
		}).start();
	}

}
