/*
 * Builds an in-memory SQLite database from the idioms and words seed files on creation. A query
 * under IDIOMS runs the selection as raw SQL; any other authority selects from words. Every write
 * method and getType ignore their arguments.
 */
package replacement;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;
import java.util.Map;

/**
 * Stands in for the content providers of two other apps of the maker: the idioms app
 * (content://vn.bradadex.application12.idioms/category runs the SQL the caller sends as the
 * selection on table idioms) and the pronunciation dictionary
 * (content://vn.bradadex.dictionary.idioms/idioms/1 selects from table words). Both tables are
 * filled from stubs/seed.
 */
public final class OtherApps extends ContentProvider {

	static final String IDIOMS = "vn.bradadex.application12.idioms";
	static final String PRONUNCIATION = "vn.bradadex.dictionary.idioms";
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		table("idioms", ReplacementServer.seed("idioms.txt"));
		table("words", ReplacementServer.seed("words.txt"));
		return true;
	}

	private void table(String name, List<Map<String, String>> rows) {
		db.execSQL("create table " + name + " (" + String.join(" text, ", rows.get(0).keySet()) + " text)");
		for (Map<String, String> row : rows) {
			ContentValues values = new ContentValues();
			for (Map.Entry<String, String> e : row.entrySet())
				values.put(e.getKey(), e.getValue());
			db.insert(name, null, values);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (IDIOMS.equals(uri.getAuthority()))
			return db.rawQuery(selection, selectionArgs);
		return db.query("words", projection, selection, selectionArgs, null, null, null);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
