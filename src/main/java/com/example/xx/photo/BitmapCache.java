/*
 * Loads each cover off the main thread and hands it back on the main thread. load answers at once
 * from the LRU cache when it can. Otherwise a pool task decodes the thumbnail, or the full image
 * if that gives nothing, caches any result and posts the callback to the main looper.
 */
package com.example.xx.photo;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 选图列表的图片加载：在后台线程解码（先缩略图，没有或失败时用原图），按原图路径缓存，
 * 在主线程回调，params[0] 为原图路径。
 */
public class BitmapCache {

    public interface BitmapLoadCallback {
        public void onBitmapLoaded(ImageView iv, Bitmap bmp, Object... params);
    }

    /**
     * Static, so every BitmapCache instance shares these two worker threads, while each instance
     * keeps its own cache.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Posting through a main-looper handler lets the callback touch the ImageView.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The limit counts bytes because sizeOf returns each bitmap's byte size. For example, a
     * 100x100 ARGB_8888 bitmap counts 400 × 100 = 40,000 bytes against 16 MiB.
     */
    private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    };

    public void load(final ImageView iv, final String thumbPath, final String path, final BitmapLoadCallback callback) {
        // Keyed by the full image path even when the thumbnail was decoded, so callers look up by
        // the path they always have.
        Bitmap cached = cache.get(path);
        if (cached != null) {
            // On a hit the callback runs right away on the caller's thread, before load returns.
            callback.onBitmapLoaded(iv, cached, path);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = decode(thumbPath);
                if (bmp == null) {
                    bmp = decode(path);
                }
                // A failed decode is not cached, so the next load tries again.
                if (bmp != null) {
                    cache.put(path, bmp);
                }
                final Bitmap result = bmp;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Also called with a null bitmap, which callers must handle.
                        callback.onBitmapLoaded(iv, result, path);
                    }
                });
            }
        });
    }

    /**
     * Returns null for a null path or for any decoding exception, so a missing thumbnail just
     * moves on to the full image.
     */
    private static Bitmap decode(String file) {
        if (file == null) {
            return null;
        }
        try {
            return ScaledBitmapLoader.loadScaledBitmap(file);
        } catch (Exception e) {
            return null;
        }
    }
}
