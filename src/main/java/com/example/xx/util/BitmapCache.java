/*
 * Keeps Volley's decoded images in memory, keyed by the URL string ImageLoader passes in. Entries
 * are evicted least recently used first once their total byte size passes the limit.
 */
package com.example.xx.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * Volley 图片内存缓存：按字节计算大小的 LruCache，每个 ImageLoader 一个。
 */
public class BitmapCache implements ImageCache {
	private LruCache<String, Bitmap> cache;

	public BitmapCache() {
		// 10 × 1024 × 1024 = 10,485,760 bytes.
		int maxSize = 10 * 1024 * 1024;
		cache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counting bytes per bitmap makes maxSize a byte limit, not an entry count.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
