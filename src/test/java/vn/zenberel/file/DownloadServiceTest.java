/*
 * Tests the file services: the lesson video download and its player, the unzip services, the three
 * download services and the cut service. Each service is built with Robolectric's
 * IntentServiceController and run with handleIntent(), which runs it on the test thread. To stop
 * or cut a transfer midway, a local HttpServer calls the running service's onDestroy, or throws,
 * after the first 64 KB. For the cut service, a watcher thread does the same once the temp file
 * has data. The helpers folder, service and serve, and the DOWNLOADERS list, are shared by the
 * tests.
 */
package vn.zenberel.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

import vn.bradadex.application24.R;
import vn.zenberel.english.LessionActivity;
import vn.zenberel.english.ListenActivity;
import vn.zenberel.english.ListenScreenTest;
import vn.zenberel.extra.file.LbCutFileService;
import vn.zenberel.extra.file.LbDownloadFileService;
import vn.zenberel.extra.file.LbDownloadFileService1;
import vn.zenberel.extra.file.LbDownloadService1;
import vn.zenberel.extra.file.LbUnZipFileService;
import vn.zenberel.extra.file.LbUnZipFileService1;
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
		// The download intent built by the listen screen runs as the system would run it, so its
		// file, saved list and notification can be checked afterwards.
		ListenScreenTest.runService(ListenScreenTest.download(a));
		return a;
	}

	@Test
	public void d01DownloadsTheVideoRemembersItAndOpensThePlayer() throws Exception {
		ListenActivity a = downloaded();
		File file = new File(Sdcard.getPath(Common.VIDEO_FOLDER), "video21.mp4");
		// The server names the file lesson21.mp4, but it is saved as video21.mp4; the bytes must
		// match exactly.
		try (InputStream served = new URL(Common.APP_URL + "/video/lesson21.mp4").openStream()) {
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(file.toPath()));
		}
		// The download is written to a temp_ file, which must be gone once the video is complete.
		assertFalse(new File(file.getParent(), "temp_video21.mp4").exists());
		// The static download list holds lesson 21 only after the video finished.
		assertEquals(Arrays.asList(21), LessionActivity.arrDownloadId_Video);
		ArrayList<String> saved = new ArrayList<String>();
		// The finished file name is also saved in shared preferences under "video_downloaded", so
		// it is remembered across runs.
		new SharePref(a).getArrString(saved, "video_downloaded");
		assertEquals(Arrays.asList("video21.mp4"), saved);
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 10 is the notification id these tests check; it must be gone once the download ends.
		assertNull(shadowOf(nm).getNotification(10));
		Intent watch = ListenScreenTest.started(a);
		assertEquals(VideoPlayer.class.getName(), watch.getComponent().getClassName());
		// The player gets the full path of the saved file in the "video_path" extra.
		assertEquals(file.getPath(), watch.getStringExtra("video_path"));
	}

	@Test
	public void d02VideoPlayerPlaysTheDownloadedVideo() {
		Activity player = ListenScreenTest.show(ListenScreenTest.started(downloaded()));
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(vn.zenberel.extra.R.id.vvwPlayer_VideoPlayer));
		assertEquals(Uri.parse(Sdcard.getPath(Common.VIDEO_FOLDER) + "/video21.mp4").toString(), video.getVideoURIString());
		// START shows that the player began playback as soon as it opened, with no user action.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void d03UnzipsFilesInFoldersTheZipHasNoEntriesFor() throws Exception {
		for (Class<?> type : new Class<?>[] { LbUnZipFileService.class, LbUnZipFileService1.class }) {
			File dir = folder(type.getSimpleName());
			// Each entry's content is its own name, so reading a file back shows which entry went
			// where.
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "lesson.zip")))) {
				// "audio/a.mp3" has no "audio/" directory entry, so the service must create the
				// folder itself.
				for (String name : new String[] { "audio/a.mp3", "b.txt" }) {
					zip.putNextEntry(new ZipEntry(name));
					zip.write(name.getBytes());
				}
			}
			// The unzip services take no url, so null is passed.
			service(type, dir, "lesson.zip", null).handleIntent();
			assertEquals("audio/a.mp3", new String(Files.readAllBytes(new File(dir, "audio/a.mp3").toPath())));
			assertEquals("b.txt", new String(Files.readAllBytes(new File(dir, "b.txt").toPath())));
		}
	}

	@Test
	public void d04DownloadStoppedMidwayKeepsTheOldFile() throws Exception {
		for (Class<?> type : DOWNLOADERS) {
			File dir = folder(type.getSimpleName());
			// An existing file with "old" content must survive a download that is stopped before
			// it ends.
			Files.write(new File(dir, "data.bin").toPath(), "old".getBytes());
			// A one-slot array lets the server's lambda reach the service, which is created only
			// after the server.
			IntentService[] running = new IntentService[1];
			// 1 << 20 is 1048576 bytes, sent as the Content-Length. On the second request the
			// server calls onDestroy after 64 KB, as the system does when the service is stopped.
			HttpServer server = serve(1 << 20, () -> running[0].onDestroy());
			try {
				IntentServiceController<? extends IntentService> download = service(type, dir, "data.bin",
						"http://127.0.0.1:" + server.getAddress().getPort() + "/data.bin");
				running[0] = download.get();
				// handleIntent blocks the test thread, while onDestroy is called from the server's
				// own thread.
				download.handleIntent();
			} finally {
				server.stop(0);
			}
			assertEquals("old", new String(Files.readAllBytes(new File(dir, "data.bin").toPath())));
			// The partial temp file must be removed, not left beside the old file.
			assertFalse(new File(dir, "temp_data.bin").exists());
		}
	}

	@Test
	public void d05DownloadCutOffIsLoggedAndLeavesNoTempFileNorNotification() throws Exception {
		for (Class<?> type : DOWNLOADERS) {
			File dir = folder(type.getSimpleName());
			// Length 0 makes the body chunked. The exception escapes the handler after 64 KB, so
			// the body is cut off without its end.
			HttpServer server = serve(0, () -> {
				throw new IllegalStateException("connection lost");
			});
			try {
				service(type, dir, "data.bin", "http://127.0.0.1:" + server.getAddress().getPort() + "/data.bin")
						.handleIntent();
			} finally {
				server.stop(0);
			}
			assertFalse(new File(dir, "temp_data.bin").exists());
			assertFalse(new File(dir, "data.bin").exists());
			// Each service must log the failure under its own class name as the tag.
			assertFalse(ShadowLog.getLogsForTag(type.getName()).isEmpty());
		}
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(10));
	}

	@Test
	public void d06CutStoppedMidwayKeepsTheSourceFile() throws Exception {
		// 256 << 20 is 268435456 bytes. setLength makes it quickly, and it is large enough for the
		// copy to still be running when stopped.
		File from = folder("from"), to = folder("to"), source = new File(from, "big.bin"), temp = new File(to, "temp_big.bin");
		try (RandomAccessFile f = new RandomAccessFile(source, "rw")) {
			f.setLength(256 << 20);
		}
		Intent i = new Intent().putExtra("from_folder", from.getPath()).putExtra("to_folder", to.getPath())
				.putStringArrayListExtra("array_file_name", new ArrayList<String>(Arrays.asList("big.bin")))
				.putExtra("class_name", ListenActivity.class.getName());
		IntentServiceController<LbCutFileService> cut = Robolectric.buildIntentService(LbCutFileService.class, i).create();
		Thread stop = new Thread(() -> {
			// Waits up to 10000 ms for the temp file to get its first bytes; onDestroy is called
			// even if that never happens.
			for (long end = System.currentTimeMillis() + 10000; temp.length() == 0 && System.currentTimeMillis() < end;)
				Thread.onSpinWait();
			cut.get().onDestroy();
		});
		stop.start();
		// The copy runs here on the test thread while the watcher thread stops it.
		cut.handleIntent();
		stop.join();
		// The source keeps its full length, so a stopped cut does not delete or shorten it.
		assertEquals(256 << 20, source.length());
		assertFalse(new File(to, "big.bin").exists());
		assertFalse(temp.exists());
	}

	/**
	 * The three download services read the same extras, so each test runs them all in turn.
	 */
	private static final Class<?>[] DOWNLOADERS = { LbDownloadFileService.class, LbDownloadFileService1.class,
			LbDownloadService1.class };

	/** A new folder in the app's files. */
	private static File folder(String name) {
		// mkdirs does nothing if the folder exists. Tests pass the class name, so each service
		// type works in its own folder.
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		dir.mkdirs();
		return dir;
	}

	/** The service created with these extras; handleIntent() runs it as the system does. */
	private static IntentServiceController<? extends IntentService> service(Class<?> type, File dir, String fileName,
			String url) {
		// These are the extra names the services read; class_name names the screen as
		// ListenActivity.
		Intent i = new Intent().putExtra("fileName", fileName).putExtra("folderpath", dir.getPath()).putExtra("url", url)
				.putExtra("class_name", ListenActivity.class.getName());
		// asSubclass throws if the class is not an IntentService. create() runs onCreate only, and
		// the work starts only at handleIntent().
		return Robolectric.buildIntentService(type.asSubclass(IntentService.class), i).create();
	}

	/**
	 * Serves 1 MB at /data.bin, with the given Content-Length (0: chunked): 64 KB, then runs the
	 * step on the second request (the services connect twice), then the rest.
	 */
	private static HttpServer serve(long length, Runnable step) throws IOException {
		// Port 0 lets the system pick a free port, which tests read back from getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		AtomicInteger requests = new AtomicInteger();
		server.createContext("/data.bin", x -> {
			// The counter is per server, so only the second request runs the step.
			boolean second = requests.incrementAndGet() == 2;
			// With the JDK server, 0 means a chunked body; any positive length is sent as the
			// Content-Length.
			x.sendResponseHeaders(200, length);
			OutputStream out = x.getResponseBody();
			try {
				// 64 << 10 is 65536 bytes; the write below sends the other 983040, for 1 MB in
				// all.
				out.write(new byte[64 << 10]);
				out.flush();
				if (second)
					step.run();
				out.write(new byte[(1 << 20) - (64 << 10)]);
				out.close();
			} catch (IOException e) {
				// the service stopped reading
			}
		});
		// Each exchange gets its own daemon thread, so a handler stuck on a stopped client never
		// holds up the server or the JVM's exit.
		server.setExecutor(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			t.start();
		});
		server.start();
		return server;
	}

	@Test
	public void d07StoppedOrFailedDownloadIsNotKeptAndItsNoticeGoes() {
		ListenActivity a = ListenScreenTest.open(21);
		ListenScreenTest.menu(a, R.string.video);
		Intent intent = ListenScreenTest.download(a);
		IntentServiceController<DownloadService> stopped = Robolectric.buildIntentService(DownloadService.class, intent).create();
		// With isRunning false before the work starts, the service acts as if it had been stopped,
		// and nothing may be kept.
		stopped.get().isRunning = false;
		stopped.handleIntent().destroy();
		assertFalse(new File(Sdcard.getPath(Common.VIDEO_FOLDER), "video21.mp4").exists());
		assertTrue(LessionActivity.arrDownloadId_Video.isEmpty());
		// The same intent is reused with a url for which the server has no file, so that run
		// fails.
		intent.putExtra("url", Common.APP_URL + "/video/missing.mp4");
		ListenScreenTest.runService(intent);
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(10));
	}
}
