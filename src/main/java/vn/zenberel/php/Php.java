/*
 * Fetches lessons and categories from the app server and turns the JSON replies into model
 * objects. Each public select method encrypts its query text through LbEcrypt, appends it as the
 * param value of an index.php URL under Common.APP_URL, makes a synchronous UTF-8 GET through
 * LbHttp and passes the body to one of three private parsers that append to the caller's list.
 * Results are only appended, so callers clear the list themselves. Only selectLession decrypts the
 * reply before parsing; the others parse the body as returned.
 */
package vn.zenberel.php;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.zenberel.extra.http.LbHttp;
import vn.zenberel.extra.secure.LbEcrypt;
import vn.zenberel.obj.Common;
import vn.zenberel.obj.ObjCat;
import vn.zenberel.obj.ObjLession;
import vn.zenberel.timer.TimeCommon;

public class Php extends TimeCommon {
	
	private static final String tag = Php.class.getName();
	
	/**
	 * Appends one page of all lessons for the given start value; a null list returns before any
	 * request is made.
	 */
	public static void selectLessions(ArrayList<ObjLession> arrLession, int start){
		if(arrLession == null) return;
		//1. http GET Request
		
		String url = Common.APP_URL + "/index.php?param=" + encrypt("listall=true&start=" + start);
		String result = LbHttp.httpGET_UTF8(url);
		convertToLessions(arrLession, result);
	}
	
	/**
	 * Same flow with a title filter; the title goes into the query text before encryption, so it
	 * travels only inside the encrypted param.
	 */
	public static void selectLessionByTitle(ArrayList<ObjLession> arrLession, String title, int start){
		if(arrLession == null) return;
		//1. http GET Request
		
		String url = Common.APP_URL + "/index.php?param=" + encrypt("title=" + title + "&start=" + start);
		String result = LbHttp.httpGET_UTF8(url);
		convertToLessions(arrLession, result);
	}
	
	/**
	 * Fills arrCat with category names only; the parser skips entries that have no name key.
	 */
	public static void selectCategory(ArrayList<String> arrCat){
		if(arrCat == null) return;
		//1. http GET Request
		
		String url = Common.APP_URL + "/index.php?param=" + encrypt("category=all");
		String result = LbHttp.httpGET_UTF8(url);
		convertToCategory(arrCat, result);
	}
	
	/**
	 * Asks for categories after lastid; LessionUpdateService repeats this with the newest stored
	 * id until a reply adds nothing.
	 */
	public static void selectCategoryByLastId(ArrayList<ObjCat> arrCat, int lastid){
		if(arrCat == null) return;
		//1. http GET Request
		
		String url = Common.APP_URL + "/index.php?param=" + encrypt("categorylastid=all&last_id=" + lastid);
		String result = LbHttp.httpGET_UTF8(url);
		convertToObjCats(arrCat, result);
	}
	
	public static void selectLessionByCategory(ArrayList<ObjLession> arrLession, String category, int start){
		if(arrLession == null) return;
		//1. http GET Request
		
		String url = Common.APP_URL + "/index.php?param=" + encrypt("category=" + category + "&start=" + start);
		String result = LbHttp.httpGET_UTF8(url);
		convertToLessions(arrLession, result);
	}
	
	/**
	 * Unlike the other queries this returns the parser's outcome: false for a null list, an
	 * unparsable reply, or any element that failed to convert, while elements that did convert are
	 * still appended.
	 */
	public static boolean selectLessionsByLastId(ArrayList<ObjLession> arrLession, int last_id){
		if(arrLession == null) return false;
		//1. http GET Request
		
		String url = Common.APP_URL + "/index.php?param=" + encrypt("last_id=" + last_id);
		String result = LbHttp.httpGET_UTF8(url);
		return convertToLessions(arrLession, result);
	}
	
	/**
	 * Uses a throwaway list, so the result is the first parsed lesson, or null when the decrypted
	 * reply is the literal null, an empty array or unparsable.
	 */
	public static ObjLession selectLession(long _id){
		//1. http GET Request
		
		String url = Common.APP_URL + "/index.php?param=" + encrypt("id=" + _id);
		String result = LbHttp.httpGET_UTF8(url);
		LbEcrypt lbEcrypt = new LbEcrypt();
		result = lbEcrypt.decrypt(result);
		ArrayList<ObjLession> arrLession = new ArrayList<ObjLession>();
		convertToLessions(arrLession, result);
		if(arrLession.size() > 0) return arrLession.get(0);
		
		return null;
	}
	
	private static String encrypt(String content){
		LbEcrypt lbEcrypt = new LbEcrypt();
		return lbEcrypt.encrypt(content);
	}
	
	/**
	 * Returns true for the text null in any letter case without touching the list; a null result
	 * throws inside the try and ends as a logged false.
	 */
	private static boolean convertToLessions(ArrayList<ObjLession> arrLession, String result){
		boolean isSuccess = true;
		try{
			if(arrLession == null) return false;
			if(result.equalsIgnoreCase("null")) return true;
			
			// Values are kept across items: a missing key reuses the previous item's value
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
			int status = 1;
			
			// With [{"id":5,"title":"A"},{"id":6}] the second lesson gets id 6 and title A; status
			// starts at 1 and the strings at null until a key is first seen.
			JSONArray jArray = new JSONArray(result);
			
			for(int i=0; i<jArray.length();i++)
			{
				try {
					JSONObject json_data = jArray.getJSONObject(i);	
					if(json_data.has("id")) id = json_data.getInt("id");
					
					if(json_data.has("title")) title = json_data.getString("title");
					
					if(json_data.has("description")) description = json_data.getString("description");
					
					if(json_data.has("content")) content = json_data.getString("content");
					
					if(json_data.has("translate")) translate = json_data.getString("translate");
					
					if(json_data.has("content_url")) content_url = json_data.getString("content_url");
					
					if(json_data.has("image_url")) image_url = json_data.getString("image_url");
					
					if(json_data.has("image_download")) image_download = json_data.getString("image_download");
					
					if(json_data.has("image_sdcard")) image_sdcard = json_data.getString("image_sdcard");
					
					if(json_data.has("audio_url")) audio_url = json_data.getString("audio_url");
					
					if(json_data.has("audio_download")) audio_download = json_data.getString("audio_download");
					
					if(json_data.has("audio_sdcard")) audio_sdcard = json_data.getString("audio_sdcard");
					
					if(json_data.has("video_url")) video_url = json_data.getString("video_url");
					
					if(json_data.has("video_download")) video_download = json_data.getString("video_download");
					
					if(json_data.has("video_sdcard")) video_sdcard = json_data.getString("video_sdcard");
					
					if(json_data.has("quality_audio_url")) quality_audio_url = json_data.getString("quality_audio_url");
					
					if(json_data.has("quality_video_url")) quality_video_url = json_data.getString("quality_video_url");
					
					if(json_data.has("category")) category = json_data.getString("category");
					
					if(json_data.has("date")) date = json_data.getString("date");
					
					// A status that is not an int keeps the previous value instead of failing the
					// whole element.
					try{
					if(json_data.has("status")) status = json_data.getInt("status");
					}catch(Exception e){}
					
					arrLession.add(new ObjLession(id, title, description, content, translate, content_url, image_url, image_download, image_sdcard, audio_url, audio_download, audio_sdcard, video_url, video_download, video_sdcard, quality_audio_url, quality_video_url, category, date, status));
				}
				catch(Exception e1){
					// A bad element is skipped and the loop goes on, so good elements still reach
					// the list but the method reports false.
					isSuccess = false;
				}
			
			
			}
			
		}catch(Exception ex) {
			Log.e(tag, ex.toString());
			return false;
		}
		return isSuccess;
	}
	
	/**
	 * Any exception stops the loop and is only logged, keeping the names already added.
	 */
	private static void convertToCategory(ArrayList<String> arrCategory, String result){
		try{
			if(arrCategory == null) return;
			if(result.equalsIgnoreCase("null")) return;
			JSONArray jArray = new JSONArray(result);
			for(int i=0; i<jArray.length();i++)
			{
				JSONObject json_data = jArray.getJSONObject(i);				
				if(json_data.has("name")) arrCategory.add(json_data.getString("name"));				
			}
		}catch(Exception ex) {
           Log.e(tag, ex.toString());
       }
	}
	
	/**
	 * Same carry-over of values as convertToLessions but with no per-element catch: a failing
	 * element ends parsing, keeps earlier categories and the caller sees no error. Defaults hold
	 * only until a key first appears, e.g. parent_id stays -1 until some element sets it.
	 */
	private static void convertToObjCats(ArrayList<ObjCat> arrCategory, String result){
		if(arrCategory == null) return;
		int id = 0;
		int parent_id = -1;
		String name = "";
		String description = "";
		int status = 1;
		
		try{
			if(result.equalsIgnoreCase("null")) return;
			JSONArray jArray = new JSONArray(result);
			for(int i=0; i<jArray.length();i++)
			{
				JSONObject json_data = jArray.getJSONObject(i);		
				
				
				if(json_data.has("id")) id = json_data.getInt("id");
				if(json_data.has("parent_id")) parent_id = json_data.getInt("parent_id");
				if(json_data.has("name")) name = json_data.getString("name");
				if(json_data.has("description")) description = json_data.getString("description");
				if(json_data.has("status")) status = json_data.getInt("status");
				
				arrCategory.add(new ObjCat(id, parent_id, name, description, status));
			}
		}catch(Exception ex) {
           Log.e(tag, ex.toString());
       }
	}
}
