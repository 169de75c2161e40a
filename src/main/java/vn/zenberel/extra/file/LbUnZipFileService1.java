/*
 * Background service that extracts the zip at folderpath/fileName into folderpath, with no
 * notification or progress. onHandleIntent reads the two extras and walks the entries in order. It
 * skips any entry whose path escapes the folder per isInsideFolder, creates folders for directory
 * entries and parent folders for file entries, and copies file data in 2048-byte blocks. Errors
 * during one entry's copy are swallowed and the next entry follows; others are logged and end the
 * work for that intent.
 */
package vn.zenberel.extra.file;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LbUnZipFileService1 extends IntentService {

	private static final String tag = LbUnZipFileService1.class.getName();
	protected boolean isRunning = true;
	private String mFileName = "", mFolderPath = "";
	/**
	 * Checked before each buffer read; false stops the current entry's copy and keeps what was
	 * written.
	 */
	protected boolean running = true;

	public LbUnZipFileService1() {
		super("Unziper");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		mFileName = intent.getStringExtra("fileName");
		mFolderPath = intent.getStringExtra("folderpath");
		int size;
		byte[] buffer = new byte[2048];
		try {
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(mFolderPath + "/"
					+ mFileName), 2048));
			try {
				ZipEntry ze;
				while ((ze = zis.getNextEntry()) != null) {
					String unzipFilePath = mFolderPath + "/" + ze.getName();
					// A skipped entry still advances the stream, since getNextEntry moves past its
					// unread data.
					if (!isInsideFolder(mFolderPath, new File(unzipFilePath))) {
						Log.e(tag, "Skipping zip entry outside target folder: " + ze.getName());
						continue;
					}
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
						// false means overwrite, so an existing file at the same path is truncated
						// first.
						FileOutputStream fout = new FileOutputStream(unzipFilePath, false);
						BufferedOutputStream bufout = new BufferedOutputStream(fout, 2048);
						try {
							// Reads return at most 2048 bytes and end with -1 at the end of the
							// current entry, not of the whole archive.
							while (running && (size = zis.read(buffer, 0, 2048)) != -1) {
								bufout.write(buffer, 0, size);
							}
							zis.closeEntry();
						} catch (Exception e) {
							// keep what was written and go on with the next entry
						} finally {
							bufout.flush();
							bufout.close();
						}
						LbFile.deleteFile(mFolderPath + "/" + mFileName);
					}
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
	 * Same canonical-path check as in the notifying service: base gains a trailing separator so
	 * /a/bc is not taken as inside /a/b, and the folder itself counts as inside.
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
