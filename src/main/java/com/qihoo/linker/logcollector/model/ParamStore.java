/*
 * Stores key-value pairs in two parallel lists, keeping insertion order and duplicate keys, and
 * skips any pair whose key or value is null or empty.
 */
package com.qihoo.linker.logcollector.model;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 提供用户设置Key-Value键值对
 */
public class ParamStore {

    /**
     * Index i here pairs with index i in values.
     */
    private ArrayList<String> keys = new ArrayList<String>();
    private ArrayList<String> values = new ArrayList<String>();

    public ParamStore() {

    }

    public void add(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            keys.add(key);
            values.add(value);
        }
    }

    /**
     * Returns the stored list itself, so changing it can misalign keys and values.
     */
    public ArrayList<String> getKeys() {
        return keys;
    }

    public ArrayList<String> getValues() {
        return values;
    }
}
