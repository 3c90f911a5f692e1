/*
 * Holds picker state as static fields, so every picker screen shares one list and one limit
 * without passing them along.
 */
package com.example.xx.photo;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选图流程中打开的页面，以及最多可选的图片数
 */
public class ActivityStack {
    /**
     * ImageFile adds itself here when it is created.
     */
    public static List<Activity> activities = new ArrayList<Activity>();

    public static int num = 4;
}
