/*
 * Builds display options: a stub image while loading, a fallback image for empty URIs, and caching
 * in memory and on disc.
 */
package vn.zenberel.extra.imgloader;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import vn.zenberel.extra.R;

public final class ImgLoaderInit {
	public static DisplayImageOptions initOption() {
		return new DisplayImageOptions.Builder().showStubImage(R.drawable.imgloader_load)
				.showImageForEmptyUri(R.drawable.imgloader_noimg).cacheInMemory().cacheOnDisc().build();
	}
}
