/*
 * Looks up resource ids by name through the context saved by init. This lets the picker screens
 * find layouts, views, drawables and strings by their names alone.
 */
package com.example.xx.photo;

import android.content.Context;

/**
 * 按名字查找资源 id，供选图页面使用。init 须先于这些页面调用。
 */
public class AppHelper {
    private static Context context;

    public static void init(Context ctx) {
        // Keeping the application context means the static field never holds an Activity.
        context = ctx.getApplicationContext();
    }

    private static int getId(String name, String type) {
        // getIdentifier returns 0 when no resource has that name and type. getString then fails on
        // that 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(String name) {
        return getId(name, "layout");
    }

    public static int getViewId(String name) {
        return getId(name, "id");
    }

    public static int getDrawableId(String name) {
        return getId(name, "drawable");
    }

    public static String getString(String name) {
        return context.getString(getId(name, "string"));
    }
}
