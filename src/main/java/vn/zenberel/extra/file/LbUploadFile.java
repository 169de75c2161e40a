/*
 * Sends one file per request as multipart/form-data. Both uploadFile variants turn their source
 * into an input stream and hand it to post. post writes the part headers, the bytes and the
 * closing boundary, then reads the reply. post does network I/O on the calling thread, so callers
 * must be off the main thread.
 */
package vn.zenberel.extra.file;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a file to a server script as multipart/form-data (file field "uploadedfile"). The
 * script answers "ok" when it has stored the file.
 */
public class LbUploadFile {

	private static final String tag = LbUploadFile.class.getName();

	private static final String BOUNDARY = "----LbUploadFileBoundary";

	private String mUrl;

	public LbUploadFile(String url) {
		this.mUrl = url;
	}

	/**
	 * Uploads the bitmap as a PNG named fileName.
	 */
	public final boolean uploadFile(Bitmap bitmap, String fileName) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 is ignored. The whole image is held in memory.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		return post(new ByteArrayInputStream(png.toByteArray()), fileName);
	}

	/**
	 * Uploads the local file under the name fileName.
	 */
	public final boolean uploadFile(String localPath, String fileName) {
		try {
			return post(new FileInputStream(localPath), fileName);
		} catch (IOException e) {
			Log.e(tag, e.toString());
			return false;
		}
	}

	private boolean post(InputStream in, String fileName) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream out = conn.getOutputStream();
			// fileName goes into the header unescaped, so it must not contain quotes or line
			// breaks.
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"uploadedfile\"; filename=\""
					+ fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			LbFile.copy(in, out);
			// The closing boundary ends in "--" to mark the last part.
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			StringBuilder reply = new StringBuilder();
			Reader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
			char[] buffer = new char[256];
			for (int count; (count = reader.read(buffer)) > 0;)
				reply.append(buffer, 0, count);
			reader.close();
			return reply.toString().trim().equalsIgnoreCase("ok");
		} catch (IOException e) {
			Log.e(tag, e.toString());
			return false;
		} finally {
			try {
				// The source stream is closed on every path, including the early return for a
				// status other than 200.
				in.close();
			} catch (IOException e) {
			}
			if (conn != null)
				conn.disconnect();
		}
	}

}
