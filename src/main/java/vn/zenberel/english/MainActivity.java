/*
 * Launch screen that configures Common, creates the app, audio and video folders, opens the
 * cooking or English main screen and finishes itself. A background thread checks the server: if
 * the device is online and Common.URL does not answer, it switches to URL1 or URL2 and configures
 * again. The next screen starts without waiting for that check.
 */
package vn.zenberel.english;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import vn.zenberel.extra.internet.Internet;
import vn.zenberel.file.Sdcard;
import vn.zenberel.obj.Common;

public class MainActivity extends Activity {

	private static final String tag = MainActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Common.config(this);
		
		// Checking url in thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Backups are tried in order, and URL stays unchanged when neither answers.
				if (Internet.isConnectedInternet(MainActivity.this) &&
		    	!Internet.isConnectedToServer(Common.URL)) {
		    		if (Internet.isConnectedToServer(Common.URL1)) {
		    			Common.URL = Common.URL1;
		    		} else if (Internet.isConnectedToServer(Common.URL2)) {
		    			Common.URL = Common.URL2;
		    		}
		    		
		    		// Config again
		    		Common.config(MainActivity.this);
		    	}
			}
		}).start();
		
		// Create Sdcard
		Sdcard.createFolder(Common.APP_FOLDER);
		Sdcard.createFolder(Common.AUDIO_FOLDER);
		Sdcard.createFolder(Common.VIDEO_FOLDER);

		// APP_GROUP is expected to be set by Common.config above.
		if (Common.APP_GROUP==Common.APP_GROUP_COOKING) {
			// Start main Cooking
			Intent intent = new Intent();
			intent.setClass(this, MainNauAnActivity.class);
			startActivity(intent);
		} else {
			// Start main English
			Intent intent = new Intent();
			intent.setClass(this, MainEnglishActivity.class);
			startActivity(intent);
		}
		// Finishing removes this screen from the back stack.
		MainActivity.this.finish();
	}
}
