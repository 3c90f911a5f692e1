/*
 * Single-method callback interface that hands one int index to a listener.
 */
package com.example.xx.util;

public interface IntCallback {
    public void onIndexChanged(int index);
}
