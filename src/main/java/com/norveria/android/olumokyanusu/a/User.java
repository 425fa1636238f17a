/*
 * Serializable account record holding email, password, an int iye, the last season number, an onay
 * flag, a last-date string and three Boolean lists. Neither value constructor sets infos,
 * characters or lastDate, so they stay null until their setters run; the no-argument constructor
 * leaves every field at its default.
 */
package com.norveria.android.olumokyanusu.a;

import java.io.Serializable;
import java.util.ArrayList;

public class User implements Serializable{
    public String email;
    private int iye;
    private int lastSeason;
    private boolean onay;
    public String password;
    private String lastDate;
    /**
     * The lists are public and their getters return the same instances, so changes made through
     * either path reach this object.
     */
    public ArrayList<Boolean> infos;
    public ArrayList<Boolean> episodes;
    public ArrayList<Boolean> characters;


    public User() {
    }

    /**
     * The seasonNum argument is stored as lastSeason; onay stays false in this form.
     */
    public User(String email, String password, int iye, ArrayList<Boolean> episodes, int seasonNum) {
        this.email = email;
        this.iye = iye;
        this.episodes = episodes;
        this.lastSeason = seasonNum;
        this.password = password;
    }

    /**
     * Same as the five-argument form but also sets onay.
     */
    public User(String email, String password, int iye, ArrayList<Boolean> episodes, int seasonNum, boolean onay) {
        this.email = email;
        this.iye = iye;
        this.episodes = episodes;
        this.lastSeason = seasonNum;
        this.password = password;
        this.onay = onay;
    }


    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getIye() {
        return iye;
    }

    public void setIye(int iye) {
        this.iye = iye;
    }

    public int getLastSeason() {
        return lastSeason;
    }

    public void setLastSeason(int seasonNum) {
        this.lastSeason = seasonNum;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public ArrayList<Boolean> getInfos() {
        return infos;
    }

    public void setInfos(ArrayList<Boolean> infos) {
        this.infos = infos;
    }

    public ArrayList<Boolean> getEpisodes() {
        return episodes;
    }

    public void setEpisodes(ArrayList<Boolean> episodes) {
        this.episodes = episodes;
    }

    public ArrayList<Boolean> getCharacters() {
        return characters;
    }

    public void setCharacters(ArrayList<Boolean> characters) {
        this.characters = characters;
    }

    public String getLastDate() {
        return lastDate;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }

    public boolean isOnay() {
        return onay;
    }

    public void setOnay(boolean onay) {
        this.onay = onay;
    }
}
