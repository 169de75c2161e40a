/*
 * Holds the app-wide settings as mutable statics and fills them in from the running package name.
 * config must run first: it picks one branch by package, writes database and table names into Time
 * and Time1, builds the lesson table SQL, and derives the dictionary file, folders and download
 * base. It also stores the app id in shared preferences and in Public.appContent. configListen and
 * TIME_NAME then read what config left behind, namely APP_URL and the "end_db" preference.
 */
package vn.zenberel.obj;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import vn.bradadex.application24.R;
import vn.zenberel.extra.mqtt.PushService;
import vn.zenberel.extra.obj.LbCommon;
import vn.zenberel.extra.obj.ObjAppContent;
import vn.zenberel.extra.obj.Public;
import vn.zenberel.extra.secure.LbEcrypt;
import vn.zenberel.extra.sharepref.LbSharePref;
import vn.zenberel.file.Sdcard;
import vn.zenberel.timer.Time;
import vn.zenberel.timer.Time1;
import vn.zenberel.utils.SharePref;

public class Common extends LbCommon {
	/**
	 * Log tag used for the exception caught in TIME_NAME.
	 */
	private static final String tag = Common.class.getCanonicalName();
	/**
	 * config always reassigns DIC_VALUE after its branches, because LANGUAGE ends as 1, 2 or 3.
	 */
	public static String CAT_VALUE = "Spotlight";
	public static String DIC_VALUE = "en_vi_basic.db";
	
	/**
	 * APP_URL starts equal to URL; each config branch replaces it with URL plus "/" plus its
	 * database name without ".db".
	 */
	public static String APP_URL = "http://androidapp.vendor.example";
	public static String URL = "http://androidapp.vendor.example";
	public static String URL1 = "http://androidapp1.vendor.example";
	public static String URL2 = "http://androidapp2.vendor.example";
	
	public static String APP_FOLDER = "Spotlight";
	/**
	 * These are computed once from the default APP_FOLDER when the class loads. config recomputes
	 * both after changing APP_FOLDER; otherwise they would still point under "Spotlight".
	 */
	public static String AUDIO_FOLDER = APP_FOLDER + "/audio";
	public static String VIDEO_FOLDER = APP_FOLDER + "/video";
	
	/**
	 * Each branch sets its own value, and config copies it into PushService.MQTT_CLIENT_ID at the
	 * end.
	 */
	public static String MQTT_CLIENT_ID = "chat";
	public static int APP_COLOR = -4170984;
	public static int APP_ID = 1;
	public static int NUMBER_DATE_UPDATE = 10; // ngay update tu dong
	/**
	 * APP_GROUP defaults to 1, which is not among the named group constants below (2 to 6); every
	 * branch replaces it with one of them.
	 */
	public static int APP_GROUP = 1;
	public static int APP_GROUP_ENGLISH_VIETNAMESE = 2;
	public static int APP_GROUP_COOKING = 3;
	public static int APP_GROUP_LIFYOUNG = 4;	
	public static int APP_GROUP_CHINESE_VIETNAMESE = 5;
	public static int APP_GROUP_ENGLISH_CHINESE = 6;
	
	public static String PACKAGE_NAME ="";
	/**
	 * This is 0 until config runs. config resets it to 1 on each call, and only the
	 * Chinese-content branches raise it to 2 or 3, which then selects DIC_VALUE.
	 */
	public static int LANGUAGE = 0; // ngôn ngu chinh
	public static String FROM_LANG = "en";
	public static String TO_LANG = "vi";
	
	
	/**
	 * Each matching branch writes the same file name here and into Time.DATABASE_NAME and
	 * Time1.DATABASE_NAME.
	 */
	public static String DATABASE_NAME="";

	/**
	 * Joins the perso string resource, an underscore, a value decrypted by LbEcrypt and the stored
	 * "end_db" preference, which config sets to ".db". The result is assigned only after the whole
	 * concatenation succeeds, so any exception is logged and the empty string is returned.
	 */
	public static String TIME_NAME(Context context) {
		String TIME_NAME = "";
		try {
			TIME_NAME = context.getString(R.string.perso) + "_" + LbEcrypt.decrypt("231e470666c69e01a90448f2c44e2df7")
					+ new SharePref(context).getString("end_db");
		} catch (Exception e) {
			Log.e(tag, e.toString());
		}
		return TIME_NAME;
	}

	/**
	 * The package name picks exactly one branch. An unmatched package keeps the defaults,
	 * including an empty DATABASE_NAME and LANGUAGE 1. String.matches is a full-string regex
	 * match, so "vn.bradadex.application1" does not match "vn.bradadex.application11", and branch order
	 * does not matter.
	 */
	public static void config(Context context) {
		// The package name is read once per call, and every match below tests this stored value.
		PACKAGE_NAME = context.getPackageName();
		// LANGUAGE is reset before the branches so that a later call does not keep a language set
		// by an earlier one.
		LANGUAGE=1;
		if (PACKAGE_NAME.matches("vn.zenberel.dailyenglishshow")) {
			MQTT_CLIENT_ID = "perso0";
			Time1.DATABASE_NAME = "dailyenglishshow.db";
			Time.DATABASE_NAME = "dailyenglishshow.db";
			DATABASE_NAME = "dailyenglishshow.db";
			// The table name is the database file name without ".db" (here "dailyenglishshow"),
			// and the chained assignment gives Time and Time1 the same table name.
			Time.TABLE_LESSION = Time1.TABLE_LESSION = "dailyenglishshow.db".replace(".db", "");
			APP_FOLDER = "Daily English";
			CAT_VALUE = "Daily English";
			// APP_URL becomes URL followed by "/dailyenglishshow"; configListen later appends
			// "/audio/" or "/video/" and a file name to it.
			APP_URL = URL + "/" + "dailyenglishshow.db".replace(".db", "");
			APP_COLOR = -12023158;
			// APP_ID is what config later stores in Public.appContent and in the "app_id"
			// preference.
			APP_ID = 1;
			NUMBER_DATE_UPDATE = 7; // ngay update tu dong
			APP_GROUP = APP_GROUP_ENGLISH_VIETNAMESE;
		} else if (PACKAGE_NAME.matches("vn.bradadex.application5")) {
			MQTT_CLIENT_ID = "perso2";
			Time1.DATABASE_NAME = "spotlight.db";
			Time.DATABASE_NAME = "spotlight.db";
			DATABASE_NAME = "spotlight.db";
			Time.TABLE_LESSION = Time1.TABLE_LESSION = "spotlight.db".replace(".db", "");
			APP_FOLDER = "PERSO_Spotlight";
			CAT_VALUE = "Spotlight";
			APP_URL = URL + "/" + "spotlight.db".replace(".db", "");
			APP_COLOR = -11438695;
			APP_ID = 5;
			NUMBER_DATE_UPDATE = 7; // ngay update tu dong
			APP_GROUP = APP_GROUP_ENGLISH_VIETNAMESE;
		} else if (PACKAGE_NAME.matches("vn.bradadex.application1")) {
			MQTT_CLIENT_ID = "perso1";
			Time1.DATABASE_NAME = "englishsong.db";
			Time.DATABASE_NAME = "englishsong.db";
			DATABASE_NAME = "englishsong.db";
			Time.TABLE_LESSION = Time1.TABLE_LESSION = "englishsong.db".replace(".db", "");
			APP_FOLDER = "English Song";
			CAT_VALUE = "English Song";
			APP_URL = URL + "/" + "englishsong.db".replace(".db", "");
			APP_COLOR = -8827505;
			APP_ID = 2;
			NUMBER_DATE_UPDATE = 1; // ngay update tu dong
			APP_GROUP = APP_GROUP_ENGLISH_VIETNAMESE;
		} else if (PACKAGE_NAME.matches("vn.bradadex.application3")) {
			MQTT_CLIENT_ID = "perso3";
			Time1.DATABASE_NAME = "englishjoker.db";
			Time.DATABASE_NAME = "englishjoker.db";
			DATABASE_NAME = "englishjoker.db";
			Time.TABLE_LESSION = Time1.TABLE_LESSION = "englishjoker.db".replace(".db", "");
			APP_FOLDER = "English Joker";
			CAT_VALUE = "English Joker";
			APP_URL = URL + "/" + "englishjoker.db".replace(".db", "");
			APP_COLOR = -12419763;
			APP_ID = 3;
			NUMBER_DATE_UPDATE = 7; // ngay update tu dong
			APP_GROUP = APP_GROUP_ENGLISH_VIETNAMESE;
		} else if (PACKAGE_NAME.matches("vn.bradadex.application4")) {
			MQTT_CLIENT_ID = "perso4";
			Time1.DATABASE_NAME = "bussinessenglish.db";
			Time.DATABASE_NAME = "bussinessenglish.db";
			DATABASE_NAME = "bussinessenglish.db";
			Time.TABLE_LESSION = Time1.TABLE_LESSION = "bussinessenglish.db".replace(".db", "");
			APP_FOLDER = "Bussiness English";
			CAT_VALUE = "Bussiness English";
			APP_URL = URL + "/" + "bussinessenglish.db".replace(".db", "");
			APP_COLOR = -9087182;
			APP_ID = 4;
			NUMBER_DATE_UPDATE = 2; // ngay update tu dong
			APP_GROUP = APP_GROUP_ENGLISH_VIETNAMESE;
		} else if (PACKAGE_NAME.matches("vn.bradadex.application6")) {
			MQTT_CLIENT_ID = "perso6";
			Time1.DATABASE_NAME = "voa.db";
			Time.DATABASE_NAME = "voa.db";
			DATABASE_NAME = "voa.db";
			Time.TABLE_LESSION = Time1.TABLE_LESSION = "voa.db".replace(".db", "");
			APP_FOLDER = "perso_voa";
			CAT_VALUE = "voa";
			APP_URL = URL + "/" + "voa.db".replace(".db", "");
			APP_COLOR = -10070624;
			APP_ID = 6;
			NUMBER_DATE_UPDATE = 7; // ngay update tu dong
			APP_GROUP = APP_GROUP_ENGLISH_VIETNAMESE;
		} else if (PACKAGE_NAME.matches("vn.bradadex.application7")) {
			MQTT_CLIENT_ID = "perso7";
			Time1.DATABASE_NAME = "englishgrammar.db";
			Time.DATABASE_NAME = "englishgrammar.db";
			DATABASE_NAME = "englishgrammar.db";
			Time.TABLE_LESSION = Time1.TABLE_LESSION = "englishgrammar.db".replace(".db", "");
			APP_FOLDER = "Ngu Phap Tieng Anh";
			CAT_VALUE = "english grammar";
			APP_URL = URL + "/" + "englishgrammar.db".replace(".db", "");
			APP_COLOR = -6728623;
			APP_ID = 7;
			NUMBER_DATE_UPDATE = 7; // ngay update tu dong
			APP_GROUP = APP_GROUP_ENGLISH_VIETNAMESE;
		} else if (PACKAGE_NAME.matches("vn.bradadex.application8")) {
			MQTT_CLIENT_ID = "perso8";
			Time1.DATABASE_NAME = "cooking.db";
			Time.DATABASE_NAME = "cooking.db";
			DATABASE_NAME = "cooking.db";
			// This branch sets no TABLE_LESSION, so Time.TABLE_LESSION and Time1.TABLE_LESSION
			// keep their earlier value, and the CREATE TABLE text built after the branches uses
			// that name.
			APP_FOLDER = "Mon An Suc Khoe";
			CAT_VALUE = "cooking";
			APP_URL = URL + "/" + "cooking.db".replace(".db", "");
			APP_COLOR = -10012644;
			APP_ID = 8;
			NUMBER_DATE_UPDATE = 1000; // ngay update tu dong
			APP_GROUP = APP_GROUP_COOKING;
		} else if (PACKAGE_NAME.matches("vn.bradadex.application9")) {
			MQTT_CLIENT_ID = "perso9";
			Time1.DATABASE_NAME = "englishcommunication.db";
			Time.DATABASE_NAME = "englishcommunication.db";
			DATABASE_NAME = "englishcommunication.db";
			Time.TABLE_LESSION = Time1.TABLE_LESSION = "englishcommunication.db".replace(".db", "");
			APP_FOLDER = "Tieng Anh Giao Tiep";
			CAT_VALUE = "english communication";
			APP_URL = URL + "/" + "englishcommunication.db".replace(".db", "");
			APP_COLOR = -5739212;
			APP_ID = 9;
			NUMBER_DATE_UPDATE = 4; // ngay update tu dong
			APP_GROUP = APP_GROUP_ENGLISH_VIETNAMESE;
		} else if (PACKAGE_NAME.matches("vn.bradadex.application11")) {
			MQTT_CLIENT_ID = "perso11";
			Time1.DATABASE_NAME = "lifeyoung.db";
			Time.DATABASE_NAME = "lifeyoung.db";
			DATABASE_NAME = "lifeyoung.db";
			Time.TABLE_LESSION = Time1.TABLE_LESSION = "lifeyoung.db".replace(".db", "");
			APP_FOLDER = "Ban Tre Cuoc Song";
			CAT_VALUE = "english communication";
			APP_URL = URL + "/" + "lifeyoung.db".replace(".db", "");
			APP_COLOR = -5739212;
			APP_ID = 10;
			NUMBER_DATE_UPDATE = 1; // ngay update tu dong
			APP_GROUP = APP_GROUP_LIFYOUNG;
		} else if (PACKAGE_NAME.matches("vn.bradadex.application20")) {
			MQTT_CLIENT_ID = "perso20";
			Time1.DATABASE_NAME = "chinesegrammar.db";
			Time.DATABASE_NAME = "chinesegrammar.db";
			DATABASE_NAME = "chinesegrammar.db";
			Time.TABLE_LESSION = Time1.TABLE_LESSION = "chinesegrammar.db".replace(".db", "");
			APP_FOLDER = "Ngu Phap Tieng Trung";
			CAT_VALUE = "chinese grammar";
			APP_URL = URL + "/" + "chinesegrammar.db".replace(".db", "");
			APP_COLOR = -6996161;
			APP_ID = 20;
			NUMBER_DATE_UPDATE = 4; // ngay update tu dong
			APP_GROUP = APP_GROUP_CHINESE_VIETNAMESE;
			// Chinese-Vietnamese packages set LANGUAGE 2, so DIC_VALUE becomes "cn_vi.db" after
			// the branches.
			LANGUAGE=2;
		} else if (PACKAGE_NAME.matches("vn.bradadex.application21")) {
			MQTT_CLIENT_ID = "perso21";
			Time1.DATABASE_NAME = "chinesesong.db";
			Time.DATABASE_NAME = "chinesesong.db";
			DATABASE_NAME = "chinesesong.db";
			Time.TABLE_LESSION = Time1.TABLE_LESSION = "chinesesong.db".replace(".db", "");
			APP_FOLDER = "Bai Hat Tieng Trung";
			CAT_VALUE = "Bai Hat Tieng Trung";
			APP_URL = URL + "/" + "chinesesong.db".replace(".db", "");
			APP_COLOR = -9616742;
			APP_ID = 21;
			NUMBER_DATE_UPDATE = 1; // ngay update tu dong
			APP_GROUP = APP_GROUP_CHINESE_VIETNAMESE;
			LANGUAGE=2;
		} else if (PACKAGE_NAME.matches("vn.bradadex.application22")) {
			MQTT_CLIENT_ID = "perso22";
			Time1.DATABASE_NAME = "chinesebasic.db";
			Time.DATABASE_NAME = "chinesebasic.db";
			DATABASE_NAME = "chinesebasic.db";
			Time.TABLE_LESSION = Time1.TABLE_LESSION = "chinesebasic.db".replace(".db", "");
			APP_FOLDER = "Tieng Trung Can Ban";
			CAT_VALUE = "Tieng Trung Can Ban";
			APP_URL = URL + "/" + "chinesebasic.db".replace(".db", "");
			APP_COLOR = -6996161;
			APP_ID = 22;
			NUMBER_DATE_UPDATE = 2; // ngay update tu dong
			APP_GROUP = APP_GROUP_CHINESE_VIETNAMESE;
			LANGUAGE=2;
		} else if (PACKAGE_NAME.matches("vn.bradadex.application23")) {
			MQTT_CLIENT_ID = "perso23";
			Time1.DATABASE_NAME = "english_chinese_bilingual.db";
			Time.DATABASE_NAME = "english_chinese_bilingual.db";
			DATABASE_NAME = "english_chinese_bilingual.db";
			Time.TABLE_LESSION = Time1.TABLE_LESSION = "english_chinese_bilingual.db".replace(".db", "");
			APP_FOLDER = "English Chinese Bilingual";
			CAT_VALUE = "English Chinese Bilingual";
			APP_URL = URL + "/" + "english_chinese_bilingual.db".replace(".db", "");
			APP_COLOR = -6996161;
			APP_ID = 22;
			NUMBER_DATE_UPDATE = 2; // ngay update tu dong
			APP_GROUP = APP_GROUP_ENGLISH_CHINESE;
			// LANGUAGE 3 selects "en_cn_s.db" below, paired with the English-Chinese group 6.
			LANGUAGE=3;
		} else if (PACKAGE_NAME.matches("vn.bradadex.application24")) {
			MQTT_CLIENT_ID = "perso24";
			Time1.DATABASE_NAME = "english_chinese_basic.db";
			Time.DATABASE_NAME = "english_chinese_basic.db";
			DATABASE_NAME = "english_chinese_basic.db";
			Time.TABLE_LESSION = Time1.TABLE_LESSION = "english_chinese_basic.db".replace(".db", "");
			APP_FOLDER = "English Chinese Basic";
			CAT_VALUE = "English Chinese Basic";
			APP_URL = URL + "/" + "english_chinese_basic.db".replace(".db", "");
			APP_COLOR = -6996161;
			APP_ID = 22;
			NUMBER_DATE_UPDATE = 2; // ngay update tu dong
			APP_GROUP = APP_GROUP_ENGLISH_CHINESE;
			LANGUAGE=3;
		}
		
		// Maps the language chosen above to a dictionary file; for example, application21 sets
		// LANGUAGE 2 and ends with "cn_vi.db".
		if(LANGUAGE==1){
			DIC_VALUE = "en_vi_basic.db";
		} else if(LANGUAGE==2){
			DIC_VALUE = "cn_vi.db";
		} else if(LANGUAGE==3){
			DIC_VALUE = "en_cn_s.db";
		}
		
		// This is built after the branches because it reads Time.TABLE_LESSION; for application5
		// it starts "create table spotlight(". Its columns run in the same order as the parameters
		// of the full ObjLession constructor, from id through status.
		Time.CREATE_TABLE_LESSION = Time1.CREATE_TABLE_LESSION = "create table "
				+ Time.TABLE_LESSION
				+ "(id integer primary key autoincrement, title text not null, description text, content text, translate text," +
						"content_url text, image_url text, image_download text, image_sdcard text, audio_url text," +
						"audio_download text, audio_sdcard text, video_url text, video_download text, video_sdcard text, " +
						"quality_audio_url text,quality_video_url text, category text, date text, status integer )";

		// These are reset to "en" and "vi" on every call, whatever package matched.
		FROM_LANG = "en";
		TO_LANG = "vi";
		// They are recomputed because a branch may have changed APP_FOLDER; for application1 they
		// become "English Song/audio" and "English Song/video".
		AUDIO_FOLDER = APP_FOLDER + "/audio";
		VIDEO_FOLDER = APP_FOLDER + "/video";
		// The folder path from Sdcard.getPath is published below through LbCommon.APP_FOLDER_PATH.
		Sdcard sdcard = new Sdcard();
		String appFolderPath = sdcard.getPath(APP_FOLDER);
		PushService.MQTT_CLIENT_ID = MQTT_CLIENT_ID;
		// appContent is created only when absent, so an existing one is reused and only its app id
		// changes.
		if (Public.appContent == null)
			Public.appContent = new ObjAppContent();
		LbSharePref sharePref = new LbSharePref(context);
		Public.appContent.setApp_id(APP_ID);
		sharePref.set("app_id", APP_ID);
		LbCommon.APP_FOLDER_PATH = appFolderPath;
		// This is written last so that TIME_NAME, which appends this preference, sees ".db" once
		// config has run.
		new SharePref(context).set("end_db", ".db");
	}

	/**
	 * Rebuilds a lesson's audio and video URLs from APP_URL and the lesson's own download names,
	 * so config must have set APP_URL first. A null item does nothing. For application1, an audio
	 * download name "a.mp3" gives URL + "/englishsong/audio/a.mp3".
	 */
	public static void configListen(Activity context, ObjLession item) {
		if (item != null) {
			// Lessons under application5 keep the URLs they already carry; the test is on the
			// package name, not on anything config stored.
			if (!context.getPackageName().matches("vn.bradadex.application5")) {
				item.setAudio_Url(APP_URL + "/audio/" + item.getAudio_Download());
				item.setVideo_Url(APP_URL + "/video/" + item.getVideo_Download());
			}
		}
	}
}
