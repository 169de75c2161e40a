/*
 * Background service that extracts the zip at folderpath/fileName into folderpath itself, showing
 * an ongoing notification with a progress bar whose tap opens the activity named by the class_name
 * extra. onHandleIntent reads the three extras, posts the notification, then walks the entries in
 * order. It checks each entry with isInsideFolder before creating folders or writing files, and
 * cancels the notification after each entry. Errors in one file's copy are swallowed and the next
 * entry follows; other exceptions are logged and end the work for that intent.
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
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import vn.zenberel.extra.R;

public class LbUnZipFileService extends IntentService {

	private static final String tag = LbUnZipFileService.class.getName();
	private NotificationManager mNotifyManager;
	private Notification mNotify;
	protected boolean isRunning = true;
	/**
	 * The one ID used by every notify and cancel call, so each progress update replaces the same
	 * notification.
	 */
	protected int mNotifyID = 10;
	private String mFileName = "", mFolderPath = "", mClassName;
	/**
	 * Read by the copy loop before each buffer; once false, the current entry's copy stops and the
	 * bytes written so far are kept.
	 */
	protected boolean running = true;

	public LbUnZipFileService() {
		super("Unziper");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		mFileName = intent.getStringExtra("fileName");
		mFolderPath = intent.getStringExtra("folderpath");
		mClassName = intent.getStringExtra("class_name");
		int size;
		byte[] buffer = new byte[2048];
		try {
			// Class.forName throws when class_name is missing or unknown, which lands in the outer
			// catch before the zip is opened.
			Intent intentSystem = new Intent(this, Class.forName(mClassName));
			PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intentSystem, 0);
			// set notification
			mNotify = new Notification(R.drawable.ico_download_statusbar, mFileName, System.currentTimeMillis());
			mNotify.flags |= Notification.FLAG_ONGOING_EVENT;
			mNotify.flags |= Notification.FLAG_AUTO_CANCEL;
			mNotify.contentView = new RemoteViews(getApplicationContext().getPackageName(),
					R.layout.download_progress);
			mNotify.contentIntent = contentIntent;
			mNotify.contentView.setTextViewText(R.id.notification_title, getString(R.string.unziping) + " "
					+ mFileName);
			mNotifyManager = (NotificationManager) getApplicationContext().getSystemService(
					Context.NOTIFICATION_SERVICE);
			mNotifyManager.notify(mNotifyID, mNotify);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(mFolderPath + "/"
					+ mFileName), 2048));
			try {
				ZipEntry ze;
				while ((ze = zis.getNextEntry()) != null) {
					// ZipInputStream reports -1 here when the entry header does not state the
					// size.
					long zipSize = ze.getSize();
					String unzipFilePath = mFolderPath + "/" + ze.getName();
					// Names such as ../x can resolve outside the folder; those entries are logged
					// and skipped, and getNextEntry moves past their data.
					if (!isInsideFolder(mFolderPath, new File(unzipFilePath))) {
						Log.e(tag, "Skipping zip entry outside target folder: " + ze.getName());
						mNotifyManager.cancel(mNotifyID);
						continue;
					}
					// Progress is counted in 2048-byte blocks: a 10240-byte entry gives 5, while
					// an unknown size of -1 or anything under 2048 gives 0.
					long totalBytes = zipSize / 2048;
					long readBytes = 0;
					// Need to create directories if not exists, or
					// it will generate an Exception...
					if (ze.isDirectory()) {
						File fmd = new File(unzipFilePath);
						if (!fmd.isDirectory()) {
							fmd.mkdirs();
						}
					} else {
						// A zip may name files in folders it has no entries for.
						new File(unzipFilePath).getParentFile().mkdirs();
						FileOutputStream fout = new FileOutputStream(unzipFilePath, false);
						BufferedOutputStream bufout = new BufferedOutputStream(fout, 2048);
						try {
							int lastProgress = 0;
							while (running && (size = zis.read(buffer, 0, 2048)) != -1) {
								bufout.write(buffer, 0, size);
								readBytes += size;
								// entries of unknown or small size show no progress
								if (totalBytes > 0) {
									// Integer math in whole blocks: with totalBytes 5 and 4096
									// bytes read, 2 * 100 / 5 gives 40, and a percent equal to the
									// last one is not re-posted.
									int progress = (int) ((readBytes / 2048) * 100 / totalBytes);
									if (progress != lastProgress) {
										mNotify.contentView.setProgressBar(R.id.status_progress, 100, progress, false);
										mNotifyManager.notify(mNotifyID, mNotify);
										lastProgress = progress;
									}
								}
							}
							// Inside the try so that a failure ending the entry early still
							// reaches the finally that closes the output.
							zis.closeEntry();
						} catch (Exception e) {
							// keep what was written and go on with the next entry
						} finally {
							bufout.flush();
							bufout.close();
						}
						LbSdcard.deleteFile(mFolderPath + "/" + mFileName);
					}
					mNotifyManager.cancel(mNotifyID);
				}
			} catch (Exception e) {
				Log.e(tag, e.toString());
			} finally {
				zis.close();
			}
		} catch (Exception e) {
			Log.e(tag, "Unzip exception", e);
		}
	}

	/**
	 * Compares canonical paths, so .. segments and symbolic links are resolved first. The added
	 * trailing separator keeps a sibling such as /a/bc from matching base /a/b/, and the second
	 * test accepts the folder itself, e.g. an entry named ./ .
	 */
	private static boolean isInsideFolder(String folder, File target) throws IOException {
		String base = new File(folder + "/").getCanonicalPath();
		String path = target.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return path.startsWith(base) || (path + File.separator).equals(base);
	}

	public void onDestroy() {
		super.onDestroy();
		this.isRunning = false;
	}
}
