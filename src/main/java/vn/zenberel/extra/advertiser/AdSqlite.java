/*
 * Stores and reads house ads in table "advertiser" through the Sqlite helper, which is created
 * with this object and must be released with close. insert writes one row per ad without clearing
 * the table, so replacing the cache means calling deleteAll first. select reads the rows back into
 * ObjAd objects for one ad type.
 */
package vn.zenberel.extra.advertiser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import vn.zenberel.extra.sql.Sqlite;

/**
 * The local ad cache: table "advertiser" of the Sqlite helper's database.
 */
public class AdSqlite {

	private static final String TABLE = "advertiser";

	private Sqlite mSqlite;

	public AdSqlite(Context context) {
		mSqlite = new Sqlite(context);
	}

	public final void deleteAll() {
		mSqlite.delete(TABLE);
	}

	/**
	 * Stores the ads under their server ids.
	 */
	public final void insert(ArrayList<ObjAd> arrAds) {
		// Each ad gets a separate insert call; an empty list writes nothing.
		for (ObjAd objAd : arrAds) {
			ContentValues values = new ContentValues();
			values.put("id", objAd.getId());
			values.put("name", objAd.getName());
			values.put("description", objAd.getDescription());
			values.put("content", objAd.getContent());
			values.put("package", objAd.getPackage());
			values.put("image", objAd.getImage());
			values.put("price", objAd.getPrice());
			values.put("url", objAd.getUrl());
			values.put("type", objAd.getType());
			values.put("status", objAd.getStatus());
			mSqlite.insert(TABLE, values);
		}
	}

	/**
	 * Appends the cached ads of the given type (1 notification, 2 dialog) to arrAds.
	 */
	public final void select(ArrayList<ObjAd> arrAds, int type) {
		// Every row is read and then filtered by type here, not in the query.
		Cursor cursor = mSqlite.select(TABLE);
		try {
			while (cursor.moveToNext()) {
				if (cursor.getInt(cursor.getColumnIndex("type")) != type)
					continue;
				ObjAd objAd = new ObjAd();
				objAd.setId(cursor.getInt(cursor.getColumnIndex("id")));
				objAd.setName(cursor.getString(cursor.getColumnIndex("name")));
				objAd.setDescription(cursor.getString(cursor.getColumnIndex("description")));
				objAd.setContent(cursor.getString(cursor.getColumnIndex("content")));
				objAd.setPackage(cursor.getString(cursor.getColumnIndex("package")));
				objAd.setImage(cursor.getString(cursor.getColumnIndex("image")));
				objAd.setPrice(cursor.getInt(cursor.getColumnIndex("price")));
				objAd.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				// After the check above the row's type equals the argument, so the argument is
				// stored.
				objAd.setType(type);
				objAd.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				arrAds.add(objAd);
			}
		} finally {
			// The cursor is closed even if reading a column throws.
			cursor.close();
		}
	}

	public final void close() {
		mSqlite.close();
	}

}
