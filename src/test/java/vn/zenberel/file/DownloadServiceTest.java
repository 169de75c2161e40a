package vn.zenberel.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.VideoView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

import vn.bradadex.application24.R;
import vn.zenberel.english.LessionActivity;
import vn.zenberel.english.ListenActivity;
import vn.zenberel.english.ListenScreenTest;
import vn.zenberel.extra.video.VideoPlayer;
import vn.zenberel.obj.Common;
import vn.zenberel.utils.SharePref;

/** The download service and the video player (jobs D01, D02), reached from the listen screen's menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadServiceTest {

	/** The listen screen of lesson 21, its video downloaded by the service as the system runs it. */
	static ListenActivity downloaded() {
		ListenActivity a = ListenScreenTest.open(21);
		ListenScreenTest.menu(a, R.string.video);
		ListenScreenTest.runService(ListenScreenTest.download(a));
		return a;
	}

	@Test
	public void d01DownloadsTheVideoRemembersItAndOpensThePlayer() throws Exception {
		ListenActivity a = downloaded();
		File file = new File(Sdcard.getPath(Common.VIDEO_FOLDER), "video21.mp4");
		try (InputStream served = new URL(Common.APP_URL + "/video/lesson21.mp4").openStream()) {
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(file.toPath()));
		}
		assertFalse(new File(file.getParent(), "temp_video21.mp4").exists());
		assertEquals(Arrays.asList(21), LessionActivity.arrDownloadId_Video);
		ArrayList<String> saved = new ArrayList<String>();
		new SharePref(a).getArrString(saved, "video_downloaded");
		assertEquals(Arrays.asList("video21.mp4"), saved);
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(10));
		Intent watch = ListenScreenTest.started(a);
		assertEquals(VideoPlayer.class.getName(), watch.getComponent().getClassName());
		assertEquals(file.getPath(), watch.getStringExtra("video_path"));
	}

	@Test
	public void d02VideoPlayerPlaysTheDownloadedVideo() {
		Activity player = ListenScreenTest.show(ListenScreenTest.started(downloaded()));
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(vn.zenberel.extra.R.id.vvwPlayer_VideoPlayer));
		assertEquals(Uri.parse(Sdcard.getPath(Common.VIDEO_FOLDER) + "/video21.mp4").toString(), video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void d03StoppedOrFailedDownloadIsNotKeptAndItsNoticeGoes() {
		ListenActivity a = ListenScreenTest.open(21);
		ListenScreenTest.menu(a, R.string.video);
		Intent intent = ListenScreenTest.download(a);
		IntentServiceController<DownloadService> stopped = Robolectric.buildIntentService(DownloadService.class, intent).create();
		stopped.get().isRunning = false;
		stopped.handleIntent().destroy();
		assertFalse(new File(Sdcard.getPath(Common.VIDEO_FOLDER), "video21.mp4").exists());
		assertTrue(LessionActivity.arrDownloadId_Video.isEmpty());
		intent.putExtra("url", Common.APP_URL + "/video/missing.mp4");
		ListenScreenTest.runService(intent);
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(10));
	}
}
