package com.norveria.android.olumokyanusu.a;

/**
 * One row of the story list. isLock 0 is a locked episode, 1 an open one.
 */
public class Story {
    private int image;
    private String title;
    private int isLock;

    public Story(int image, String title, int isLock) {
        this.image = image;
        this.title = title;
        this.isLock = isLock;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public int getIsLock() {
        return isLock;
    }

    public void setIsLock(int isLock) {
        this.isLock = isLock;
    }
}
