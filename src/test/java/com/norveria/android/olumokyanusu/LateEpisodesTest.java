package com.norveria.android.olumokyanusu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.norveria.android.olumokyanusu.a.DatabaseProvider;
import com.norveria.android.olumokyanusu.activity.Episode10Activity;
import com.norveria.android.olumokyanusu.activity.Episode11Activity;
import com.norveria.android.olumokyanusu.activity.Episode12Activity;
import com.norveria.android.olumokyanusu.activity.Episode9Activity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Job 8 for episodes 9 to 12: lines, pages, paid and replayed choices, resumed pages, the end. */
public class LateEpisodesTest extends AppTest {
    private Intent extras;
    private String user;

    /** Episode 10 loads its heartbeat sound, which Robolectric must know first. */
    @Before
    public void heartbeat() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + RuntimeEnvironment
                .getApplication().getPackageName() + "/" + R.raw.heartbeat), new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    private static SharedPreferences session() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("AndroidPref", 0);
    }

    /** A signed-in reader of episodes 0 to n-1 on a route of episode 6, with the extras StoryListActivity gives episode n. */
    private void reader(int n, int iye, boolean route) {
        Boolean[] episodes = new Boolean[n + 1];
        Arrays.fill(episodes, true);
        episodes[n] = false;
        signedIn("ada@example.com", iye, episodes);
        user = "Users/" + FirebaseAuth.getInstance().getCurrentUser().getUid();
        session().edit().putBoolean("episode6Choice", route).putInt("countInfo", 1).putInt("countCharacter", 1).commit();
        extras = new Intent().putExtra("iye", iye).putExtra("isFirst", false);
    }

    /** Episode n's screen opened on the given saved page. */
    private <T extends Activity> T at(Class<T> screen, int n, int page) {
        session().edit().putInt("currentPage_" + n, page).commit();
        return start(screen, new Intent(extras));
    }

    /** Reveals the page's lines one by one with txt_next, each line and the next button held back till then. */
    private static String lines(Activity a) {
        String shown = text(a, R.id.txt1);
        for (int id : new int[] {R.id.txt2, R.id.txt3}) {
            if (!a.findViewById(R.id.txt_next).isShown()) break;
            assertFalse(a.findViewById(id).isShown() || a.findViewById(R.id.next).isShown());
            click(a, R.id.txt_next);
            assertTrue(a.findViewById(id).isShown());
            shown += "|" + text(a, id);
        }
        return shown;
    }

    private static void turn(Activity a) {
        assertTrue(a.findViewById(R.id.next).isShown());
        click(a, R.id.next);
    }

    private static void choose(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(dialog.getListView()).performItemClick(which);
        idle();
    }

    private static void write(String path, Object value) {
        DatabaseProvider.getDatabase().getReference(path).setValue(value);
        idle();
    }

    /**
     * From a choice page: refused on 4 iye with the toast; on 20 it costs 5, is saved under its code and leads on,
     * the page it leads to is resumed; met again, the saved choice leads on without the dialog and free.
     */
    private void choice(Class<? extends Activity> screen, int n, int page, String lines, String code, int which,
                        String next) {
        reader(n, 4, true);
        Activity a = at(screen, n, page);
        assertEquals(lines, lines(a));
        turn(a);
        choose(which);
        assertEquals(a.getString(R.string.SecimUyari), ShadowToast.getTextOfLatestToast());
        assertNull(read(user + "/choices"));
        write(user + "/iye", 20);
        turn(a);
        choose(which);
        assertEquals(next, text(a, R.id.txt1));
        assertEquals("15", text(a, R.id.iye));
        assertEquals(15L, read(user + "/iye"));
        assertEquals(Arrays.asList(which == 0, which == 1), read(user + "/choices/" + code));
        assertEquals(next, text(start(screen, new Intent(extras)), R.id.txt1)); // resumed there

        int dialogs = ShadowDialog.getShownDialogs().size();
        a = at(screen, n, page);
        lines(a);
        turn(a);
        assertEquals(next, text(a, R.id.txt1));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(15L, read(user + "/iye"));
    }

    /** Episode n read and the next one opened. */
    private void marked(int n, Boolean next) {
        assertEquals(true, read(user + "/episodes/" + n));
        assertEquals(next, read(user + "/episodes/" + (n + 1)));
    }

    /** The user's infos or characters are first..last, all new, and their badge rose by as many from 1. */
    private void fresh(String kind, String badge, int first, int last) {
        Map<String, Object> news = new HashMap<>();
        for (int i = first; i <= last; i++) news.put("" + i, false);
        assertEquals(news.isEmpty() ? null : news, read(user + "/" + kind));
        assertEquals(1 + news.size(), session().getInt(badge, 0));
    }

    /** Turns to the end page, reads it with the end text and leaves for the story list, the saved page reset. */
    private static void end(Activity a, int pages, String last, int n) {
        for (int i = 0; i < pages; i++) {
            lines(a);
            turn(a);
        }
        assertFalse(a.findViewById(R.id.bolum_son_txt).isShown());
        assertEquals(last, lines(a));
        assertTrue(a.findViewById(R.id.bolum_son_txt).isShown());
        turn(a);
        assertEquals("StoryListActivity", nextScreen(a));
        assertEquals(0, session().getInt("currentPage_" + n, -1));
    }

    @Test
    public void episode9ChoiceIsPaidSavedAndReplayed() {
        choice(Episode9Activity.class, 9, 44, "9 · 110|9 · 111|9 · 112", "1_9_5", 1, "9 · 116");
    }

    @Test
    public void episode10ChoiceIsPaidSavedAndReplayed() {
        choice(Episode10Activity.class, 10, 4, "10 · 8|10 · 9", "1_10_1", 0, "10 · 10");
    }

    @Test
    public void episode11ChoiceIsPaidSavedAndReplayed() {
        choice(Episode11Activity.class, 11, 132, "11 · 332|11 · 333", "1_11_8", 1, "11 · 339");
    }

    @Test
    public void episode12ChoiceIsPaidSavedAndReplayed() {
        choice(Episode12Activity.class, 12, 10, "12 · 26|12 · 27", "1_12_1", 0, "12 · 28");
    }

    @Test
    public void episode9EndsItsSouthRouteAndOpensEpisode10() {
        reader(9, 20, false);
        Activity a = at(Episode9Activity.class, 9, 39);
        marked(9, false);
        fresh("infos", "countInfo", 15, 17);
        fresh("characters", "countCharacter", 19, 22);
        end(a, 2, "9 · 101|9 · 102|9 · 103", 9);
    }

    @Test
    public void episode9OtherRouteStartsAt42AndItsDeadEndStartsOver() {
        reader(9, 20, true);
        Activity a = at(Episode9Activity.class, 9, 12);
        lines(a);
        turn(a);
        assertEquals("9 · 104", text(a, R.id.txt1));
        write(user + "/choices/1_9_6", Arrays.asList(false, true));
        a = at(Episode9Activity.class, 9, 56);
        marked(9, null);
        lines(a);
        turn(a);
        lines(a);
        turn(a);
        assertEquals("9 · 148|9 · 149", lines(a));
        assertFalse(a.findViewById(R.id.next).isShown());
        assertEquals("9. bölümden tekrar başla", text(a, R.id.startOver));
        click(a, R.id.startOver);
        assertNull(read(user + "/choices"));
        assertEquals(0, session().getInt("currentPage_9", -1));
        assertFalse(a.findViewById(R.id.startOver).isShown() || a.findViewById(R.id.txt1).isShown());
        assertTrue(a.findViewById(R.id.next).isShown());
    }

    @Test
    public void episode10EndsOnEitherRouteOnlyWhileOnline() {
        reader(10, 20, true);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        at(Episode10Activity.class, 10, 34);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(false, read(user + "/episodes/10"));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        Activity a = at(Episode10Activity.class, 10, 34);
        marked(10, false);
        fresh("infos", "countInfo", 18, 21);
        fresh("characters", "countCharacter", 1, 0);
        end(a, 0, "10 · 88|10 · 89", 10);

        // The other route starts at page 35 and is marked read on page 60
        write(user + "/episodes/10", false);
        session().edit().putBoolean("episode6Choice", false).commit();
        at(Episode10Activity.class, 10, 3);
        assertEquals(35, session().getInt("currentPage_10", -1));
        at(Episode10Activity.class, 10, 60);
        marked(10, false);
    }

    @Test
    public void episode11EndsItsRouteOnceAndOpensEpisode12() {
        reader(11, 20, true);
        at(Episode11Activity.class, 11, 5);
        assertEquals(74, session().getInt("currentPage_11", -1));
        Activity a = at(Episode11Activity.class, 11, 138);
        marked(11, false);
        fresh("infos", "countInfo", 22, 25);
        fresh("characters", "countCharacter", 23, 24);
        end(a, 2, "11 · 352|11 · 353", 11);

        // Read again with episode 12 read too, resumed on the marking page: nothing is unlocked twice
        write(user + "/episodes/12", true);
        extras.putExtra("isFirst", true).putExtra("nextEpisode", true);
        at(Episode11Activity.class, 11, 138);
        marked(11, true);
        assertEquals(5, session().getInt("countInfo", 0));
    }

    @Test
    public void episode12EndsTheSeasonWithItsClosingScreen() {
        reader(12, 20, true);
        Activity a = at(Episode12Activity.class, 12, 28);
        marked(12, null);
        fresh("infos", "countInfo", 1, 0);
        assertEquals("12 · 70|12 · 71", lines(a));
        assertTrue(a.findViewById(R.id.bolum_son_txt).isShown());
        turn(a);
        assertFalse(a.findViewById(R.id.episode).isShown());
        assertTrue(text(a, R.id.bolum_son_aciklama_txt).startsWith("İlk sezonun finalini"));
        click(a, R.id.bolum_son_aciklama_next);
        assertEquals("İkinci sezonda görüşmek dileğiyle :)", text(a, R.id.bolum_son_aciklama_txt));
        assertNull(nextScreen(a));
        click(a, R.id.bolum_son_aciklama_next);
        assertEquals("StoryListActivity", nextScreen(a));
        assertEquals(0, session().getInt("currentPage_12", -1));
    }
}
