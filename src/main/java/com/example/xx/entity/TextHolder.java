/*
 * Mutable wrapper around one String, null until setText is called.
 */
package com.example.xx.entity;

public class TextHolder {
    private String text;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
