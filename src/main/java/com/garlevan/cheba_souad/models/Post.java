/*
 * Holds one post row as read by CategoryRepository, with favourite and bookmark stored as 0 or 1.
 * Only those two have setters, because the repository's toggle methods write the database without
 * updating the object. Screens that keep a Post flip it themselves, so later toggles and labels
 * see the new state. searchText is the title and content joined with a space.
 */
package com.garlevan.cheba_souad.models;

public class Post {
    private int id;
    private int categoryId;
    private String title;
    private String content;
    private int htmlFlag;
    private String image;
    private String videoId;
    /**
     * CategoryRepository.toggleFavorite reads this value to decide what to store, so it must match
     * the database before a toggle.
     */
    private int favorite;
    private int bookmark;
    private int hasNote;
    private String searchText;

    public Post(int id, int categoryId, String title, String content, int htmlFlag, String image, String videoId,
                int favorite, int bookmark, int hasNote, String searchText) {
        this.id = id;
        this.categoryId = categoryId;
        this.title = title;
        this.content = content;
        this.htmlFlag = htmlFlag;
        this.image = image;
        this.videoId = videoId;
        this.favorite = favorite;
        this.bookmark = bookmark;
        this.hasNote = hasNote;
        this.searchText = searchText;
    }

    public int getId() {
        return id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getHtmlFlag() {
        return htmlFlag;
    }

    public String getImage() {
        return image;
    }

    public String getVideoId() {
        return videoId;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public int getBookmark() {
        return bookmark;
    }

    public void setBookmark(int bookmark) {
        this.bookmark = bookmark;
    }

    public int getHasNote() {
        return hasNote;
    }

    public String getSearchText() {
        return searchText;
    }
}
