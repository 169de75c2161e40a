/*
 * Shows the bundled user guide page with a back button and a video button. onCreate wires both
 * buttons to this activity's onClick, which tells them apart by view id: back finishes the screen,
 * and video opens VideoPlayer on the guide video's URL. The WebView's client hides the progress
 * bar once the page has finished loading.
 */
package vn.zenberel.english;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import vn.bradadex.application24.R;
import vn.zenberel.extra.video.VideoPlayer;
import vn.zenberel.obj.Common;

/**
 * User guide: the guide page from the assets in a WebView (the progress bar shows until it is
 * loaded), a back button and a button that plays the guide video from the lesson server.
 */
public class UserGuideActivity extends Activity implements OnClickListener {
	private View progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userguide);
		findViewById(R.id.btnBack_UserGuide).setOnClickListener(this);
		findViewById(R.id.btnVideo_UserGuide).setOnClickListener(this);
		progressBar = findViewById(R.id.progressBar_UserGuide);
		WebView wvwContent = (WebView) findViewById(R.id.wvwContent_UserGuide);
		// The client must be set before loadUrl so that the finish callback arrives for this first
		// load. With it set, links in the page also load inside this WebView.
		wvwContent.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}
		});
		wvwContent.loadUrl("file:///android_asset/userguide.html");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack_UserGuide:
			finish();
			break;
		case R.id.btnVideo_UserGuide:
			Intent intent = new Intent(this, VideoPlayer.class);
			intent.putExtra("video_path", Common.APP_URL + "/video/userguide.mp4");
			startActivity(intent);
			break;
		}
	}
}
