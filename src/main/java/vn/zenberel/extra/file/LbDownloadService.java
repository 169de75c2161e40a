/*
 * Chooses where a file is downloaded and starts the download service for it from an activity.
 * downloadFile does nothing without an internet connection. With a mounted SD card it tries the SD
 * folder first and falls back to the internal folder when the card lacks room; without a card it
 * goes straight to internal. Each target first checks whether the file already exists in either
 * place, then compares free space with a fixed need, and, unless the download service is already
 * running, sends an intent with the name, folder, URL, title and class names.
 */
package vn.zenberel.extra.file;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import vn.zenberel.extra.R;
import vn.zenberel.extra.customview.CustomToast;
import vn.zenberel.extra.internet.Internet;
import vn.zenberel.extra.service.LbService;

public class LbDownloadService {
	private static final String tag = LbDownloadService.class.getName();

	private Activity mActivity;
	private String mFileName;
	
	private String mFolderInternal;
	private String mFolderSdcard;
	
	private String mDownloadClassName;
	private String mUnZipClassName;
	private String mOpenClassName;
	
	private String mUrl;
	/**
	 * This is the required free space, compared with the megabyte figure from
	 * getDoubleOfAvailableSize, and set to 10 by the constructor.
	 */
	private int mFileSize;

	public LbDownloadService(Activity aActivity, String aFileName, String aUrl, String aFolderInternal, String aFolderSdcard, String aClsDownloadName, String aClsUnzipName, String aClsOpenName) {
		this.mActivity = aActivity;
		this.mFileName = aFileName;
		this.mUrl = aUrl;
		this.mFolderInternal = aFolderInternal;
		this.mFileSize = 10;
		this.mFolderSdcard = aFolderSdcard;
		this.mDownloadClassName = aClsDownloadName;
		this.mUnZipClassName = aClsUnzipName;
		this.mOpenClassName = aClsOpenName;
	}

	public final void downloadFile() {
		if (Internet.isConnectedInternet(mActivity)) {
			LbSdcard mLbSdcard = new LbSdcard();
			if (mLbSdcard.isPresent()) {
				// A false return means only that the SD card lacked space. Every other path
				// returns true, so an existing file or an exception never triggers the internal
				// fallback.
				if (!downloadDatabaseToSdcard()) {
					downloadDatabaseToInternal();
				}
			} else {
				downloadDatabaseToInternal();
			}
		}
	}
	private boolean downloadDatabaseToSdcard() {
		try {
			if (!checkDownloadedDatabase()) {
				LbSdcard mLbSdcard = new LbSdcard();
				// Example: 7.5 MB free is below 10, so the SD download is skipped.
				if (mLbSdcard.getDoubleOfAvailableSize() < mFileSize) {

					LbPhone mLbPhone = new LbPhone(mActivity);
					String internalFilePath = mLbPhone.getFilesPath() + "/" + mFolderInternal + "/" + mFileName;
					// The SD warning is shown only when the file is not already under the app's
					// files directory; either way, false sends the caller to internal storage.
					if (!mLbPhone.isExistingFile(internalFilePath)) {
						CustomToast.showRandom(mActivity, R.string.dontenoughcapacity_external);
					}

					return false;
				} else {
					LbService mLbService = new LbService(mActivity);

					// While LbDownloadFileService runs, a second start is refused with a toast,
					// even though the class started is mDownloadClassName.
					if (!mLbService.isRunning(LbDownloadFileService.class.getName())) {
						Intent data = new Intent();
						data.putExtra("fileName", mFileName);
						data.putExtra("folderpath", mFolderSdcard);
						data.putExtra("url", mUrl);
						data.putExtra("title", mActivity.getString(R.string.downloading) + " " + mFileName);
						// These extras let the download service open this activity from its
						// notification and start the named unzip class.
						data.putExtra("class_name", mOpenClassName);
						data.putExtra("unzip_class_name", mUnZipClassName);
						data.setClass(mActivity, Class.forName(mDownloadClassName));
						mActivity.startService(data);
					} else {
						CustomToast.showRandom(mActivity, R.string.downloading_warning);
					}
				}
			}
			return true;
		} catch (Exception e) {
			Log.e(tag, e.toString());
		}
		// This is reached after a logged exception; returning true keeps downloadFile from also
		// trying internal storage.
		return true;
	}
	private boolean downloadDatabaseToInternal() {
		try {
			if (!checkDownloadedDatabase()) {

				LbPhone mLbPhone = new LbPhone(mActivity);
				// getDoubleOfAvailableSize is static and is reached here through an instance.
				if (mLbPhone.getDoubleOfAvailableSize() < mFileSize) {
					CustomToast.showRandom(mActivity, R.string.dontenoughcapacity_internal);

					// downloadFile ignores this result, so a lack of internal room ends with the
					// toast only.
					return false;
				} else {
					LbService mLbService = new LbService(mActivity);

					if (!mLbService.isRunning(LbDownloadFileService.class.getName())) {
						Intent data = new Intent();
						data.putExtra("fileName", mFileName);
						data.putExtra("folderpath", mFolderInternal);
						data.putExtra("url", mUrl);
						data.putExtra("title", mActivity.getString(R.string.downloading) + " " + mFileName);
						data.putExtra("class_name", mOpenClassName);
						data.putExtra("unzip_class_name", mUnZipClassName);
						data.setClass(mActivity, Class.forName(mDownloadClassName));
						mActivity.startService(data);
					} else {
						CustomToast.showRandom(mActivity, R.string.downloading_warning);
					}
				}
			}

			return true;
		} catch (Exception e) {
			Log.e(tag, e.toString());
		}
		return true;
	}

	/**
	 * Returns true when the file exists on a mounted SD card under mFolderSdcard, or else at
	 * mFolderInternal joined with the name as given.
	 */
	private boolean checkDownloadedDatabase() {
		LbSdcard mLbSdcard = new LbSdcard();

		if (mLbSdcard.isPresent() && mLbSdcard.isExistingFile(mFolderSdcard + "/" + mFileName)) {
			return true;
		} else {
			LbPhone mLbPhone = new LbPhone(mActivity);
			String internalFilePath = mFolderInternal + "/" + mFileName;
			return mLbPhone.isExistingFile(internalFilePath);
		}
	}
}
