/*
 * Declares the same database name, table names and CREATE TABLE statements as Time, as separate
 * static fields, and inherits the page size from TimeCommon; it opens no database itself.
 */
package vn.zenberel.timer;

public class Time1 extends TimeCommon {
	private static final String tag = Time1.class.getCanonicalName();
	/**
	 * Separate from Time.DATABASE_NAME; the Time constructor reassigns only its own copy.
	 */
	public static String DATABASE_NAME = "english_chinese_biligual.db";
	public static String TABLE_LESSION = "english_chinese_biligual";
	public static String TABLE_CATEGORY = "category";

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

}
