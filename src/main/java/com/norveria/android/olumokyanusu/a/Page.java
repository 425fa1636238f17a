/*
 * Holds one story page: an int resId, the text lines shown on it and an optional Choice. Each
 * constructor sets a subset; omitted values stay 0 or null, so a page built without a Choice
 * returns null from getChoice().
 */
package com.norveria.android.olumokyanusu.a;

public class Page {
    int resId;
    Choice choice;
    String[] texts;

    public Page(){
    }

    public Page(String[] texts){
        this.texts = texts;
    }

    public Page(int resId){
        this.resId = resId;
    }

    public Page(int resId, String[] texts){
        this.resId = resId;
        this.texts = texts;
    }

    public Page(int resId, String[] texts, Choice choice){
        this.resId = resId;
        this.texts = texts;
        this.choice = choice;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String[] getTexts() {
        return texts;
    }

    public void setTexts(String[] texts) {
        this.texts = texts;
    }

    public Choice getChoice() {
        return choice;
    }

    public void setChoice(Choice choice) {
        this.choice = choice;
    }
}
