/*
 * Application subclass that keeps a static reference to itself once onCreate runs, and can empty
 * the app's private data folders.
 */
package vn.zenberel.extra.app;

import android.app.Application;
import android.util.Log;

import java.io.File;

/**
 * The application object; gives access to itself and clears the app's local data.
 */
public class LbApplication extends Application {

	private static final String tag = LbApplication.class.getName();

	private static LbApplication instance;

	public static LbApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line has run.
		instance = this;
	}

	/**
	 * Deletes everything in the app's files, cache, databases and shared_prefs folders. Failures
	 * are only logged.
	 */
	public final void clearApplicationData() {
		try {
			// The parent of the files directory is the app's own data directory, which holds the
			// four folders below.
			File appDir = getFilesDir().getParentFile();
			for (String name : new String[] { "files", "cache", "databases", "shared_prefs" })
				deleteContents(new File(appDir, name));
		} catch (Exception e) {
			Log.e(tag, e.toString());
		}
	}

	private static void deleteContents(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				// Children are emptied before they are deleted, because a non-empty directory
				// cannot be deleted. The four top folders themselves are emptied but kept.
				deleteContents(child);
				child.delete();
			}
		}
	}

}
