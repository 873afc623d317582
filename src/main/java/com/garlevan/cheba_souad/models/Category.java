/*
 * A value object for one category row. totalPosts is the number of posts counted when the row was
 * read; it does not change when posts are added later.
 */
package com.garlevan.cheba_souad.models;

public class Category {
    private int id;
    private String title;
    private String description;
    private String image;
    private int totalPosts;

    public Category(int id, String title, String description, String image, int totalPosts) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.image = image;
        this.totalPosts = totalPosts;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public int getTotalPosts() {
        return totalPosts;
    }
}
