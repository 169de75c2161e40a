/*
 * Static helpers for files named by absolute path: existence, extension, delete, rename, copy and
 * a size label. The stream copy is package-private and is shared with LbUploadFile.
 */
package vn.zenberel.extra.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * File helpers on absolute paths; base of LbSdcard and LbPhone.
 */
public class LbFile {

	/**
	 * @return true if something exists at the path, false for null
	 */
	public static boolean isExistingFile(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * @param urlOrName
	 *            a file name or a URL, a query string is ignored
	 * @return the extension with its dot (".mp3"), "" for null or none
	 */
	public static String getExtension(String urlOrName) {
		if (urlOrName == null)
			return "";
		int query = urlOrName.indexOf('?');
		String name = query < 0 ? urlOrName : urlOrName.substring(0, query);
		int dot = name.lastIndexOf('.');
		// A dot before the last slash belongs to a folder: "a.b/c" gives "", and "a/b.mp3?x=1"
		// gives ".mp3".
		return dot > name.lastIndexOf('/') ? name.substring(dot) : "";
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	public static boolean renameFile(String from, String to) {
		return new File(from).renameTo(new File(to));
	}

	public static void copy(String from, String to) throws IOException {
		InputStream in = new FileInputStream(from);
		// The output is opened inside the first try, so the input is closed even when opening the
		// output fails.
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		// Copies until read signals the end; neither stream is closed here.
		for (int count; (count = in.read(buffer)) > 0;)
			out.write(buffer, 0, count);
	}

	/**
	 * @return the size as "&lt;n&gt; MB" from 1 MB up, else "&lt;n&gt; KB", with a dot decimal
	 */
	protected static String formatSize(long bytes) {
		if (bytes >= 1024 * 1024)
			return String.format(Locale.US, "%.2f MB", bytes / (1024.0 * 1024));
		return String.format(Locale.US, "%.2f KB", bytes / 1024.0);
	}

}
