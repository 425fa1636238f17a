/*
 * Describes the options offered at one story page: up to three choice texts, each paired with a
 * next-page number and a point value, plus a choiceKod string. Page holds one of these; the code
 * here only stores and returns the values, so how next-page numbers and points are applied is left
 * to callers.
 */
package com.norveria.android.olumokyanusu.a;

public class Choice {
    /**
     * Fields are package-private, so code in this package can read and write them without the
     * setters.
     */
    String choice1,choice2,choice3,choiceKod;
    int nextPageCh1,nextPageCh2,nextPageCh3,pointCh1,pointCh2,pointCh3;

    /**
     * Two-option form: choice3 stays null and nextPageCh3 and pointCh3 stay 0, so getChoice3()
     * returning null tells a two-option choice apart from a three-option one.
     */
    public Choice(String ch1, String ch2, String kod, int nch1, int nch2, int pch1, int pch2){
        this.choice1 = ch1;
        this.choice2 = ch2;
        this.choiceKod = kod;
        this.nextPageCh1 = nch1;
        this.nextPageCh2 = nch2;
        this.pointCh1 = pch1;
        this.pointCh2 = pch2;
    }

    /**
     * Argument groups run texts, kod, next pages, then points, each in option order; e.g.
     * ("A","B","C",k,5,6,7,1,0,2) makes option B lead to page 6 with 0 points.
     */
    public Choice(String ch1, String ch2, String ch3,String kod, int nch1, int nch2, int nch3, int pch1, int pch2, int pch3){
        this.choice1 = ch1;
        this.choice2 = ch2;
        this.choice3 = ch3;
        this.choiceKod = kod;
        this.nextPageCh1 = nch1;
        this.nextPageCh2 = nch2;
        this.nextPageCh3 = nch3;
        this.pointCh1 = pch1;
        this.pointCh2 = pch2;
        this.pointCh3 = pch3;
    }

    public Choice(){
    }

    public String getChoice1() {
        return choice1;
    }

    public void setChoice1(String choice1) {
        this.choice1 = choice1;
    }

    public String getChoice2() {
        return choice2;
    }

    public void setChoice2(String choice2) {
        this.choice2 = choice2;
    }

    public String getChoice3() {
        return choice3;
    }

    public void setChoice3(String choice3) {
        this.choice3 = choice3;
    }

    public String getChoiceKod() {
        return choiceKod;
    }

    public void setChoiceKod(String choiceKod) {
        this.choiceKod = choiceKod;
    }

    public int getNextPageCh1() {
        return nextPageCh1;
    }

    public void setNextPageCh1(int nextPageCh1) {
        this.nextPageCh1 = nextPageCh1;
    }

    public int getNextPageCh2() {
        return nextPageCh2;
    }

    public void setNextPageCh2(int nextPageCh2) {
        this.nextPageCh2 = nextPageCh2;
    }

    public int getNextPageCh3() {
        return nextPageCh3;
    }

    public void setNextPageCh3(int nextPageCh3) {
        this.nextPageCh3 = nextPageCh3;
    }

    public int getPointCh1() {
        return pointCh1;
    }

    public void setPointCh1(int pointCh1) {
        this.pointCh1 = pointCh1;
    }

    public int getPointCh2() {
        return pointCh2;
    }

    public void setPointCh2(int pointCh2) {
        this.pointCh2 = pointCh2;
    }

    public int getPointCh3() {
        return pointCh3;
    }

    public void setPointCh3(int pointCh3) {
        this.pointCh3 = pointCh3;
    }


}
