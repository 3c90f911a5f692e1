/*
 * Holds one post's id, time, content, image count and image array, set only by the constructor and
 * read back through getters.
 */
package com.example.xx.entity;

public class Post {
    private String id;
    private String time;
    private String content;
    private String imageCount;
    private String[] images;

    /**
     * imageCount is text and never checked against images.length, so the two may disagree.
     */
    public Post(String id, String time, String content, String imageCount, String[] images) {
        this.id = id;
        this.time = time;
        this.content = content;
        this.imageCount = imageCount;
        this.images = images;
    }

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public String[] getImages() {
        return images;
    }

    public String getTime() {
        return time;
    }

    public String getImageCount() {
        return imageCount;
    }
}
