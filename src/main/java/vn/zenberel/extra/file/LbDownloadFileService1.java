/*
 * Downloads one URL into a folder on a background worker thread, with no notification, then hands
 * a finished .zip file to the unzip service named in the extras. Data is written to a
 * temp_-prefixed file and renamed to the final name only after a complete read. A stop, signalled
 * by onDestroy clearing the volatile isRunning flag, or any exception ends in the catch, which
 * deletes the temporary file.
 */
package vn.zenberel.extra.file;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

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

public class LbDownloadFileService1 extends IntentService {
	private static final String tag = LbDownloadFileService1.class.getName();
	/**
	 * This field is static and public, so it holds the name from the latest intent across
	 * instances.
	 */
	public static String mFileName;
	protected String mFolderPath;
	private String mUrl;
	protected volatile boolean isRunning = true;

	private String mUnzip_ClassName = "";
	private String mPrefix = "temp_";
	
	public LbDownloadFileService1() {
		super("Downloader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		mFileName = intent.getStringExtra("fileName");
		mFolderPath = intent.getStringExtra("folderpath");
		mUrl = intent.getStringExtra("url");
		mUnzip_ClassName = intent.getStringExtra("unzip_class_name");
		
		try {
			String nameSave = mFolderPath + "/" + mPrefix + mFileName;
			URL u = new URL(mUrl);
			URLConnection conn = u.openConnection();
			conn.connect();
			conn.setConnectTimeout(600000);
			
			
			conn.getContentLength();
			InputStream input = new BufferedInputStream(u.openStream());
			OutputStream output = new FileOutputStream(nameSave);
			byte data[] = new byte[1024];

			// The flag is checked before each 1024-byte read, so a stop lands within one block.
			while (isRunning) {
				int count = input.read(data);
				if (count == -1) {
					break;
				}
				output.write(data, 0, count);
			}
			output.flush();
			output.close();
			input.close();
			// A stopped download is cut short: the catch below drops it, and the old file stays.
			if (!isRunning) {
				throw new IOException("Download stopped: " + mUrl);
			}
			
			// download complete. Let's rename our download so it's recognizable
			LbFile mLbFile = new LbFile();
			// A previous file with the final name is deleted so the rename can replace it.
			mLbFile.deleteFile(mFolderPath + "/" + mFileName);
			mLbFile.renameFile(nameSave, mFolderPath + "/" + mFileName);

			// Any name containing ".zip", not just one ending in it, triggers the unzip step.
			if (mFileName.contains(".zip")) {
				try {
					LbService mLbService = new LbService(this);
					// The running check uses the same class name that is started, so the file is
					// not sent again while that service runs.
					if (!mLbService.isRunning(mUnzip_ClassName)) {
						Intent unzipIntent = new Intent();
						unzipIntent.putExtra("fileName", mFileName);
						unzipIntent.putExtra("folderpath", mFolderPath);
						unzipIntent.putExtra("title", getString(R.string.unziping) + " " + mFileName);
						// If the class can't be loaded, the inner catch logs it and the downloaded
						// file stays in place.
						unzipIntent.setClass(this, Class.forName(mUnzip_ClassName));
						startService(unzipIntent);
					}
				} catch (Exception e) {
					Log.e(tag, e.toString());
				}
			}
		} catch (Exception ex) {
			Log.e(tag, "Download failed: " + mUrl, ex);
			// Only the temporary file is removed; an existing final file is kept.
			new File(mFolderPath + "/" + mPrefix + mFileName).delete();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRunning = false;
	}
}
