/*
 * Moves a list of files from one folder to another on a background worker thread and shows a
 * progress bar in an ongoing notification. For each name it copies the source into a
 * temp_-prefixed file in the target folder, renames that file to the plain name, and only then
 * deletes the source. onDestroy clears the shared volatile isRunning flag. The copy loop checks
 * that flag before each read, so a stop ends the current copy and skips the rest of the list.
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import vn.zenberel.extra.R;

public class LbCutFileService extends IntentService {
	
	private static final String tag = LbCutFileService.class.getName();
	private ArrayList<String> arrFileName = null;
	private String mFromFolder;
	private String mToFolder;
	/**
	 * The partial copy carries this prefix, so the plain name appears in the target folder only
	 * after the whole file is written.
	 */
	private String mPrefix = "temp_";
	protected volatile boolean isRunning = true;
	protected int mNotifyID = 10;
	private Notification mNotify;
	private NotificationManager mNotifyManager;
	
	private String mTitle;
	private String mClassName;
	
	public LbCutFileService() {
		super("Downloader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		mFromFolder = intent.getStringExtra("from_folder");
		mToFolder = intent.getStringExtra("to_folder");
		arrFileName = intent.getStringArrayListExtra("array_file_name");
		mTitle = intent.getStringExtra("title");
		mClassName = intent.getStringExtra("class_name");
		// Set for each intent so every run starts unstopped.
		isRunning = true;
		try {
			// The class name from the extras picks the activity that a tap on the notification
			// opens; if it can't be loaded, the outer catch logs it and nothing is moved.
			Class<?> cls = Class.forName(mClassName);
			Intent notificationIntent = new Intent(this, cls);
			PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
			mNotify = new Notification(R.drawable.ico_download_statusbar, mTitle, System.currentTimeMillis());
			mNotify.flags |= Notification.FLAG_ONGOING_EVENT;
			mNotify.flags |= Notification.FLAG_AUTO_CANCEL;
			mNotify.contentView = new RemoteViews(getApplicationContext()
					.getPackageName(), R.layout.download_progress);
			mNotify.contentIntent = contentIntent;
			mNotify.contentView.setTextViewText(R.id.notification_title, mTitle);
			
			
			mNotifyManager = (NotificationManager) getApplicationContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotifyManager.notify(mNotifyID, mNotify);
			if(arrFileName != null && arrFileName.size() > 0){
				for(String mFileName:arrFileName){
					try {
						// Holds the last percentage shown, so the notification is redrawn only
						// when the whole-number value changes, at most about 100 times per file.
						int preProgessStatus = 0;
						File fromFile = new File(mFromFolder + "/" + mFileName);
						File toTempFile = new File(mToFolder + "/" + mPrefix + mFileName);
						FileInputStream fromInputStream = new FileInputStream(fromFile);
						FileOutputStream toOutputStream = new FileOutputStream(toTempFile);
						
						long total = 0;
						long mFileSize = fromFile.length();
						
						byte[] buffer = new byte[1024];
						
						// The flag is tested before each read, so a stop takes effect within one
						// 1024-byte block.
						for (int mCount; isRunning && (mCount = fromInputStream.read(buffer)) > 0;) {
							toOutputStream.write(buffer, 0, mCount);
							total += mCount;
							// Example: 3,000 of 12,000 bytes gives 300,000 / 12,000 = 25. An empty
							// source never reaches here, since its first read returns -1.
							int percentage = (int) (total * 100 / mFileSize);
							if (percentage != preProgessStatus) {
								mNotify.contentView.setProgressBar(R.id.status_progress, 100, percentage, false);
								mNotifyManager.notify(mNotifyID, mNotify);
								preProgessStatus = percentage;
							}
						}
						fromInputStream.close();
						toOutputStream.close();
						
						// A copy cut short by a stop is dropped, and the file stays where it was.
						if (!isRunning) {
							toTempFile.delete();
							break;
						}
						// The source is deleted only after a complete copy and the rename call, so
						// a cut-short copy leaves the original in place.
						LbFile mLbFile = new LbFile();
						mLbFile.renameFile(mToFolder + "/" + mPrefix + mFileName, mToFolder + "/" + mFileName);
						fromFile.delete();
					}catch (IOException e) 
					{
					}
				}
			}
			// The notification is removed once every name is handled, or after a stop breaks out
			// of the loop.
			mNotifyManager.cancel(mNotifyID);
		}catch (Exception e) {
			Log.e(tag, e.toString());
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Signals the loop on the worker thread; because the field is volatile, that thread sees
		// the change.
		isRunning = false;
	}
}
