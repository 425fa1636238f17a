/*
 * Keeps game progress and settings in one private SharedPreferences file and reads them back with
 * fixed defaults. Each write method puts one value through the shared editor and commits it at
 * once, so a getter on any instance sees it right after. The stored values are per-episode page
 * numbers, an integer array kept as a length plus indexed keys, music and language flags, info and
 * character counters, a first-run flag and an episode 6 flag. A user value is also mirrored to
 * Firebase under that user's node. Each getter returns its own default when its key was never
 * written.
 */
package com.norveria.android.olumokyanusu.b;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;

public class SessionManager {
    // localise veriyi basit modda kaydetmek için
    SharedPreferences pref;

    // düzenleyici ( editor )
    SharedPreferences.Editor editor;

    // Bağlamı
    Context _context;

    // dosya modu
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Dosya adı
    private static final String PREF_NAME = "AndroidPref";


    //sıra numaralarını elde etmek için
    public static final String CURRENT_PAGE_0 = "currentPage_0";
    public static final String CURRENT_PAGE_1 = "currentPage_1";
    public static final String CURRENT_PAGE_2 = "currentPage_2";
    public static final String CURRENT_PAGE_3 = "currentPage_3";
    public static final String CURRENT_PAGE_4 = "currentPage_4";
    public static final String CURRENT_PAGE_5 = "currentPage_5";
    public static final String CURRENT_PAGE_6 = "currentPage_6";
    public static final String CURRENT_PAGE_7 = "currentPage_7";
    public static final String CURRENT_PAGE_8 = "currentPage_8";
    public static final String CURRENT_PAGE_9 = "currentPage_9";
    public static final String CURRENT_PAGE_10 = "currentPage_10";
    public static final String CURRENT_PAGE_11 = "currentPage_11";
    public static final String CURRENT_PAGE_12 = "currentPage_12";




    public static final String IS_LANG_SELECTED = "isLangSelected";
    public static final String IS_MUSIC_ON = "isMusicOn";


    public static final String COUNT_INFO = "countInfo";
    public static final String COUNT_CHARACTER = "countCharacter";

    public static final String EPISODE6_CHOICE = "episode6Choice";

    public SessionManager(Context context) {
        this._context = context;
        // Only this app can read the file. Every instance opens the same file and sees the same
        // values.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is kept for the life of the object and reused by every write. Each write
        // method commits right after its put, so normally no pending change is left on the editor
        // between calls.
        editor = pref.edit();
    }

    /**
     *
     * @param currentPage
     * Bölüm 0 için sıra kaydetmek için
     */
    public void createCurrentPage0Session(int currentPage) {
        // CURRENT PAGE değeri Ayarlama
        editor.putInt(CURRENT_PAGE_0, currentPage);
        // değişiklikleri başkarma
        editor.commit();
    }

    /**
     * Bölüm 0 için sıra almak için
     */
    public int getCurrentPage0Session(){
        // Returns 0 when no page has been stored yet, for example in a freshly created preferences
        // file.
        return pref.getInt(CURRENT_PAGE_0, 0);
    }

    /**
     * Pages 1 to 12 repeat the page 0 pair, each under its own currentPage_N key and each
     * defaulting to 0. commit writes synchronously, and its boolean result is not checked.
     */
    public void createCurrentPage1Session(int currentPage) {
        editor.putInt(CURRENT_PAGE_1, currentPage);
        editor.commit();
    }
    public int getCurrentPage1Session(){
        return pref.getInt(CURRENT_PAGE_1, 0);
    }

    public void createCurrentPage2Session(int currentPage) {
        editor.putInt(CURRENT_PAGE_2, currentPage);
        editor.commit();
    }
    public int getCurrentPage2Session(){
        return pref.getInt(CURRENT_PAGE_2, 0);
    }
    public void createCurrentPage3Session(int currentPage) {
        editor.putInt(CURRENT_PAGE_3, currentPage);
        editor.commit();
    }
    public int getCurrentPage3Session(){
        return pref.getInt(CURRENT_PAGE_3, 0);
    }
    public void createCurrentPage4Session(int currentPage) {
        editor.putInt(CURRENT_PAGE_4, currentPage);
        editor.commit();
    }
    public int getCurrentPage4Session(){
        return pref.getInt(CURRENT_PAGE_4, 0);
    }
    public void createCurrentPage5Session(int currentPage) {
        editor.putInt(CURRENT_PAGE_5, currentPage);
        editor.commit();
    }
    public int getCurrentPage5Session(){
        return pref.getInt(CURRENT_PAGE_5, 0);
    }
    public void createCurrentPage6Session(int currentPage) {
        editor.putInt(CURRENT_PAGE_6, currentPage);
        editor.commit();
    }

    public int getCurrentPage6Session(){
        return pref.getInt(CURRENT_PAGE_6, 0);
    }
    public void createCurrentPage7Session(int currentPage) {
        editor.putInt(CURRENT_PAGE_7, currentPage);
        editor.commit();
    }

    public int getCurrentPage7Session(){
        return pref.getInt(CURRENT_PAGE_7, 0);
    }
    public void createCurrentPage8Session(int currentPage) {
        editor.putInt(CURRENT_PAGE_8, currentPage);
        editor.commit();
    }

    public int getCurrentPage8Session(){
        return pref.getInt(CURRENT_PAGE_8, 0);
    }
    public void createCurrentPage9Session(int currentPage) {
        editor.putInt(CURRENT_PAGE_9, currentPage);
        editor.commit();
    }

    public int getCurrentPage9Session(){
        return pref.getInt(CURRENT_PAGE_9, 0);
    }
    public void createCurrentPage10Session(int currentPage) {
        editor.putInt(CURRENT_PAGE_10, currentPage);
        editor.commit();
    }

    public int getCurrentPage10Session(){
        return pref.getInt(CURRENT_PAGE_10, 0);
    }
    public void createCurrentPage11Session(int currentPage) {
        editor.putInt(CURRENT_PAGE_11, currentPage);
        editor.commit();
    }

    public int getCurrentPage11Session(){
        return pref.getInt(CURRENT_PAGE_11, 0);
    }
    public void createCurrentPage12Session(int currentPage) {
        editor.putInt(CURRENT_PAGE_12, currentPage);
        editor.commit();
    }

    public int getCurrentPage12Session(){
        return pref.getInt(CURRENT_PAGE_12, 0);
    }


    /**
     *
     * @param IntPageRoot
     * dizi için sıra kaydetmek için
     */
    public void createPageRoot1Session(Integer[] IntPageRoot) {
        // The length goes under a fixed key and each element under IntValue_ plus its index. For
        // example, [4, 7, 2] stores pageRoot=3, IntValue_0=4, IntValue_1=7 and IntValue_2=2. Keys
        // left from an earlier, longer array are not removed, but the reader stops at the stored
        // length.
        editor.putInt("pageRoot", IntPageRoot.length);
        int i=0;
        // Each Integer is unboxed to int, so a null element throws NullPointerException before
        // commit. The puts made so far then stay pending on the shared editor until some later
        // commit writes them.
        for (int entry : IntPageRoot) {
            editor.putInt("IntValue_" + i, entry);
            i++;
        }
        editor.commit();
    }
    /**
     * dizi için sıra almak için
     */
    public Integer[] getPageRoot1Session(){
        // A size of 0 when nothing was stored gives an empty array rather than null.
        int size = pref.getInt("pageRoot", 0);
        Integer[] IntPageRoot = new Integer[size];
        for(int j=0;j<size;j++){
            // A missing element key falls back to its own index j. With pageRoot=3 and IntValue_1
            // absent, the stored 4, _, 2 reads back as [4, 1, 2].
            IntPageRoot[j] = pref.getInt("IntValue_" + j,j);
        }
        return IntPageRoot;
    }

    /**
     *
     * @param isMusicOn
     * Müziğin açık olup olmadığını bilmek için
     */
    // Alınan bilgileri oturumda saklama
    public void createMusicSession(boolean isMusicOn){
        // Müzik bilgisi ayarlama
        editor.putBoolean(IS_MUSIC_ON, isMusicOn);
        // değişiklikleri başkarma
        editor.commit();
    }
    /**
     * Müziği kontrol etmek için
     */
    public boolean getMusicSession(){
        // Music counts as on until false has been stored.
        return pref.getBoolean(IS_MUSIC_ON, true);
    }


    /**
     *
     * @param isLangSelected
     * Dilin seçilip seçilmediğini bilmek için
     */
    // Alınan bilgileri oturumda saklama
    public void createLangSession(boolean isLangSelected){
        // Dil bilgisi ayarlama
        editor.putBoolean(IS_LANG_SELECTED, isLangSelected);
        // değişiklikleri başkarma
        editor.commit();
    }
    /**
     * dilin seçilip seçilmediğini kontrol etmek için
     */
    public boolean getLangSession(){
        // Reads false until a language choice has been stored.
        return pref.getBoolean(IS_LANG_SELECTED, false);
    }




    public void createInfoSession(int infoNum){
        editor.putInt(COUNT_INFO, infoNum);
        editor.commit();
    }

    public void createCharacterSession(int characterNum){
        editor.putInt(COUNT_CHARACTER, characterNum);
        editor.commit();
    }



    /**
     * Kullanıcı Bilgisi almak için
     */
    public HashMap<String, Integer> getUserCounts(){
        //Map hashmap nesneye döndürme
        HashMap<String, Integer> countUsers = new HashMap<>();
        // Both counters default to 0. The map is built fresh on each call, so changing it does not
        // touch the stored values.
        countUsers.put(COUNT_INFO, pref.getInt(COUNT_INFO, 0));
        countUsers.put(COUNT_CHARACTER, pref.getInt(COUNT_CHARACTER, 0));
        return countUsers;
    }







    //İlk defa olup olmadiği
    public void setFirst(boolean check){
        editor.putBoolean("check", check);
        editor.commit();
    }

    /**
     * Geri dönüş değeri doğru olursa: 1 defa
     *               değilse: Normal
     */
    public boolean isFirst(){
        // Reads true until setFirst(false) has been stored, so a new preferences file reads true.
        return pref.getBoolean("check", true);
    }

    // Değeri yerel olarak ve veritabanında kullanıcının altında kaydeder
    public void createUserIye(int iye, String userId){
        // The local copy is committed first, and the Firebase write is started only afterwards.
        // setValue runs asynchronously and its result is not awaited, so the local value stays
        // even if the remote write does not go through.
        editor.putInt("userIye", iye);
        editor.commit();
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference root = firebaseDatabase.getReference();
        // The value is written at Users/<userId>/iye and replaces whatever was stored there.
        DatabaseReference ref = root.child("Users").child(userId).child("iye");
        ref.setValue(iye);

    }

    public int getUserIye(){
        // Reads only the local copy, never the database, and returns 0 until createUserIye has
        // stored a value in this preferences file.
        return pref.getInt("userIye", 0);
    }

    //seçimi kaydetdiğimiz method
    public void createEpisode6ChoiceSession(Boolean isChoiceDone) {
        // putBoolean takes a primitive, so a null Boolean is unboxed and throws
        // NullPointerException.
        editor.putBoolean(EPISODE6_CHOICE, isChoiceDone);
        editor.commit();
    }
    //seçimi getirdiğimiz method
    public boolean getEpisode6ChoiceSession() {
        // Defaults to true when nothing is stored.
        return pref.getBoolean(EPISODE6_CHOICE, true);
    }


}
