/*
 * Downloads one file per intent on the IntentService worker thread and shows an ongoing
 * notification with a percentage progress bar. The bytes go to a "temp_"-prefixed file in the
 * target folder, which is renamed to the plain name only after the read completes. A .zip then
 * starts the unzip service named in the intent, unless LbUnZipFileService is already running. The
 * name is then recorded in LessionActivity's static video or audio list and saved through
 * SharePref, and an .mp4 also opens VideoPlayer. onDestroy clears isRunning, which ends the read
 * loop early and skips every step after it.
 */
package vn.zenberel.file;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import vn.bradadex.application24.R;
import vn.zenberel.english.LessionActivity;
import vn.zenberel.extra.file.LbFile;
import vn.zenberel.extra.file.LbUnZipFileService;
import vn.zenberel.extra.service.LbService;
import vn.zenberel.extra.video.VideoPlayer;
import vn.zenberel.obj.Common;
import vn.zenberel.utils.SharePref;
import vn.zenberel.utils.Utils;

public class DownloadService extends IntentService {

	private static final String tag = DownloadService.class.getName();
	/**
	 * Static, so it holds the name from the most recent intent, and each new intent overwrites it.
	 */
	public static String mFileName;
	protected String mFolderPath;
	protected boolean isRunning = true;
	/**
	 * Every download uses this id, so each notify call replaces the same notification.
	 */
	protected int mNotifyID = 10;
	private Notification mNotify;
	private NotificationManager mNotifyManager;
	private String mUrl;
	private String mTitle;
	private String mClassName;
	private String mUnzip_ClassName = "";
	private String mPrefix = "temp_";

	public DownloadService() {
		super("Downloader");
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked", "static-access", "deprecation" })
	protected void onHandleIntent(Intent intent) {
		mFileName = intent.getStringExtra("fileName");
		mFolderPath = intent.getStringExtra("folderpath");
		mUrl = intent.getStringExtra("url");
		mTitle = intent.getStringExtra("title");
		mClassName = intent.getStringExtra("class_name");
		mUnzip_ClassName = intent.getStringExtra("unzip_class_name");
		try {
			// class_name must be a fully qualified class name. An unknown name throws
			// ClassNotFoundException, which the outer catch logs, and nothing is downloaded.
			Class clickClass = Class.forName(mClassName);
			/* on click notification. go to notification activity */
			Intent clickActivityIntent = new Intent(this,
					clickClass);
			PendingIntent contentIntent = PendingIntent.getActivity(
					getApplicationContext(),
					0,
					clickActivityIntent, 0
			);
			/**
			 * create notification
			 */
			mNotify = new Notification(R.drawable.ico_download_statusbar, mTitle,
					System.currentTimeMillis());
			// Marks the notification as ongoing, so the user cannot swipe it away while the
			// download runs.
			mNotify.flags |= Notification.FLAG_ONGOING_EVENT;
			mNotify.flags |= Notification.FLAG_AUTO_CANCEL;
			mNotify.contentView = new RemoteViews(getApplicationContext()
					.getPackageName(), R.layout.download_progress);
			mNotify.contentIntent = contentIntent;
			// set title
			mNotify.contentView.setTextViewText(R.id.notification_title, mTitle);

			/*
			 * get NOTIFICATION SERVICE and show notification that can not be
			 * dismiss
			 */
			mNotifyManager = (NotificationManager) getApplicationContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotifyManager.notify(mNotifyID, mNotify);

			// With folderpath "/x" and fileName "a.mp4", the bytes go to "/x/temp_a.mp4".
			String path = mFolderPath + "/" + mPrefix + mFileName;
			URL url = new URL(mUrl);
			URLConnection conection = url.openConnection();
			conection.connect();

			conection.setConnectTimeout(6000000);
			int lenghtOfFile = conection.getContentLength();

			/* Prepare variables to download data */
			InputStream input = new BufferedInputStream(url.openStream());
			OutputStream output = new FileOutputStream(path);
			byte data[] = new byte[1024];

			long total = 0;
			int count;
			int percentage = 0;

			// Begin download loop with a while statement

			while (isRunning && (count = input.read(data)) != -1) {
				// add the size of what was just read
				total += count;
				// Example: 51200 of 102400 bytes gives 51200*100/102400 = 50. Because total is a
				// long, multiplying before dividing keeps the precision.
				int currentPercentage = (int) (total * 100 / lenghtOfFile);

				/*
				 * After each % of data, set the progress for the new
				 * percentage.
				 */
				if (currentPercentage != percentage) {
					// The notification is updated only when the whole percentage changes, so at
					// most about 100 times, not once per 1 KB read.
					percentage = currentPercentage;
					// set progress bar instead of text view!
					mNotify.contentView.setProgressBar(R.id.status_progress,
							100, percentage, false);
					mNotifyManager.notify(mNotifyID, mNotify);
				}

				// write the result to local storage
				output.write(data, 0, count);
			}
			// flushing output
			output.flush();
			// closing streams
			output.close();
			input.close();
			// Removes the progress notification whether the loop finished or was stopped.
			mNotifyManager.cancel(mNotifyID);
			// stopped before the end: the partial file is neither renamed nor recorded
			if (!isRunning)
				return;

			LbFile file = new LbFile();
			// rename file
			String mNewName = mFolderPath + "/" + mFileName;
			// The temporary file gets its final name only now, so the final name never refers to a
			// partial download.
			file.renameFile(path, mNewName);

			/**
			 * if is zip pakage: unzip pakage
			 */
			if (mFileName.contains(".zip")) {
				try {
					String mServiceName = LbUnZipFileService.class.getName();
					LbService mService = new LbService(DownloadService.this);
					// If the unzip service is already running, no unzip is started for this file.
					if (!mService.isRunning(mServiceName)) {
						Intent unzipIntent = new Intent();
						unzipIntent.putExtra("fileName", mFileName);
						unzipIntent.putExtra("folderpath", mFolderPath);
						String unzipTitle = getString(R.string.unziping) + " " + mFileName;
						unzipIntent.putExtra("title", unzipTitle);
						unzipIntent.putExtra("class_name", mClassName);
						// The service class comes from unzip_class_name. A bad name throws here,
						// is logged, and the steps below still run.
						unzipIntent.setClass(DownloadService.this,
								Class.forName(mUnzip_ClassName));
						startService(unzipIntent);
					}
				} catch (Exception e) {
					Log.e(tag, e.toString());
				}
			}
			/* save to shareprefs */
			SharePref mPref = new SharePref(getApplicationContext());
			Utils mUntil = new Utils();
			if (mFileName.contains(".mp4")) {
				// Removing the name first keeps it in the list only once when a file is downloaded
				// again.
				mUntil.removeArrString(LessionActivity.arrDownloaded_VideoFile,
						mFileName);
				LessionActivity.arrDownloaded_VideoFile.add(mFileName);
				// Rebuilds LessionActivity's derived int list from the string list before the list
				// is saved.
				LessionActivity.initArrInt_FromArrDownloadVideoFile();
				mPref.setArrString(LessionActivity.arrDownloaded_VideoFile,
						"video_downloaded");
			} else {
				mUntil.removeArrString(LessionActivity.arrDownloaded_AudioFile,
						mFileName);
				LessionActivity.arrDownloaded_AudioFile.add(mFileName);
				LessionActivity.initArrInt_FromArrDownloadAudioFile();
				mPref.setArrString(LessionActivity.arrDownloaded_AudioFile,
						"audio_downloaded");
			}

			if (mFileName.contains(".mp4")) {
				// open the video player after the download
				Sdcard mSdCard = new Sdcard();
				// The path is built from Common.VIDEO_FOLDER, not from folderpath, so it points at
				// the new file only when the two folders are the same.
				String video_path = mSdCard.getPath(Common.VIDEO_FOLDER) + "/"
						+ mFileName;
				Intent play_video_intent = new Intent();
				play_video_intent.setClass(this, VideoPlayer.class);
				// NEW_TASK is needed because the activity is started from a service context, not
				// an activity.
				play_video_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				play_video_intent.putExtra("video_path", video_path);
				startActivity(play_video_intent);
			}
		} catch (Exception e) {
			// Any failure, including one during the read loop, is logged and the progress
			// notification removed.
			Log.e(tag, e.toString());
			if (mNotifyManager != null)
				mNotifyManager.cancel(mNotifyID);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The worker thread may still be reading at this point; the loop checks this flag before
		// each read.
		isRunning = false;
	}
}
