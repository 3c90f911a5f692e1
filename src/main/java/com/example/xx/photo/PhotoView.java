/*
 * An ImageView subclass that adds nothing yet beyond its own type.
 */
package com.example.xx.photo;

import android.content.Context;
import android.widget.ImageView;

/**
 * 预览页中的一张图片
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }
}
