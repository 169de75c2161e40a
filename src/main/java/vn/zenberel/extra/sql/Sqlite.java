/*
 * Opens a writable SQLite database with two tables, apps and advertiser, that share the same
 * columns. It offers insert, whole-table select and whole-table delete, plus a converter that
 * turns a cursor of rows into ObjApp objects. The constructor opens the database immediately
 * through the nested SQLiteOpenHelper, and every other method assumes mSqlDatabase was set.
 * close() is meant to be the last call.
 */
package vn.zenberel.extra.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import vn.zenberel.extra.obj.ObjApp;
import vn.zenberel.extra.server.FieldName;

public final class Sqlite extends FieldName {

	/**
	 * Checked before each row in convertApps; while it is true, the loop runs to the end of the
	 * cursor.
	 */
	private boolean _Runing = true;

	public static String DATABASE_NAME = "perso_extension";

	private Context mContext;

	private SQLiteDatabase mSqlDatabase;

	private DataBaseHelper sqlitehelper;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public Sqlite(Context context) {
		try {

			mContext = context;

			// The static name is overwritten before the helper is built, so the helper opens
			// "perso_dictionary", and every later reader of the field sees that name.
			DATABASE_NAME = "perso_dictionary";

			// initialize the table
			sqlitehelper = new DataBaseHelper(mContext);

			// Opening here runs onCreate when the database file is new. If an exception is thrown,
			// mSqlDatabase stays null and the query methods below throw NullPointerException.
			mSqlDatabase = sqlitehelper.getWritableDatabase();

		} catch (Exception e) {
			e.printStackTrace();
			// close() checks for null, so it does nothing harmful when opening failed.
			this.close();
		}

	}

	/**
	 * Fixed at schema version 1. It creates both tables on first open and recreates them if the
	 * stored version is older.
	 */
	public final class DataBaseHelper extends SQLiteOpenHelper {
		public DataBaseHelper(Context context) {
			super(context, DATABASE_NAME, null, 1);
		}

		@Override
		public final void onCreate(SQLiteDatabase db) {
			StringBuilder table_apps = new StringBuilder("create table apps(");
			table_apps.append("id integer primary key autoincrement,  ");
			table_apps.append("name text, ");
			table_apps.append("description text, ");
			table_apps.append("content text, ");
			table_apps.append("package text, ");
			table_apps.append("image text, ");
			table_apps.append("price text, ");
			table_apps.append("url text, ");
			table_apps.append("type interger, ");
			table_apps.append("status interger");
			table_apps.append(");");

			StringBuilder table_advertiser = new StringBuilder("create table advertiser(");
			table_advertiser.append("id integer primary key autoincrement,  ");
			table_advertiser.append("name text, ");
			table_advertiser.append("description text, ");
			table_advertiser.append("content text, ");
			table_advertiser.append("package text, ");
			table_advertiser.append("image text, ");
			table_advertiser.append("price text, ");
			table_advertiser.append("url text, ");
			table_advertiser.append("type interger, ");
			table_advertiser.append("status interger");
			table_advertiser.append(");");

			db.execSQL(table_apps.toString());
			db.execSQL(table_advertiser.toString());
		}

		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops both tables and then rebuilds them, so every stored row is lost on a version
			// change.
			if (oldVersion < newVersion) {
				db.execSQL("DROP TABLE IF EXISTS apps");
				db.execSQL("DROP TABLE IF EXISTS advertiser");
				this.onCreate(db);
			}
		}

	}

	/**
	 * Close
	 */
	public final void close() {
		if (mSqlDatabase != null && mSqlDatabase.isOpen()) {
			mSqlDatabase.close();
		}
	}

	/***
	 * FUNCTION INSERT
	 */

	public final long insert(String table, ContentValues value) {
		// Returns the new row id. It throws SQLException on failure instead of returning -1.
		return mSqlDatabase.insertOrThrow(table, null, value);
	}

	/***
	 * FUNCTION SELECT
	 */
	public final Cursor select(String mTableName) {
		// Distinct rows, all columns, ordered by id ascending. The caller owns the cursor;
		// convertApps closes it.
		return mSqlDatabase.query(true, mTableName, null, null, null, null, null, "id ASC", null);
	}

	/***
	 * FUNCTION DELETE
	 */
	public final int delete(String mTableName) {
		// Clears the table's autoincrement counter so that new ids start from 1 again, then
		// deletes every row. The null where clause makes delete() return the number of rows
		// removed.
		String sql = "DELETE FROM sqlite_sequence WHERE name = ?";
		mSqlDatabase.execSQL(sql, new String[] { mTableName });
		return mSqlDatabase.delete(mTableName, null, null);
	}

	/**
	 * Reads the rows of the cursor into the list and closes the cursor.
	 * 
	 * @param mApps
	 * @param cursor
	 */
	public final void convertApps(ArrayList<ObjApp> mApps, Cursor cursor) {
		// A null list returns without closing a non-null cursor, so the caller then still owns it.
		if (mApps == null || cursor == null) {
			return;
		}
		// On an empty cursor, isAfterLast is true straight away, so no ObjApp is added.
		cursor.moveToFirst();
		while (!cursor.isAfterLast() && _Runing) {
			ObjApp objApp = new ObjApp();

			// Each column is looked up by name and skipped when it is absent (index -1). Cursors
			// with fewer columns therefore still convert, with the matching setters not called.
			int index = cursor.getColumnIndex("id");
			if (index >= 0) {
				int value = cursor.getInt(index);
				objApp.setId(value);
			}

			index = cursor.getColumnIndex("name");
			if (index >= 0) {
				String value = cursor.getString(index);
				objApp.setName(value);
			}

			index = cursor.getColumnIndex("description");
			if (index >= 0) {
				String value = cursor.getString(index);
				objApp.setDescription(value);
			}

			index = cursor.getColumnIndex("content");
			if (index >= 0) {
				String value = cursor.getString(index);
				objApp.setContent(value);
			}
			index = cursor.getColumnIndex("package");
			if (index >= 0) {
				String value = cursor.getString(index);
				objApp.setPackageName(value);
			}

			index = cursor.getColumnIndex("image");
			if (index >= 0) {
				String value = cursor.getString(index);
				objApp.setImage(value);
			}

			index = cursor.getColumnIndex("price");
			if (index >= 0) {
				// The column is declared text; getInt relies on SQLite's conversion, so a stored
				// "12" reads as 12.
				int value = cursor.getInt(index);
				objApp.setPrice(value);
			}

			index = cursor.getColumnIndex("url");
			if (index >= 0) {
				String value = cursor.getString(index);
				objApp.setUrl(value);
			}

			index = cursor.getColumnIndex("type");
			if (index >= 0) {
				int value = cursor.getInt(index);
				objApp.setType(value);
			}

			index = cursor.getColumnIndex("status");
			if (index >= 0) {
				int value = cursor.getInt(index);
				objApp.setStatus(value);
			}

			mApps.add(objApp);
			cursor.moveToNext();
		}
		// Closed after the loop ends, so the cursor cannot be reused afterwards.
		cursor.close();
	}
}
