/*
 * Decodes an image file into a bitmap that is downsampled by a power of two so that neither side
 * exceeds 1000 px. The file is read twice: first for its bounds only, then for its pixels. The
 * class also holds a shared static counter and a list of pending photo items.
 */
package com.example.xx.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * scaled bitmap loader
 */
public class ScaledBitmapLoader {

    public static int max = 0;

    public static Bitmap loadScaledBitmap(String path) throws IOException {

        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(path)));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(bis, null, options);
        bis.close();

        // smallest power-of-two downscale that keeps both sides at or below 1000 px
        int scale = 0;
        // Example: a 3000x2000 image stops at scale 2 (750x500), giving inSampleSize 4.
        while (options.outWidth >> scale > 1000
                || options.outHeight >> scale > 1000) {
            scale++;
        }
        // The first stream was closed after the bounds pass, so a new one is opened for the full
        // decode.
        bis = new BufferedInputStream(new FileInputStream(new File(path)));
        options.inSampleSize = (int) Math.pow(2, scale);
        options.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeStream(bis, null, options);

        return bmp;
    }

    public static ArrayList<PhotoItem> pendingItems = new ArrayList<>();
}
