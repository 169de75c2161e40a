/*
 * Activity that plays the video named by the "video_path" extra with standard media controls,
 * starting playback as soon as the layout is set.
 */
package vn.zenberel.extra.video;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import vn.zenberel.extra.R;

public class VideoPlayer extends Activity {
	String video_path = "";
	VideoView vvwPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplayer_activity);
		video_path = this.getIntent().getStringExtra("video_path");

		vvwPlayer = (VideoView) findViewById(R.id.vvwPlayer_VideoPlayer);
		vvwPlayer.setVideoURI(Uri.parse(video_path));
		vvwPlayer.setMediaController(new MediaController(this));
		vvwPlayer.requestFocus();
		// start() may come before the video is prepared; VideoView begins playing once preparation
		// finishes.
		vvwPlayer.start();
	}
}
