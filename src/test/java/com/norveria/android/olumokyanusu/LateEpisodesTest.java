/*
 * Robolectric tests for episodes 9 to 12, built on AppTest's sign-in, database and screen helpers.
 * reader seeds a signed-in user with earlier episodes read, a route flag and both badge counts,
 * and builds the extras an episode is opened with. Each test then opens an episode activity at a
 * page and checks texts, stored database values and saved pages. choice runs a paid choice three
 * ways: refused, paid, and replayed from the saved choice. marked, fresh and end are the shared
 * checks for ending pages, and extras is only valid after reader has run.
 */
package com.norveria.android.olumokyanusu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Job 8 for episodes 9 to 12: lines, pages, paid and replayed choices, resumed pages, the end. */
public class LateEpisodesTest extends AppTest {
    /**
     * Extras for opening episode n, rebuilt by every reader call; the episode 11 test adds isFirst
     * and nextEpisode to it before reopening.
     */
    private Intent extras;

    /** Episode 10 loads its heartbeat sound, which Robolectric must know first. */
    @Before
    public void heartbeat() {
        // ShadowMediaPlayer prepares only data sources it has media info for, so the
        // android.resource URI of R.raw.heartbeat is registered with a 100 ms duration and no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + RuntimeEnvironment
                .getApplication().getPackageName() + "/" + R.raw.heartbeat), new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** A signed-in reader of episodes 0 to n-1 on a route of episode 6, with the extras StoryListActivity gives episode n. */
    private void reader(int n, int iye, boolean route) {
        // n + 1 flags: indices 0 to n-1 are true and index n is false, so for n = 9 there are ten
        // entries and only episodes/9 is unread.
        Boolean[] episodes = new Boolean[n + 1];
        Arrays.fill(episodes, true);
        episodes[n] = false;
        signedIn("ada@example.com", iye, episodes);
        // episode6Choice picks which route is followed. Both badge counts start at 1, so fresh can
        // check that they rose by exactly the number of new items. commit writes synchronously, so
        // the values are present before any activity opens.
        session().edit().putBoolean("episode6Choice", route).putInt("countInfo", 1).putInt("countCharacter", 1).commit();
        // isFirst false describes a first read of episode n.
        extras = new Intent().putExtra("iye", iye).putExtra("isFirst", false);
    }

    /**
     * From a choice page: refused on 4 iye with the toast; on 20 it costs 5, is saved under its code and leads on,
     * the page it leads to is resumed; met again, the saved choice leads on without the dialog and free.
     */
    private void choice(int n, int page, String lines, String code, int which, String next) {
        // Starting with 4 iye makes the first pick too expensive, since a choice costs 5.
        reader(n, 4, true);
        Activity a = open(n, page, extras);
        assertEquals(lines, reveal(a));
        turn(a);
        pick(which);
        // Refusal shows the warning toast and writes no choices node at all.
        assertEquals(a.getString(R.string.SecimUyari), ShadowToast.getTextOfLatestToast());
        assertNull(db("choices"));
        // 20 iye minus the price of 5 gives the 15 asserted on screen and in the database.
        db("iye", 20);
        turn(a);
        pick(which);
        assertEquals(next, text(a, R.id.txt1));
        assertEquals("15", text(a, R.id.iye));
        assertEquals(15L, db("iye"));
        // The choice is stored as a two-element list with true at the picked index, so which = 1
        // gives [false, true].
        assertEquals(Arrays.asList(which == 0, which == 1), db("choices/" + code));
        // A new activity of the same episode, started with a copy of the extras, must land on the
        // page the choice led to, proving the saved page moved there.
        assertEquals(next, text(start(episode(n), new Intent(extras)), R.id.txt1)); // resumed there

        // Counting the shown dialogs before the replay lets the later equality prove that no
        // choice dialog opened.
        int dialogs = ShadowDialog.getShownDialogs().size();
        a = open(n, page, extras);
        turn(a);
        assertEquals(next, text(a, R.id.txt1));
        // An unchanged dialog count and unchanged 15 iye mean the saved choice is applied without
        // asking and without charging.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(15L, db("iye"));
    }

    /** Episode n read and the next one opened. */
    private void marked(int n, Boolean next) {
        // episodes/n must now be true. The next entry is compared with next as given, so passing
        // null asserts that no such entry exists.
        assertEquals(true, db("episodes/" + n));
        assertEquals(next, db("episodes/" + (n + 1)));
    }

    /** The user's infos or characters are first..last, all new, and their badge rose by as many from 1. */
    private void fresh(String kind, String badge, int first, int last) {
        Map<String, Object> news = new HashMap<>();
        // Keys are the numbers as strings mapped to false. When first > last, as in (1, 0), the
        // map stays empty and null is expected instead.
        for (int i = first; i <= last; i++) news.put("" + i, false);
        assertEquals(news.isEmpty() ? null : news, db(kind));
        // The badge starts at 1 from reader, so unlocking infos 15 to 17 must leave it at 4.
        assertEquals(1 + news.size(), session().getInt(badge, 0));
    }

    /** Turns to the end page, reads it with the end text and leaves for the story list, the saved page reset. */
    private static void end(Activity a, int pages, String last, int n) {
        for (int i = 0; i < pages; i++) turn(a);
        // The end label stays hidden until the last page's lines have all been revealed.
        assertFalse(a.findViewById(R.id.bolum_son_txt).isShown());
        assertEquals(last, reveal(a));
        assertTrue(a.findViewById(R.id.bolum_son_txt).isShown());
        turn(a);
        assertEquals("StoryListActivity", nextScreen(a));
        // Leaving through the end resets the episode's saved page to 0.
        assertEquals(0, savedPage(n));
    }

    @Test
    public void episode9ChoiceIsPaidSavedAndReplayed() {
        choice(9, 44, "9 · 110|9 · 111|9 · 112", "1_9_5", 1, "9 · 116");
    }

    @Test
    public void episode10ChoiceIsPaidSavedAndReplayed() {
        choice(10, 4, "10 · 8|10 · 9", "1_10_1", 0, "10 · 10");
    }

    @Test
    public void episode11ChoiceIsPaidSavedAndReplayed() {
        choice(11, 132, "11 · 332|11 · 333", "1_11_8", 1, "11 · 339");
    }

    @Test
    public void episode12ChoiceIsPaidSavedAndReplayed() {
        choice(12, 10, "12 · 26|12 · 27", "1_12_1", 0, "12 · 28");
    }

    @Test
    public void episode9EndsItsSouthRouteAndOpensEpisode10() {
        // Route flag false, with enough iye that no payment blocks the way.
        reader(9, 20, false);
        // Opening on page 39 alone marks the episode read and adds the new items, before any page
        // turn.
        Activity a = open(9, 39, extras);
        marked(9, false);
        fresh("infos", "countInfo", 15, 17);
        // Characters 19 to 22 are new, so countCharacter goes from 1 to 5.
        fresh("characters", "countCharacter", 19, 22);
        // Two turns from page 39 reach the end page.
        end(a, 2, "9 · 101|9 · 102|9 · 103", 9);
    }

    @Test
    public void episode9OtherRouteStartsAt42AndItsDeadEndStartsOver() {
        reader(9, 20, true);
        Activity a = open(9, 12, extras);
        turn(a);
        assertEquals("9 · 104", text(a, R.id.txt1));
        // Seeding choice 1_9_6 with its second option makes page 56 follow the dead-end branch
        // without a dialog.
        db("choices/1_9_6", Arrays.asList(false, true));
        a = open(9, 56, extras);
        // This branch marks episode 9 read but creates no episodes/10 entry.
        marked(9, null);
        turn(a);
        turn(a);
        assertEquals("9 · 148|9 · 149", reveal(a));
        // On the dead end the next button is hidden and the start-over button shows in its place.
        assertFalse(a.findViewById(R.id.next).isShown());
        assertEquals("9. bölümden tekrar başla", text(a, R.id.startOver));
        click(a, R.id.startOver);
        // Starting over deletes every saved choice and resets the saved page to 0, then shows only
        // the next button again.
        assertNull(db("choices"));
        assertEquals(0, savedPage(9));
        assertFalse(a.findViewById(R.id.startOver).isShown() || a.findViewById(R.id.txt1).isShown());
        assertTrue(a.findViewById(R.id.next).isShown());
    }

    @Test
    public void episode10EndsOnEitherRouteOnlyWhileOnline() {
        reader(10, 20, true);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the activity sees itself as offline; the real NetworkInfo is kept
        // so it can be restored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open(10, 34, extras);
        // Offline, the end page shows a dialog and leaves episodes/10 unread.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(false, db("episodes/10"));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        Activity a = open(10, 34, extras);
        marked(10, false);
        fresh("infos", "countInfo", 18, 21);
        fresh("characters", "countCharacter", 1, 0);
        end(a, 0, "10 · 88|10 · 89", 10);

        // The other route starts at page 35 and is marked read on page 60
        db("episodes/10", false);
        // The episode is reset to unread and the route switched, so the other route's marking is
        // checked from scratch.
        session().edit().putBoolean("episode6Choice", false).commit();
        open(10, 3, extras);
        // On this route, opening page 3 moves the saved page straight to 35.
        assertEquals(35, savedPage(10));
        open(10, 60, extras);
        marked(10, false);
    }

    @Test
    public void episode10StopsListeningWhenDestroyed() throws Exception {
        reader(10, 20, true);
        // setup runs create, start, resume and visible, so the activity attaches its database
        // listeners.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(episode(10), extras).setup();
        idle();
        assertEquals(2, listeners().size()); // iye and choices
        // Pausing, stopping and destroying must remove both listeners.
        screen.pause().stop().destroy();
        assertEquals(0, listeners().size());
    }

    @Test
    public void anEndingReachedOfflineIsShownAndMarkedOnRetry() {
        // Each row gives an episode, its ending page and the line expected there after the retry;
        // the activity opens one page earlier so the ending is reached by a turn.
        for (int[] end : new int[][] {{9, 39, 95}, {10, 60, 151}, {11, 71, 176}}) {
            reader(end[0], 20, false);
            Activity a = open(end[0], end[1] - 1, extras);
            offlineThenRetry(a, end[0], end[1]);
            // For example, episode 10 must show 10 · 151 once the retry succeeds.
            assertEquals(end[0] + " · " + end[2], text(a, R.id.txt1));
        }
        // Episode 12's second ending follows only the choice on page 27, here a saved one
        reader(12, 20, true);
        // The second option is saved under 1_12_4, so page 27 leads to the second ending on page
        // 29.
        db("choices/1_12_4", Arrays.asList(false, true));
        Activity a = open(12, 27, extras);
        offlineThenRetry(a, 12, 29);
        assertEquals("12 · 72", text(a, R.id.txt1));
    }

    @Test
    public void episode11EndsItsRouteOnceAndOpensEpisode12() {
        reader(11, 20, true);
        // On this route, opening page 5 moves the saved page straight to 74.
        open(11, 5, extras);
        assertEquals(74, savedPage(11));
        Activity a = open(11, 138, extras);
        marked(11, false);
        fresh("infos", "countInfo", 22, 25);
        fresh("characters", "countCharacter", 23, 24);
        end(a, 2, "11 · 352|11 · 353", 11);

        // Read again with episode 12 read too, resumed on the marking page: nothing is unlocked twice
        db("episodes/12", true);
        // Both flags true describe a reread of an episode whose next episode is already read.
        extras.putExtra("isFirst", true).putExtra("nextEpisode", true);
        open(11, 138, extras);
        // episodes/12 stays true rather than being reset to unread.
        marked(11, true);
        // countInfo stays at 5, which is 1 plus the four infos of the first read, so nothing is
        // added twice.
        assertEquals(5, session().getInt("countInfo", 0));
    }

    @Test
    public void episode12EndsTheSeasonWithItsClosingScreen() {
        reader(12, 20, true);
        Activity a = open(12, 28, extras);
        // Episode 12 creates no episodes/13 entry.
        marked(12, null);
        // No infos are unlocked and countInfo stays 1.
        fresh("infos", "countInfo", 1, 0);
        assertEquals("12 · 70|12 · 71", reveal(a));
        assertTrue(a.findViewById(R.id.bolum_son_txt).isShown());
        turn(a);
        // Turning from the end page hides the episode view and shows the season-closing text,
        // which takes two steps.
        assertFalse(a.findViewById(R.id.episode).isShown());
        assertTrue(text(a, R.id.bolum_son_aciklama_txt).startsWith("İlk sezonun finalini"));
        click(a, R.id.bolum_son_aciklama_next);
        assertEquals("İkinci sezonda görüşmek dileğiyle :)", text(a, R.id.bolum_son_aciklama_txt));
        // After the first step nothing has been started yet; only the second press goes to the
        // story list.
        assertNull(nextScreen(a));
        click(a, R.id.bolum_son_aciklama_next);
        assertEquals("StoryListActivity", nextScreen(a));
        assertEquals(0, savedPage(12));
    }
}
