/*
 * Downloads one URL into a folder on a background worker thread, shows progress in an ongoing
 * notification, and hands a finished .zip file to an unzip service. Bytes go into a temp_-prefixed
 * file. Only after a full read is any old file with the final name deleted and the temporary file
 * renamed over it. A failure, or a stop signalled by onDestroy through the volatile isRunning
 * flag, ends in the outer catch, which cancels the notification and deletes the temporary file.
 */
package vn.zenberel.extra.file;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import vn.zenberel.extra.R;
import vn.zenberel.extra.service.LbService;

public class LbDownloadFileService extends IntentService {
	private static final String tag = LbDownloadFileService.class.getName();
	/**
	 * This field is static and public, so it holds the name from the latest intent, whichever
	 * instance handled it.
	 */
	public static String mFileName;
	protected String mFolderPath;
	private String mUrl;
	protected volatile boolean isRunning = true;
	protected int mNotifyID = 10;

	private NotificationManager mNotifyManager;
	private Notification mNotify;

	private String mTitle;
	private String mClassName;
	private String mUnzip_ClassName = "";
	private String mPrefix = "temp_";

	public LbDownloadFileService() {
		super("Downloader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		mFileName = intent.getStringExtra("fileName");
		mFolderPath = intent.getStringExtra("folderpath");
		mUrl = intent.getStringExtra("url");
		mTitle = intent.getStringExtra("title");
		mClassName = intent.getStringExtra("class_name");
		mUnzip_ClassName = intent.getStringExtra("unzip_class_name");
		try {
			Class<?> cls = Class.forName(mClassName);
			Intent notificationIntent = new Intent(this, cls);
			PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
			mNotify = new Notification(R.drawable.ico_download_statusbar, mTitle, System.currentTimeMillis());
			mNotify.flags |= Notification.FLAG_ONGOING_EVENT;
			mNotify.flags |= Notification.FLAG_AUTO_CANCEL;
			mNotify.contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.download_progress);
			mNotify.contentIntent = contentIntent;
			mNotify.contentView.setTextViewText(R.id.notification_title, mTitle);

			mNotifyManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			mNotifyManager.notify(mNotifyID, mNotify);

			// This is the temporary path; the final name appears only after the rename below.
			String nameSave = mFolderPath + "/" + mPrefix + mFileName;

			URL u = new URL(mUrl);
			URLConnection conn = u.openConnection();
			conn.connect();
			conn.setConnectTimeout(6000000);
			// This is the length the server reports. It is used only as the denominator of the
			// percentage.
			int lenghtOfFile = conn.getContentLength();

			// The body is read through a second stream opened on the URL, not through conn.
			InputStream input = new BufferedInputStream(u.openStream());
			OutputStream output = new FileOutputStream(nameSave);

			byte data[] = new byte[1024];
			long total = 0;
			// The last shown percentage is kept as a string and parsed back for each comparison,
			// so the bar is redrawn only when the whole-number value changes.
			String progress = "0";
			while (isRunning) {
				int count = input.read(data);
				if (count == -1) {
					break;
				} else {
					total += count;
					// Example: 512,000 of 2,048,000 bytes gives 51,200,000 / 2,048,000 = 25.
					int status = (int) (total * 100 / lenghtOfFile);
					if (status != Integer.parseInt(progress)) {
						mNotify.contentView.setProgressBar(R.id.status_progress, 100, status, false);
						mNotifyManager.notify(mNotifyID, mNotify);
						progress = String.valueOf(status);
					}
				}
				// This line is reached only with a positive count, since -1 breaks out first.
				output.write(data, 0, count);
			}
			output.flush();
			output.close();
			input.close();
			// A stopped download is cut short: the catch below drops it, and the old file stays.
			if (!isRunning) {
				// Throwing here sends a stopped download into the catch below, which deletes the
				// temporary file.
				throw new IOException("Download stopped: " + mUrl);
			}
			mNotifyManager.cancel(mNotifyID);

			// download complete. Let's rename our download so it's recognizable

			LbFile mLbFile = new LbFile();
			// Any older file with the final name is removed first, so the rename can take its
			// name.
			mLbFile.deleteFile(mFolderPath + "/" + mFileName);
			mLbFile.renameFile(nameSave, mFolderPath + "/" + mFileName);

			// This uses contains, not endsWith, so any name holding ".zip" anywhere starts the
			// unzip step.
			if (mFileName.contains(".zip")) {
				try {
					LbService mLbService = new LbService(this);
					// An unzip is started only when LbUnZipFileService is not running; otherwise
					// the file is left zipped.
					if (!mLbService.isRunning(LbUnZipFileService.class.getName())) {
						Intent unzipIntent = new Intent();
						unzipIntent.putExtra("fileName", mFileName);
						unzipIntent.putExtra("folderpath", mFolderPath);
						unzipIntent.putExtra("title", getString(R.string.unziping) + " " + mFileName);
						// The activity class is passed on so the unzip step gets the same class
						// name for its notification.
						unzipIntent.putExtra("class_name", mClassName);
						unzipIntent.setClass(this, Class.forName(mUnzip_ClassName));
						startService(unzipIntent);
					}
				} catch (Exception e) {
					Log.e(tag, e.toString());
				}
			}
		} catch (Exception ex) {
			Log.e(tag, "Download failed: " + mUrl, ex);
			// The manager is null only if this instance failed before it was fetched, for example
			// on an unknown class name.
			if (mNotifyManager != null) {
				mNotifyManager.cancel(mNotifyID);
			}
			// Only the temporary file is deleted; a file with the final name is untouched.
			new File(mFolderPath + "/" + mPrefix + mFileName).delete();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The read loop sees this between blocks and stops.
		isRunning = false;
	}
}
