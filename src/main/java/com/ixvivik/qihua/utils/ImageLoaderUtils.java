package com.ixvivik.qihua.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows a picture from a URL through the app's image loader, with a picture resource while it
 * loads and in place of an empty or failed URL.
 */
public class ImageLoaderUtils {

	private static ImageLoaderUtils instance;

	private ImageLoaderUtils() {
	}

	/**
	 * The loader is the one QIhuaAPP configured, so the context is not needed.
	 */
	public static synchronized ImageLoaderUtils getinstance(Context context) {
		if (instance == null) {
			instance = new ImageLoaderUtils();
		}
		return instance;
	}

	public void getImage(ImageView imageView, String url, int defaultRes) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
