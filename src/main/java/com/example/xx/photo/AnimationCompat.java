/*
 * Runs a runnable on the view's next animation frame, or after a 16 ms delay before API 16.
 */
package com.example.xx.photo;

import android.os.Build;
import android.view.View;

public class AnimationCompat {

    public static void postOnAnimation(final View v, final Runnable r) {
        if (Build.VERSION.SDK_INT >= 16) {
            AnimationHelper.postOnAnimation(v, r);
        } else {
            v.postDelayed(r, 16);
        }
    }
}
