/*
 * Routes lesson and category queries either to a local database file, read through Time, or to Php
 * when no local file is usable. getDatabaseOffline makes that choice again on every call and
 * returns null when the "use_online" preference is set or no file exists. Each select method fills
 * the caller's list or object, logs and swallows any exception, and closes the Time in finally.
 * updateLessions and downloadDatabase hand longer work to background services that refresh or
 * fetch the database file.
 */
package vn.zenberel.english;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

import vn.zenberel.extra.file.LbDownloadFileService;
import vn.zenberel.extra.file.LbDownloadService;
import vn.zenberel.extra.file.LbPhone;
import vn.zenberel.extra.file.LbUnZipFileService;
import vn.zenberel.extra.internet.Internet;
import vn.zenberel.extra.service.LbService;
import vn.zenberel.file.Sdcard;
import vn.zenberel.obj.Common;
import vn.zenberel.obj.ObjLession;
import vn.zenberel.php.Php;
import vn.zenberel.service.LessionUpdateService;
import vn.zenberel.timer.Time;
import vn.zenberel.utils.SharePref;

public class LessionUtil {
	private static final String tag = LessionUtil.class.getName();
	
	private Activity mActivity;
	/**
	 * File name that getDatabaseOffline appends to the sdcard and phone folders, that
	 * downloadDatabase appends to Common.APP_URL, and that is passed to the update service.
	 */
	private String mDatabaseName;
	
	public LessionUtil(Activity activity, String databaseName) {
		this.mActivity = activity;
		this.mDatabaseName = databaseName;
	}
	
	/**
	 * Results are added to arrLession rather than returned, so a failure midway can leave the list
	 * partly filled with only a log entry to show for it.
	 */
	public final void selectLessions(ArrayList<ObjLession> arrLession, int date) {
		Time time = null;
		try {
			String path = getDatabaseOffline();
			if (path == null) {
				new Php().selectLessions(arrLession, date);
			} else {
				time = new Time(mActivity, path);
				time.selectLessions(arrLession, date);
			}
		}catch (Exception e) {
			Log.e(tag, e.toString());
		}finally {
			if (time != null) time.close();
		}
	}
	
	public final void selectCategory(ArrayList<String> arrCategory) {
		// Only this method checks for a null list before querying.
		if (arrCategory == null) return;
		Time time = null;
		try {
			String path = getDatabaseOffline();
			if (path == null) {
				new Php().selectCategory(arrCategory);
			} else {
				time = new Time(mActivity, path);
				time.selectCategory(arrCategory);
			}
		}catch (Exception e) {
			Log.e(tag, e.toString());
		}finally {
			if (time != null) time.close();
		}
	}
	
	public final void updateLessions() {
		if (!Internet.isConnectedInternet(mActivity)) return;
		SharePref sharePref = new SharePref(mActivity);
		// Integer division of milliseconds by 86,400,000 gives whole days since the epoch in UTC.
		int today = (int) (System.currentTimeMillis() / 86400000L);
		int day = sharePref.getInt("update_lession_date", 1);
		// The stored value is the day count since 1970 of the last update, so the distance is the
		// days elapsed. With no stored value the default is 1.
		int distance = Math.abs(today - day);
		// Math.abs means a stored day later than today also counts as a distance.
		if (distance >= Common.NUMBER_DATE_UPDATE) {
			String databasePath = getDatabaseOffline();
			// The service starts only when a local file exists and the service is not already
			// running. The else branch logs in both of the other cases, including when there is no
			// local file.
			if (databasePath != null && !new LbService(mActivity).isRunning(LessionUpdateService.class.getName())) {
				Intent intentService = new Intent();
				intentService.putExtra("fileName", mDatabaseName);
				// Strips the file name to leave its folder, so ".../files/lesson.db" with name
				// "lesson.db" becomes ".../files". Every occurrence of "/" plus the name is
				// removed.
				intentService.putExtra("folderpath", databasePath.replace("/" + mDatabaseName, ""));
				intentService.setClass(mActivity, LessionUpdateService.class);
				mActivity.startService(intentService);
			} else {
				Log.e(tag, "dang cap nhat");
			}
		}
	}
	
	public final void selectLessionByTitle(ArrayList<ObjLession> arrayList, String title, int date) {
		Time time = null;
		try {
			String path = getDatabaseOffline();
			if (path == null) {
				new Php().selectLessionByTitle(arrayList, title, date);
			} else {
				time = new Time(mActivity, path);
				time.selectLessionByTitle(arrayList, title, date);
			}
		} catch (Exception e) {
			Log.e(tag, e.toString());
		}finally {
			if (time != null) time.close();
		}
	}
	
	/**
	 * Returns null when the lesson is not found or when the query throws before a result is
	 * assigned.
	 */
	public final ObjLession selectLession(int id) {
		ObjLession objLession = null;
		Time time = null;
		try {
			String path = getDatabaseOffline();
			if (path == null) {
				objLession = new Php().selectLession(id);
			} else {
				time = new Time(mActivity, path);
				objLession = time.selectLession(id);
			}
			if (objLession == null) return null;
			// encode spaces in the download links
			String audioName = objLession.getAudio_Download();
			if (audioName != null) objLession.setAudio_Download(audioName.replace(" ", "%20"));
			String videoName = objLession.getVideo_Download();
			if (videoName != null) objLession.setVideo_Download(videoName.replace(" ", "%20"));
			String imageName = objLession.getImage_Download();
			if (imageName != null) objLession.setImage_Download(imageName.replace(" ", "%20"));
			String audioUrl = objLession.getAudio_Url();
			// Only spaces are encoded, so "my file.mp3" becomes "my%20file.mp3". Other characters
			// pass through unchanged.
			if (audioUrl != null) objLession.setAudio_Url(audioUrl.replace(" ", "%20"));
		}catch (Exception e) {
			Log.e(tag, e.toString());
		}finally {
			if (time != null) time.close();
		}
		return objLession;
	}
	
	public final void selectLessionByCategory(ArrayList<ObjLession> arrayList, String category, int status) {
		Time time = null;
		try {
			String path = getDatabaseOffline();
			if (path == null) {
				new Php().selectLessionByCategory(arrayList, category, status);
			} else {
				time = new Time(mActivity, path);
				time.selectLessionByCategory(arrayList, category, status);
			}
		} catch (Exception e) {
			Log.e(tag, e.toString());
		}finally {
			if (time != null) time.close();
		}
	}
	
	public final String getDatabaseOffline() {
		SharePref sharePref = new SharePref(mActivity);
		boolean isUseOnline = sharePref.getBoolean("use_online");
		if (isUseOnline) return null;
		String databasePath = null;
		Sdcard sdcard = new Sdcard();
		LbPhone lbPhone = new LbPhone(mActivity);
		String sdcardPath = sdcard.getPath(Common.APP_FOLDER) + "/" + mDatabaseName;
		String phonePath = lbPhone.getFilesPath() + "/" + mDatabaseName;
		// A file on the sdcard wins over one in phone storage when both exist.
		if (sdcard.isPresent() && Sdcard.isExistingFile(sdcardPath)) databasePath =  sdcardPath;
		else if (LbPhone.isExistingFile(phonePath)) databasePath = phonePath;
		return databasePath;
	}
	
	public final void downloadDatabase() {
		Sdcard sdcard = new Sdcard();
		LbPhone lbPhone = new LbPhone(mActivity);
		// The download is skipped silently when free space is below the limit, which is 10 with an
		// sdcard present and 40 without one.
		if (sdcard.isPresent()) {
			if (LbPhone.getDoubleOfAvailableSize() < 10) return;
		} else {
			if (LbPhone.getDoubleOfAvailableSize() < 40) return;
		}
		String fileName = mDatabaseName;
		String url = Common.APP_URL + "/" + fileName;
		String firstPathForSave = Sdcard.getPath(Common.APP_FOLDER);
		String secondPathForSave = lbPhone.getFilesPath();
		String serviceDownloadSdcardName = LbDownloadFileService.class.getName();
		String serviceUnzipSdcardName = LbUnZipFileService.class.getName();
		String classOpen = MainEnglishActivity.class.getName();
		// The phone files path is passed before the sdcard path, together with the download and
		// unzip service names and MainEnglishActivity.
		LbDownloadService lbDownloadService = new LbDownloadService(mActivity, fileName, url, secondPathForSave, firstPathForSave, serviceDownloadSdcardName, serviceUnzipSdcardName, classOpen);
		lbDownloadService.downloadFile();
	}
}
