/*
 * Sets up the Universal Image Loader singleton with its default configuration and loads images
 * into views, fading each view in once its load finishes. The constructor must run before init so
 * that the loader is configured and options is set.
 */
package vn.zenberel.extra.imgloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import vn.zenberel.extra.R;

public final class InitImageLoader {
	public DisplayImageOptions options;
	public ImageLoader imageLoader = ImageLoader.getInstance();

	public InitImageLoader(Context context) {
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		ImgLoaderInit imgLoaderInit = new ImgLoaderInit();
		// initOption is static, so it is called here through an instance.
		options = imgLoaderInit.initOption();
	}

	/**
	 * Loading is asynchronous; this returns before the image is shown.
	 */
	public final void init(final Activity mActivity, final ImageView imgImage, String imgPath) {
		imageLoader.displayImage(imgPath, imgImage, options, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, android.view.View view, Bitmap loadedImage) {
				// onLoadingComplete runs only after a successful load, so failed or cancelled
				// loads get no fade.
				Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);
				imgImage.setAnimation(animation);
				animation.start();
			}
		});
	}
}
