package com.example.xx.entity;

public class Post {
    private String id;
    private String title;
    private String content;
    private String author;
    private String[] images;

    public Post(String id, String title, String content, String author, String[] images) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.author = author;
        this.images = images;
    }

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the constructor's array itself, so writes to it change this Post.
     */
    public String[] getImages() {
        return images;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }
}
