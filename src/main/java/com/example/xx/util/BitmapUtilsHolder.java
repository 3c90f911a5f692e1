/*
 * Keeps one shared BitmapUtils image loader, built by init with a disk cache folder on external
 * storage; getBitmapUtils returns null until init has run, and each later init replaces the
 * instance.
 */
package com.example.xx.util;

import android.content.Context;
import android.os.Environment;

import com.lidroid.xutils.BitmapUtils;

import java.io.File;

public class BitmapUtilsHolder {
	private static BitmapUtils bitmapUtils;
	
	public static void init(Context context, int imageResource) {
		File fileCache = new File(Environment.getExternalStorageDirectory(), "yjgjimage");
		String path = fileCache.getAbsolutePath();
		bitmapUtils = new BitmapUtils(context, path, 0.5f);
		bitmapUtils.configDefaultLoadingImage(imageResource);
		bitmapUtils.configDefaultLoadFailedImage(imageResource);
		// 24 * 3600 * 1000 = 86,400,000 ms, one day; the L suffix keeps the product in long
		// arithmetic.
		bitmapUtils.configDefaultCacheExpiry(24L * 3600 * 1000);
		bitmapUtils.configDefaultConnectTimeout(5 * 1000);
		bitmapUtils.configDefaultReadTimeout(10 * 1000);
	}
	
	public static BitmapUtils getBitmapUtils() {
		return bitmapUtils;
	}
}
