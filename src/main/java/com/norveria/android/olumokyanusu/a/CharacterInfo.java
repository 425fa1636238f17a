/*
 * Serializable record of one character's profile, holding name, about text and birth in a default
 * and an _en variant, plus height, kilo, an int image and read and clickable flags.
 * CharacterDetailActivity receives it as the "character" intent extra, picks default or _en
 * getters by language, and hands getImage() to Glide. Callers build it through one of the
 * constructors and then read or change fields through the getters and setters.
 */
package com.norveria.android.olumokyanusu.a;

import java.io.Serializable;

public class CharacterInfo implements Serializable{
    private String about,about_en;
    private String name ,name_en;
    private String height;
    private String kilo;
    private String birth, birth_en;
    /**
     * Passed straight to Glide's load in the detail screen, which treats an int as a resource id.
     */
    private int image;
    private boolean isRead,isClickable;

    /**
     * Sets only name, about and image; the _en fields, height, kilo and birth stay null and both
     * flags false, so string concatenation in the detail screen would print "null" for them.
     */
    public CharacterInfo(String name,String about,int image){
        this.about = about;
        this.name = name;
        this.image = image;
    }

    /**
     * Parameters arrive in a different order from the fields: each _ch value goes into the
     * unsuffixed field, and isClickable comes before isRead, so swapping those two booleans at a
     * call site still compiles.
     */
    public CharacterInfo(String name_ch,String name_en,String height_ch,String kilo_ch,String birth_ch,String birth_en, String about, String about_en, boolean isClickable,boolean isRead, int image){
        this.about = about;
        this.about_en = about_en;
        this.birth = birth_ch;
        this.birth_en = birth_en;
        this.height = height_ch;
        this.kilo = kilo_ch;
        this.name = name_ch;
        this.name_en = name_en;
        this.image = image;
        this.isClickable = isClickable;
        this.isRead = isRead;
    }

    public CharacterInfo(){
    }

    public CharacterInfo(int image){
        this.image = image;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public boolean isClickable() {
        return isClickable;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public void setClickable(boolean clickable) {
        isClickable = clickable;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getKilo() {
        return kilo;
    }

    public void setKilo(String kilo) {
        this.kilo = kilo;
    }

    public String getName_en() {
        return name_en;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public String getAbout_en() {
        return about_en;
    }

    public void setAbout_en(String about_en) {
        this.about_en = about_en;
    }

    public String getBirth_en() {
        return birth_en;
    }

    public void setBirth_en(String birth_en) {
        this.birth_en = birth_en;
    }
}
