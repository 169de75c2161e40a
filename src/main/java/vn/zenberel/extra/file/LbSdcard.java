/*
 * Static helpers for external storage: whether it is mounted, its free space in megabytes,
 * creating a folder under its root, and building a path there. createFolder reports its outcome
 * through the three short codes declared at the top.
 */
package vn.zenberel.extra.file;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class LbSdcard extends LbFile {
	/**
	 * These are the result codes returned by createFolder.
	 */
	public static short SDCARD_UNMOUNTED = -1;
	public static short PROBLEM_CREATEFILE = 0;
	public static short CREATEFILE_SUCCESS = 1;

	/**
	 * @return true if there is a writable SD card mounted
	 */
	public static boolean isPresent() {
		// Only the writable mounted state counts; a read-only mount returns false.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}
	
	
	/**
	 * Get Double of Available Size on Sdcard
	 * 
	 * @return double
	 */
	public static double getDoubleOfAvailableSize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// This uses the same parsing as the phone version, but measures the external storage root.
		String capacity = formatSize(availableBlocks * blockSize);
		double capacitySize = 0;
		try {
			if (capacity.contains("MB")) {
				capacitySize = Double.valueOf(capacity.replace("MB", "").trim());
			} else {
				capacitySize = Double.valueOf(capacity.replace("KB", "").trim()) / 1024;
			}
		} catch (Exception e) {
			return 0;
		}
		return capacitySize;
	}

	/**
	 * Create the path in sdcard
	 * 
	 * @param path
	 * @return -1: sdcard unmounted; 0: can't create path; 1: true is created
	 */
	public static short createFolder(String path) {
		short result = CREATEFILE_SUCCESS;
		// The path is taken relative to the external storage root.
		File dir = new File(Environment.getExternalStorageDirectory(), path);
		if (isPresent()) {
			// A folder that already exists also gives 1.
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					result = PROBLEM_CREATEFILE;
				}
			}
		} else {
			// When storage is not mounted, no folder is attempted.
			result = SDCARD_UNMOUNTED;
		}
		return result;
	}

	/**
	 * @param path
	 *            : folder name
	 * @return the path of folder
	 */
	public static String getPath(String path) {
		// This only builds the string; it does not check that the folder exists or that storage is
		// mounted.
		return Environment.getExternalStorageDirectory() + "/" + path;
	}
}
