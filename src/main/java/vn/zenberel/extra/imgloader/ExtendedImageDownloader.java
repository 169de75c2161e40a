package vn.zenberel.extra.imgloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public final class ExtendedImageDownloader extends BaseImageDownloader {
	private Context context;

	public ExtendedImageDownloader(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected final InputStream getStreamFromOtherSource(String uri, Object extra) throws IOException {
		URI imageUri = URI.create(uri);
		String scheme = imageUri.getScheme();

		InputStream imageStream;

		if ("assets".equals(scheme)) {

			// skip the "assets://" prefix
			String filePath = imageUri.toString().substring(9);
			imageStream = context.getAssets().open(filePath);

		} else if ("drawable".equals(scheme)) {

			// skip the "drawable://" prefix
			String drawableIdString = imageUri.toString().substring(11);
			int drawableId = Integer.parseInt(drawableIdString);
			BitmapDrawable bitmapDrawable = (BitmapDrawable) context.getResources().getDrawable(drawableId);

			Bitmap bitmap = bitmapDrawable.getBitmap();

			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument 0 has no effect; the whole encoded image is
			// held in memory.
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
			imageStream = new ByteArrayInputStream(outputStream.toByteArray());

		} else {
			imageStream = super.getStreamFromOtherSource(uri, extra);
		}
		return imageStream;
	}
}
