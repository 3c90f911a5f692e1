/*
 * Stores and reads single values in one private preferences file, choosing the typed putter or
 * getter from the runtime type of the value or default. Writes go through EditorCompat, which
 * looks up apply once by reflection and uses commit when apply is absent or fails.
 */
package com.example.xx.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Method;

public class SharedPrefsHelper {
    /**
     * 保存数据到SharedPreferences，目前只支持基本类型的保存
     *
     * @param context (上下文)
     * @param key     (键)
     * @param value   (值)
     */
    public static void putPref(Context context, String key,
                               Object value) {
        // Both methods name the same file, so a value written here is read back by getPref.
        SharedPreferences pref = context.getSharedPreferences("share_data_xinghui",
                Context.MODE_PRIVATE);
        // 创建新的偏好设置编辑器，以支持编辑偏好设置
        SharedPreferences.Editor edit = pref.edit();
        // 保存数据至SharedPreferences
        if (value instanceof String) {
            edit.putString(key, (String) value);
        } else if (value instanceof Integer) {
            edit.putInt(key, ((Integer) value).intValue());
        } else if (value instanceof Boolean) {
            edit.putBoolean(key, ((Boolean) value).booleanValue());
        } else if (value instanceof Float) {
            edit.putFloat(key, ((Float) value).floatValue());
        } else if (value instanceof Long) {
            edit.putLong(key, ((Long) value).longValue());
        } else {
            // Other types are saved as their toString text, so they must be read back with a
            // String default. A null value passes no instanceof test and fails here.
            edit.putString(key, value.toString());
        }
        // 提交保存修改结果
        EditorCompat.applyOrCommit(edit);
    }

    /**
     * 从SharedPreferences中获取数据，目前只支持基本类型的获取
     *
     */
    public static Object getPref(Context context, String key,
                                 Object defValue) {
        SharedPreferences pref = context.getSharedPreferences("share_data_xinghui",
                Context.MODE_PRIVATE);
        // Stays null when the default is null or of an unlisted type.
        Object value = null;
        // 根据不同默认值类型，获取相应类型数据
        if (defValue instanceof String) {
            // Reading a key with a default of a different type than the stored one makes the
            // platform getter throw ClassCastException.
            value = pref.getString(key, (String) defValue);
        } else if (defValue instanceof Integer) {
            value = Integer.valueOf(pref.getInt(key,
                    ((Integer) defValue).intValue()));
        } else if (defValue instanceof Boolean) {
            value = Boolean.valueOf(pref.getBoolean(key,
                    ((Boolean) defValue).booleanValue()));
        } else if (defValue instanceof Float) {
            value = Float.valueOf(pref.getFloat(key,
                    ((Float) defValue).floatValue()));
        } else if (defValue instanceof Long) {
            value = Long.valueOf(pref.getLong(key,
                    ((Long) defValue).longValue()));
        }
        return value;
    }

    private static class EditorCompat {
        /**
         * Looked up once when the class loads, and null when Editor has no apply method.
         */
        private static final Method applyMethod = findApplyMethod();

        // Uses apply() when available, otherwise falls back to commit()
        public static void applyOrCommit(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    // apply writes asynchronously. An invoke failure drops to the commit below,
                    // which writes synchronously.
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (Exception e) { }
            editor.commit();
        }

        private static Method findApplyMethod() {
            Method applyMethod = null;
            try {
                Class cls = SharedPreferences.Editor.class;
                applyMethod = cls.getMethod("apply");
            } catch (NoSuchMethodException e) { }
            return applyMethod;
        }
    }
}
