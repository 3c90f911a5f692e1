/*
 * Runs a task on the view's next animation frame. View.postOnAnimation exists from API level 16,
 * which the annotation records.
 */
package com.example.xx.photo;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class AnimationHelper {

    public static void postOnAnimation(View v, Runnable r) {
        v.postOnAnimation(r);
    }
}
