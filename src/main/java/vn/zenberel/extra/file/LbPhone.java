/*
 * Gives the app's private files folder and the free space on the phone's data partition, in
 * megabytes, so the download code can check for room.
 */
package vn.zenberel.extra.file;

import android.app.Activity;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public final class LbPhone extends LbFile {
	private Activity mActivity;

	public LbPhone(Activity aActivity) {
		this.mActivity = aActivity;
	}

	/**
	 * Get path folder application file on Phone
	 * 
	 * @return String
	 */
	public final String getFilesPath() {
		// Wraps the already absolute files-dir path in a File and reads it back, giving the same
		// path.
		return (new File(mActivity.getFilesDir().getAbsolutePath())).getAbsolutePath();
	}

	/**
	 * Get Double of Available Size on Phone
	 * 
	 * @return double
	 */
	public static double getDoubleOfAvailableSize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Free bytes are free blocks times block size, for example 1,000 × 4,096 = 4,096,000;
		// formatSize's text is then parsed back into a number.
		String capacity = formatSize(availableBlocks * blockSize);
		double capacitySize = 0;
		try {
			if (capacity.contains("MB")) {
				capacitySize = Double.valueOf(capacity.replace("MB", "").trim());
			} else {
				// A KB figure is divided by 1024 to give megabytes; text that parses as neither
				// yields 0.
				capacitySize = Double.valueOf(capacity.replace("KB", "").trim()) / 1024;
			}
		} catch (Exception e) {
			return 0;
		}
		return capacitySize;
	}

}
