/*
 * Pairs a shared Volley request queue with a new image loader and a listener bound to one
 * ImageView. All helpers share the one queue, but each gets its own memory cache.
 */
package com.example.xx.util;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.Volley;

/**
 * 为一个 ImageView 准备 Volley 的 ImageLoader 和监听器，调用者用 getImageLoader().get(url, listener) 加载。
 * The view keeps its own image while loading and on error.
 */
public class ImageLoaderHelper {
	/**
	 * Created once and shared by every helper in the process.
	 */
	private static RequestQueue sRequestQueue;
	private ImageLoader imageLoader;
	private ImageListener imageListener;

	public ImageLoaderHelper(Context context, ImageView imageView) {
		// Each helper gets a new BitmapCache, so images cached by one helper are not reused by
		// another.
		imageLoader = new ImageLoader(getRequestQueue(context), new BitmapCache());
		// Passing 0 for both resource ids means no default or error image is set.
		imageListener = ImageLoader.getImageListener(imageView, 0, 0);
	}

	private static synchronized RequestQueue getRequestQueue(Context context) {
		if (sRequestQueue == null) {
			// The application context keeps the long-lived queue from holding an Activity.
			sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return sRequestQueue;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public ImageListener getImageListener() {
		return imageListener;
	}
}
