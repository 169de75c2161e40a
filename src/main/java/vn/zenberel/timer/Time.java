/*
 * Stores and reads lessons and categories in a local SQLCipher-encrypted database. The constructor
 * sets the shared database name, loads the SQLCipher libraries, and opens a writable database
 * through the inner DataBaseHelper with a password from Common.TIME_NAME. It does this only when
 * LbFile finds the named file; otherwise mSqlDatabase stays null. Insert methods write ObjCat and
 * ObjLession lists with insertOrThrow. Select methods fill caller-supplied lists, paging with the
 * inherited limit, and two private converters turn cursors into ObjLession objects and close those
 * cursors.
 */
package vn.zenberel.timer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import vn.zenberel.extra.file.LbFile;
import vn.zenberel.obj.Common;
import vn.zenberel.obj.ObjCat;
import vn.zenberel.obj.ObjLession;

public class Time extends TimeCommon {
	private static final String tag = Time.class.getCanonicalName();
	/**
	 * Static and reassigned by the constructor, so every Time instance, and the DataBaseHelper it
	 * builds, uses the name set by the most recent construction.
	 */
	public static String DATABASE_NAME = "english_chinese_biligual.db";
	public static String TABLE_LESSION = "english_chinese_biligual";
	public static String TABLE_CATEGORY = "category";

	/**
	 * Gates table creation in onCreate; while false, a newly created database file gets no tables
	 * at all.
	 */
	public static boolean isEncrypt = false;
	/**
	 * The column names here must match the strings used by insertLession and convertToLessions;
	 * renaming one means changing it in those methods too.
	 */
	public static String CREATE_TABLE_LESSION = "create table " + TABLE_LESSION
			+ "(id integer primary key autoincrement, "
			+ "title text not null, " + "description text, " + "content text, "
			+ "translate text," + "content_url text, " + "image_url text, "
			+ "image_download text, " + "image_sdcard text, "
			+ "audio_url text," + "audio_download text, "
			+ "audio_sdcard text, " + "video_url text, "
			+ "video_download text, " + "video_sdcard text, "
			+ "quality_audio_url text," + "quality_video_url text, "
			+ "category text, " + "date text, " + "status integer )";

	public static final String CREATE_TABLE_CATEGORY = "create table " + TABLE_CATEGORY
			+ "(id integer primary key autoincrement, "
			+ "parent_id integer, " + "name text not null, "
			+ "description text, " + "status integer)";

	/**
	 * Cooking and food tables share the lesson column layout; onCreate adds them only for the
	 * cooking app group.
	 */
	public static String CREATE_TABLE_COOKING = "create table cooking"
			+ " (id integer primary key autoincrement, "
			+ "title text not null, " + "description text, " + "content text, "
			+ "translate text," + "content_url text, " + "image_url text, "
			+ "image_download text, " + "image_sdcard text, "
			+ "audio_url text," + "audio_download text, "
			+ "audio_sdcard text, " + "video_url text, "
			+ "video_download text, " + "video_sdcard text, "
			+ "quality_audio_url text," + "quality_video_url text, "
			+ "category text, " + "date text, " + "status integer )";
	public static String CREATE_TABLE_FOOD = "create table food"
			+ " (id integer primary key autoincrement, "
			+ "title text not null, " + "description text, " + "content text, "
			+ "translate text," + "content_url text, " + "image_url text, "
			+ "image_download text, " + "image_sdcard text, "
			+ "audio_url text," + "audio_download text, "
			+ "audio_sdcard text, " + "video_url text, "
			+ "video_download text, " + "video_sdcard text, "
			+ "quality_audio_url text," + "quality_video_url text, "
			+ "category text, " + "date text, " + "status integer )";

	/**
	 * Opens DATABASE_NAME at schema version 1; SQLCipher's getWritableDatabase(password) calls
	 * onCreate or onUpgrade as the file requires.
	 */
	public final class DataBaseHelper extends SQLiteOpenHelper {

		public DataBaseHelper(Context context) {
			super(context, DATABASE_NAME, null, 1);
		}

		@Override
		public final void onCreate(SQLiteDatabase db) {
			// Tables are only created when the database is marked as encrypted
			if (isEncrypt) {
				db.execSQL(CREATE_TABLE_LESSION);
				db.execSQL(CREATE_TABLE_CATEGORY);
				// The app group is checked only when the database is first created, because
				// onCreate does not run again for an existing file.
				if (Common.APP_GROUP == Common.APP_GROUP_COOKING) {
					db.execSQL(CREATE_TABLE_COOKING);
					db.execSQL("create table category_cooking"
							+ " (id integer primary key autoincrement, "
							+ "parent_id integer, " + "name text not null, "
							+ "description text, " + "status integer)");

					db.execSQL(CREATE_TABLE_FOOD);
					db.execSQL("create table category_food"
							+ " (id integer primary key autoincrement, "
							+ "parent_id integer, " + "name text not null, "
							+ "description text, " + "status integer)");

				}
			}
		}

		/**
		 * Reached only when the stored version is below the version given to the constructor; the
		 * lesson table is dropped and onCreate runs again under the same isEncrypt check.
		 */
		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			if (oldVersion < newVersion) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_LESSION);
				onCreate(db);
			}
		}

	}

	private Context mContext;
	private DataBaseHelper sqlitehelper;
	/**
	 * Null when the database file was absent or opening failed; methods that check it then return
	 * without results.
	 */
	private SQLiteDatabase mSqlDatabase;

	public Time(Context mContext, String databaseName) {
		try {
			this.mContext = mContext;
			// Set before the helper is built, because DataBaseHelper passes this static name to
			// SQLiteOpenHelper.
			DATABASE_NAME = databaseName;

			LbFile lbFile = new LbFile();
			if (lbFile.isExistingFile(DATABASE_NAME)) {
				// SQLCipher's native libraries must be loaded before any database is opened.
				SQLiteDatabase.loadLibs(mContext);
				sqlitehelper = new DataBaseHelper(this.mContext);
				String password = Common.TIME_NAME(mContext);
				// A wrong password or damaged file throws here; the catch below only logs it,
				// leaving mSqlDatabase null.
				mSqlDatabase = sqlitehelper.getWritableDatabase(password);
			}
		} catch (Exception e) {
			Log.e(tag, e.toString());
		}
	}

	/**
	 * Does nothing when the database was never opened or is already closed.
	 */
	public final void close() {
		if (mSqlDatabase != null && mSqlDatabase.isOpen()) {
			mSqlDatabase.close();
		}
	}

	/**
	 * Inserts each non-null category with its own id. insertOrThrow throws on a duplicate id or a
	 * null name, and that stops the loop with earlier rows already stored, since no transaction
	 * wraps them. Expects mSqlDatabase to be open.
	 */
	public final void insertCategory(ArrayList<ObjCat> arrCat) {
		if (arrCat != null) {
			for (ObjCat objCat : arrCat) {
				if (objCat != null) {
					ContentValues values = new ContentValues();
					values.put("id", objCat.getId());
					values.put("parent_id", objCat.getParentId());
					values.put("name", objCat.getName());
					values.put("description", objCat.getDescription());
					values.put("status", objCat.getStatus());
					mSqlDatabase.insertOrThrow(TABLE_CATEGORY, null, values);
				}
			}
		}
	}

	/**
	 * Appends distinct category names in ascending order to the given list; a query error is
	 * logged and the list keeps what was added before it.
	 */
	public final void selectCategory(ArrayList<String> arrCategory) {
		if (arrCategory != null) {
			Cursor cursor = null;
			try {
				cursor = mSqlDatabase.query(true, TABLE_CATEGORY,
						new String[] { "name" }, null, null, null, null,
						"name ASC", null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (cursor.isAfterLast() == false) {
						arrCategory.add(cursor.getString(0));
						cursor.moveToNext();
					}
				}
			} catch (Exception ex) {
				Log.e(tag, ex.toString());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * Returns the largest category id, or -1 if the query throws or yields no row. On an empty
	 * table MAX gives one NULL row, which getInt reads as 0.
	 */
	public final int selectCategoryLastId() {
		int id = -1;
		Cursor cursor = null;
		try {
			String MAX_ID_TCP = "SELECT MAX(id) FROM " + TABLE_CATEGORY;
			cursor = mSqlDatabase.rawQuery(MAX_ID_TCP, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				id = cursor.getInt(0);
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return id;
	}

	/**
	 * Inserts lessons one by one, putting only non-null fields, so omitted columns stay NULL.
	 */
	public final void insertLession(ArrayList<ObjLession> arrLession) {
		if (arrLession != null) {
			SQLiteDatabase sqlDatabase = mSqlDatabase;
			String table = TABLE_LESSION;
			for (ObjLession objLession : arrLession) {
				if (sqlDatabase != null && objLession != null) {
					ContentValues values = new ContentValues();
					// A negative id is left out so SQLite assigns the next autoincrement id; 0 or
					// more is stored as given, and a clash with an existing id makes insertOrThrow
					// throw.
					if (objLession.getId() >= 0) {
						values.put("id", objLession.getId());
					}
					// The schema requires a title; leaving it null makes insertOrThrow throw an
					// SQLException that reaches the caller.
					if (objLession.getTitle() != null) {
						values.put("title", objLession.getTitle());
					}
					if (objLession.getDescription() != null) {
						values.put("description", objLession.getDescription());
					}
					if (objLession.getContent() != null) {
						values.put("content", objLession.getContent());
					}
					if (objLession.getTranslate() != null) {
						values.put("translate", objLession.getTranslate());
					}
					if (objLession.getContent_Url() != null) {
						values.put("content_url", objLession.getContent_Url());
					}
					if (objLession.getAudio_Url() != null) {
						values.put("audio_url", objLession.getAudio_Url());
					}
					if (objLession.getAudio_Download() != null) {
						values.put("audio_download",
								objLession.getAudio_Download());
					}
					if (objLession.getAudio_Sdcard() != null) {
						values.put("audio_sdcard", objLession.getAudio_Sdcard());
					}
					if (objLession.getVideo_Url() != null) {
						values.put("video_url", objLession.getVideo_Url());
					}
					if (objLession.getVideo_Download() != null) {
						values.put("video_download",
								objLession.getVideo_Download());
					}
					if (objLession.getVideo_Sdcard() != null) {
						values.put("video_sdcard", objLession.getVideo_Sdcard());
					}
					if (objLession.getQuality_Audio_Url() != null) {
						values.put("quality_audio_url",
								objLession.getQuality_Audio_Url());
					}

					if (objLession.getQuality_Video_Url() != null) {
						values.put("quality_video_url",
								objLession.getQuality_Video_Url());
					}
					if (objLession.getCategory() != null) {
						values.put("category", objLession.getCategory());
					}
					if (objLession.getDate() != null) {
						values.put("date", objLession.getDate());
					}
					// Status is written only when positive; 0 or less leaves the column NULL,
					// which convertToLessions reads back as 0.
					if (objLession.getStatus() > 0) {
						values.put("status", objLession.getStatus());
					}
					sqlDatabase.insertOrThrow(table, null, values);
				}
			}
		}
	}

	/**
	 * Same MAX(id) query as selectCategoryLastId, run on the lesson table, with the same -1 and 0
	 * cases.
	 */
	public final int selectLessionLastId() {
		int id = -1;
		Cursor cursor = null;
		try {
			String MAX_ID_TCP = "SELECT MAX(id) FROM " + TABLE_LESSION;
			cursor = mSqlDatabase.rawQuery(MAX_ID_TCP, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				id = cursor.getInt(0);
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return id;
	}

	/**
	 * Fetches one page of list fields, newest id first.
	 */
	public final void selectLessions(ArrayList<ObjLession> listLession, int start) {
		if (mSqlDatabase != null && listLession != null) {
			// SQLite reads "offset,count": with start 40 and limit 20 the string is "40,20", which
			// skips 40 rows and returns rows 41 to 60.
			String strLimits = String.valueOf(start) + "," + String.valueOf(limit);
			Cursor cursor = mSqlDatabase.query(true, TABLE_LESSION,
					new String[] { "id", "title", "image_download", "category",
							"date" }, null, null, null, null, "id DESC",
					strLimits);
			convertToLessionsForList(listLession, cursor);

		}
	}

	public final void selectLessionByTitle(ArrayList<ObjLession> listLession,
			String myTitle, int start) {
		if (listLession != null && mSqlDatabase != null) {
			String strLimits = String.valueOf(start) + "," + String.valueOf(limit);
			// The title is bound as an argument and wrapped in % so it matches anywhere in the
			// title; % or _ inside myTitle still act as LIKE wildcards.
			String strTitle = "title like ?";
			Cursor cursor = mSqlDatabase.query(true, TABLE_LESSION,
					new String[] { "id", "title", "image_download", "category",
							"date" }, strTitle,
					new String[] { "%" + myTitle + "%" }, null, null, "id DESC",
					strLimits);
			convertToLessionsForList(listLession, cursor);
		}
	}

	public final void selectLessionByCategory(
			ArrayList<ObjLession> listLession, String myCategory, int start) {
		if (listLession != null && mSqlDatabase != null) {
			String strLimits = String.valueOf(start) + "," + String.valueOf(limit);
			// The two patterns match categories that end with or start with myCategory. For
			// "Food", both "Soup,Food" and "Food,Soup" match, and "Seafood" does too because the
			// patterns have no separator, but "Soup,Food,Fish" does not.
			String strCategory = "category like ? OR " + "category like ?";
			Cursor cursor = mSqlDatabase.query(true, TABLE_LESSION,
					new String[] { "id", "title", "image_download", "category",
							"date" }, strCategory,
					new String[] { "%" + myCategory, myCategory + "%" }, null, null,
					"id DESC", strLimits);
			convertToLessionsForList(listLession, cursor);
		}
	}

	/**
	 * Loads every column of one lesson by id, returning null when there is no such row or no open
	 * database.
	 */
	public final ObjLession selectLession(long id) {
		ObjLession objLession = null;
		if (mSqlDatabase != null) {
			Cursor cursor = mSqlDatabase.query(true, TABLE_LESSION, null,
					"id=" + id, null, null, null, null, null);
			ArrayList<ObjLession> arrLessions = new ArrayList<ObjLession>();
			if (cursor != null && cursor.getCount() > 0) {
				// convertToLessions closes the cursor itself; only the empty case closes it here.
				convertToLessions(arrLessions, cursor);
			} else if (cursor != null) {
				cursor.close();
			}
			if (arrLessions.size() > 0) {
				objLession = arrLessions.get(0);
			}
		}
		return objLession;
	}

	/**
	 * Reads only id, title, image_download, category and date, so the cursor must project all of
	 * them, because getColumnIndex returns -1 for a missing one.
	 */
	private static void convertToLessionsForList(
			ArrayList<ObjLession> arrListLession, Cursor cursor) {
		if (arrListLession != null && cursor != null) {
			// The cursor starts before the first row, so this first moveToNext lands on row one;
			// on an empty cursor it goes past the end and the loop is skipped.
			cursor.moveToNext();
			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String image_download = cursor.getString(cursor
						.getColumnIndex("image_download"));
				
				String category = cursor.getString(cursor
						.getColumnIndex("category"));
				String date = cursor.getString(cursor.getColumnIndex("date"));
				ObjLession objLession = new ObjLession(id, title, category, date);
				objLession.setImage_Download(image_download);
				arrListLession.add(objLession);
				cursor.moveToNext();
			}
			// The cursor is closed here, so callers must not use it afterwards.
			cursor.close();
		}
	}

	/**
	 * Builds full ObjLession objects from any projection, reading each column only if the cursor
	 * has it.
	 */
	private static void convertToLessions(
			ArrayList<ObjLession> arrListLession, Cursor cursor) {
		if (arrListLession != null && cursor != null) {
			cursor.moveToFirst();
			// The field variables live outside the loop, so a column absent from the projection
			// leaves its initial null or 0 in every lesson built.
			int id = 0;
			String title = null;
			String description = null;
			String content = null;
			String translate = null;
			String content_url = null;
			String image_url = null;
			String image_download = null;
			String image_sdcard = null;
			String audio_url = null;
			String audio_download = null;
			String audio_sdcard = null;
			String video_url = null;
			String video_download = null;
			String video_sdcard = null;
			String quality_audio_url = null;
			String quality_video_url = null;
			String category = null;
			String date = null;
			int status = 0;
			int index = 0;
			while (cursor.isAfterLast() == false) {
				index = cursor.getColumnIndex("id");
				if (index >= 0) {
					id = cursor.getInt(index);
				}

				index = cursor.getColumnIndex("title");
				if (index >= 0) {
					title = cursor.getString(index);
				}

				index = cursor.getColumnIndex("description");
				if (index >= 0) {
					description = cursor.getString(index);
				}

				index = cursor.getColumnIndex("content");
				if (index >= 0) {
					content = cursor.getString(index);
				}

				index = cursor.getColumnIndex("translate");
				if (index >= 0) {
					translate = cursor.getString(index);
				}

				index = cursor.getColumnIndex("content_url");
				if (index >= 0) {
					content_url = cursor.getString(index);
				}

				index = cursor.getColumnIndex("image_url");
				if (index >= 0) {
					image_url = cursor.getString(index);
				}

				index = cursor.getColumnIndex("image_download");
				if (index >= 0) {
					image_download = cursor.getString(index);
				}

				index = cursor.getColumnIndex("image_sdcard");
				if (index >= 0) {
					image_sdcard = cursor.getString(index);
				}

				index = cursor.getColumnIndex("audio_url");
				if (index >= 0) {
					audio_url = cursor.getString(index);
				}
				index = cursor.getColumnIndex("audio_download");
				if (index >= 0) {
					audio_download = cursor.getString(index);
				}
				index = cursor.getColumnIndex("audio_sdcard");
				if (index >= 0) {
					audio_sdcard = cursor.getString(index);
				}

				index = cursor.getColumnIndex("video_url");
				if (index >= 0) {
					video_url = cursor.getString(index);
				}
				index = cursor.getColumnIndex("video_download");
				if (index >= 0) {
					video_download = cursor.getString(index);
				}
				index = cursor.getColumnIndex("video_sdcard");
				if (index >= 0) {
					video_sdcard = cursor.getString(index);
				}

				index = cursor.getColumnIndex("quality_audio_url");
				if (index >= 0) {
					quality_audio_url = cursor.getString(index);
				}
				index = cursor.getColumnIndex("quality_video_url");
				if (index >= 0) {
					quality_video_url = cursor.getString(index);
				}

				index = cursor.getColumnIndex("category");
				if (index >= 0) {
					category = cursor.getString(index);
				}
				index = cursor.getColumnIndex("date");
				if (index >= 0) {
					date = cursor.getString(index);
				}

				index = cursor.getColumnIndex("status");
				if (index >= 0) {
					status = cursor.getInt(index);
				}

				ObjLession lession = new ObjLession(id, title, description,
						content, translate, content_url, image_url,
						image_download, image_sdcard, audio_url,
						audio_download, audio_sdcard, video_url,
						video_download, video_sdcard, quality_audio_url,
						quality_video_url, category, date, status);
				arrListLession.add(lession);
				cursor.moveToNext();
			}
			// Closes the cursor for the caller, as convertToLessionsForList does.
			cursor.close();
		}
	}
}
