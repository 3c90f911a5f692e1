// Stand-in for xUtils' BitmapUtils: shows the image at a URL in a view through Universal Image Loader.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;

public class BitmapUtils {
	private final Context context;
	private int loadingImage, failedImage;
	private int connectTimeout = 5000, readTimeout = 20000;

	// UIL keeps its own disk and memory caches, so the cache path and size are not used.
	public BitmapUtils(Context context, String diskCachePath, float memCachePercent) {
		this.context = context.getApplicationContext();
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		failedImage = resId;
		return this;
	}

	// UIL's disk cache keeps images without expiry.
	public BitmapUtils configDefaultCacheExpiry(long expiryMs) {
		return this;
	}

	public BitmapUtils configDefaultConnectTimeout(int ms) {
		connectTimeout = ms;
		return this;
	}

	public BitmapUtils configDefaultReadTimeout(int ms) {
		readTimeout = ms;
		return this;
	}

	// An ImageView gets the image as its content, any other view as its background.
	public <T extends View> void display(T container, String uri) {
		ImageLoader loader = ImageLoader.getInstance();
		// Timeouts are used only when UIL is first set up here, unlike xUtils' BitmapUtils, whose
		// timeout settings apply to its later downloads.
		if (!loader.isInited()) {
			loader.init(new ImageLoaderConfiguration.Builder(context)
					.imageDownloader(new BaseImageDownloader(context, connectTimeout, readTimeout)).build());
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(loadingImage)
				.showImageForEmptyUri(failedImage).showImageOnFail(failedImage)
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageAware target = container instanceof ImageView ? new ImageViewAware((ImageView) container)
				: new ViewAware(container) {
					@Override
					protected void setImageDrawableInto(Drawable drawable, View view) {
						view.setBackgroundDrawable(drawable);
					}

					@Override
					protected void setImageBitmapInto(Bitmap bitmap, View view) {
						view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
					}
				};
		loader.displayImage(uri, target, options);
	}
}
