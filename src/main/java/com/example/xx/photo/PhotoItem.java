/*
 * Holds one picture: either a file found by PhotoManager, or a Bitmap set directly through
 * setBitmap. getBitmap decodes the file lazily, and setBitmap can supply the image up front.
 */
package com.example.xx.photo;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * 一张图片：相册中的文件路径和缩略图路径，或拍照得到的 Bitmap
 */
public class PhotoItem {
    public String imagePath;
    // 缩略图路径，可为 null
    public String thumbnailPath;
    /**
     * When this is already set, getBitmap returns it and never reads imagePath.
     */
    private Bitmap bitmap;

    /**
     * Decodes imagePath the first time when no bitmap was set; null if that fails.
     */
    public Bitmap getBitmap() {
        // The decode runs only once after it succeeds. A failure leaves bitmap null, so the next
        // call tries again.
        if (bitmap == null && imagePath != null) {
            try {
                bitmap = ScaledBitmapLoader.loadScaledBitmap(imagePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
