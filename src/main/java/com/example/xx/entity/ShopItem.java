/*
 * Holds the display text and image reference of one shop item (title, subtitle, description, tag
 * and img) as plain settable Strings. It implements Serializable without a serialVersionUID, so
 * the JVM derives one from the class shape, and adding or removing a member can make earlier
 * serialized copies unreadable.
 */
package com.example.xx.entity;

import java.io.Serializable;

public class ShopItem implements Serializable {
    private String description;
    private String title;
    private String subtitle;
    private String tag;
    private String img;

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public String getImg() {
        return img;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
