/*
 * Drives episodes 5 to 8 through AppTest helpers against a signed-in record. The tests open an
 * episode at a stored page, turn pages and pick choices, then check the first line on screen, the
 * iye shown and stored, and the saved choices under choices/<code>. The fields carry state between
 * the helpers: user() sets episode and episodes, and open() replaces screen. So user() must run
 * before open(), and open() before any helper that reads screen. Further tests check that endings
 * mark the episode read, that an ending reached offline is marked on retry, and where branch pages
 * lead.
 */
package com.norveria.android.olumokyanusu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.norveria.android.olumokyanusu.b.SessionManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** Job 8 for episodes 5 to 8: lines, pages, paid and saved choices, the resumed page, the end and what it unlocks. */
public class Episode5To8Test extends AppTest {

    private int accounts;
    private int episode;
    /**
     * The list handed to signedIn and, through open(), to extras. Index n holds whether the
     * current episode has been read.
     */
    private Boolean[] episodes;
    private Activity screen;

    /** A signed-in user with the given iye who has read the episodes before this one (and this one and the next when read). */
    private void user(int n, int iye, boolean read) {
        episode = n;
        // Length n+1 covers episodes 0 to n, and a read episode adds one more slot for n+1.
        // Example: user(5, 2, false) gives [true×5, false], while user(5, 60, true) gives seven
        // entries, all true.
        episodes = new Boolean[n + (read ? 2 : 1)];
        Arrays.fill(episodes, true);
        episodes[n] = read;
        signedIn("ep" + ++accounts + "@example.com", iye, episodes);
    }

    /** The episode opened at the stored page, with the extras StoryListActivity gives it. */
    private void open(int page) {
        // Always passes 60 as the iye in the extras, whatever the stored iye is.
        screen = open(episode, page, extras(episode, 60, Arrays.asList(episodes)));
    }

    private boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void page(String firstLine) {
        assertEquals(firstLine, text(screen, R.id.txt1));
    }

    /** A pick with too little iye: the toast, nothing saved; an ad's iye, and the choice asked again. */
    private void refusedThenPaid(int option, int iye) {
        pick(option);
        assertEquals(screen.getString(R.string.SecimUyari), ShadowToast.getTextOfLatestToast());
        assertNull(db("choices"));
        // The first pick must fail with the R.string.SecimUyari toast and save nothing. Raising
        // the stored iye and pressing next asks the choice again, so the second pick is the paid
        // one.
        db("iye", iye);
        click(screen, R.id.next);
        pick(option);
    }

    private void paid(long iye, String code, Boolean... saved) {
        // Checks the iye both on screen and in the database, and that the list under
        // choices/<code> has true at the picked option. Example: in episode5, 12 iye minus the
        // pick leaves the 7 checked here.
        assertEquals(Long.toString(iye), text(screen, R.id.iye));
        assertEquals(iye, db("iye"));
        assertEquals(Arrays.asList(saved), db("choices/" + code));
    }

    /** A saved choice leads on at once: no dialog, no iye. */
    private void saved(String firstLine) {
        // The iye is read before turning, so the last assertion can show that the replayed choice
        // charged nothing.
        Object iye = db("iye");
        turn(screen);
        page(firstLine);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(iye, db("iye"));
    }

    private String unlocked() {
        // Joins the stored episodes, infos and characters with the session counts, so one
        // assertion covers everything an ending unlocks. An absent node prints as null.
        return db("episodes") + " " + db("infos") + " " + db("characters") + " " + new SessionManager(screen).getUserCounts();
    }

    /** The last page: the end text with its last line, then back to the story list, the page reset. */
    private void end(String firstLine) {
        page(firstLine);
        // The end text stays hidden until reveal(). Next then leads to the story list, and the
        // episode's saved page must be 0 again.
        assertFalse(shown(R.id.bolum_son_txt));
        reveal(screen);
        assertTrue(shown(R.id.bolum_son_txt));
        click(screen, R.id.next);
        assertEquals("StoryListActivity", nextScreen(screen));
        assertEquals(0, savedPage(episode));
    }

    @Test
    public void episode5() {
        user(5, 2, false);
        open(0);
        assertFalse(shown(R.id.txt1));
        turn(screen);
        page("5 · 0");
        turn(screen);
        // The user starts with 2 iye, so the pick is refused. With 12 after the ad, the pick
        // leaves the 7 checked below.
        refusedThenPaid(1, 12);
        page("5 · 9");
        paid(7, "1_5_1", false, true, false);

        // Option 2 at page 12 takes the iye from 7 to 2. Reopening page 12 must then replay that
        // saved choice.
        open(12);
        page("5 · 28");
        turn(screen);
        pick(2);
        page("5 · 41");
        paid(2, "1_5_2", false, false, true);
        open(12);
        saved("5 · 41");

        open(30);
        // Just opening page 30 unlocks: index 6 of the episodes list is added as false, and new
        // infos, characters and counts appear.
        assertEquals("[true, true, true, true, true, true, false] {8=false, 9=false} {7=false, 8=false} "
                + "{countInfo=2, countCharacter=2}", unlocked());
        for (int i = 0; i < 4; i++) turn(screen);
        end("5 · 84");
    }

    @Test
    public void episode6() {
        user(6, 7, false);
        open(7);
        page("6 · 18");
        turn(screen);
        pick(0);
        page("6 · 20");
        paid(2, "1_6_2", true, false);
        // Picking option 0 here leaves the episode-6 choice session false, the value that episode7
        // and episode8 set by hand to reach their other paths.
        assertFalse(new SessionManager(screen).getEpisode6ChoiceSession());

        open(16);
        turn(screen);
        // With 2 iye left, the pick at page 16 is refused and nothing is saved under 1_6_3.
        pick(1);
        assertEquals(screen.getString(R.string.SecimUyari), ShadowToast.getTextOfLatestToast());
        assertNull(db("choices/1_6_3"));
        open(7);
        saved("6 · 20");

        open(26);
        assertEquals("[true, true, true, true, true, true, true, false] {10=false} "
                + "{11=false, 12=false, 9=false, 10=false} {countInfo=1, countCharacter=4}", unlocked());
        turn(screen);
        turn(screen);
        end("6 · 77");
    }

    @Test
    public void episode7() {
        user(7, 2, false);
        open(18);
        page("7 · 50");
        turn(screen);
        refusedThenPaid(0, 7);
        page("7 · 53");
        paid(5, "1_7_1", true, false); // 5 paid, 3 points won back
        open(18);
        saved("7 · 53");

        open(37);
        assertEquals("[true, true, true, true, true, true, true, true, false] {11=false, 12=false} "
                + "{13=false, 14=false, 15=false, 16=false} {countInfo=2, countCharacter=4}", unlocked());
        end("7 · 99");

        // The other choice of episode 6 plays pages 38 to 71, whose bad end starts the path over
        new SessionManager(screen).createEpisode6ChoiceSession(false);
        // With the choice session false, page 0 opens on 7 · 101 of the other path.
        open(0);
        page("7 · 101");
        open(71);
        reveal(screen);
        // Page 71 is a bad end: next stays hidden, and start over clears every saved choice and
        // returns to 7 · 101.
        assertFalse(shown(R.id.next));
        click(screen, R.id.startOver);
        assertFalse(shown(R.id.startOver));
        assertNull(db("choices"));
        page("7 · 101");
    }

    @Test
    public void episode8() {
        user(8, 2, false);
        open(0);
        assertFalse(shown(R.id.txt1));
        turn(screen);
        page("8 · 0");
        turn(screen);
        page("8 · 3");
        turn(screen);
        refusedThenPaid(1, 7);
        page("8 · 18");
        paid(2, "1_8_1", false, true);
        open(2);
        saved("8 · 18");

        open(27);
        assertEquals("[true, true, true, true, true, true, true, true, true, false] {13=false, 14=false} "
                + "{17=false, 18=false} {countInfo=2, countCharacter=2}", unlocked());
        for (int i = 0; i < 4; i++) turn(screen);
        end("8 · 78");

        new SessionManager(screen).createEpisode6ChoiceSession(false);
        open(0);
        turn(screen);
        page("8 · 80");
    }

    @Test
    public void aReadEpisodeEndsWithoutUnlockingAgain() {
        // Ending pages of episodes 5 to 8, indexed by n - 5.
        int[] ends = {30, 26, 37, 27};
        for (int n = 5; n <= 8; n++) {
            user(n, 60, true);
            open(ends[n - 5]);
            // A user who has read everything holds n+2 true entries. Opening the end must leave
            // that list as it is and write no infos, characters or counts.
            assertEquals(Collections.nCopies(n + 2, true) + " null null {countInfo=0, countCharacter=0}", unlocked());
        }
    }

    @Test
    public void everyEndingMarksItsEpisodeRead() {
        // Set once on the application before the loop, so the pages listed are endings of the
        // other path.
        new SessionManager(RuntimeEnvironment.getApplication()).createEpisode6ChoiceSession(false);
        for (int[] end : new int[][] {{6, 54}, {6, 58}, {7, 61}, {7, 69}, {8, 57}}) {
            user(end[0], 60, false);
            open(end[1]);
            assertEquals(true, db("episodes/" + end[0]));
        }
    }

    @Test
    public void anEndingReachedOfflineIsShownAndMarkedOnRetry() {
        for (int[] end : new int[][] {{5, 30, 74}, {6, 26, 71}, {7, 37, 99}, {8, 27, 66}}) {
            user(end[0], 60, false);
            // Each triple is episode, marking page and the line number expected there. Opening one
            // page earlier means the marking page is reached through offlineThenRetry.
            open(end[1] - 1);
            offlineThenRetry(screen, end[0], end[1]);
            page(end[0] + " · " + end[2]);
        }
    }

    /** Triples of episode, page and where next leads from there: a page's first line, or the story list. */
    private void turns(Object... steps) {
        // steps is read three at a time, so its length must be a multiple of three.
        for (int i = 0; i < steps.length; i += 3) {
            // Setting episode directly lets open() reuse the episodes array of user(8, 60, true),
            // which has every episode up to 9 read.
            episode = (int) steps[i];
            open((int) steps[i + 1]);
            turn(screen);
            if (steps[i + 2].equals("list")) assertEquals("StoryListActivity", nextScreen(screen));
            else page((String) steps[i + 2]);
        }
    }

    @Test
    public void branchesRejoinAndEveryEndingLeadsToTheList() {
        user(8, 60, true);
        turns(5, 4, "5 · 13", 5, 13, "5 · 43", 5, 16, "5 · 43", 5, 22, "5 · 63", 6, 18, "6 · 53", 6, 43, "6 · 132",
                6, 56, "list", 6, 59, "list", 7, 19, "7 · 59", 7, 24, "7 · 71", 7, 28, "7 · 81", 7, 34, "7 · 99",
                8, 6, "8 · 27", 8, 11, "8 · 30", 8, 19, "8 · 52", 8, 22, "8 · 58");
        // The second halves of episodes 7 and 8, after the other choice of episode 6
        new SessionManager(screen).createEpisode6ChoiceSession(false);
        turns(7, 41, "7 · 114", 7, 53, "7 · 150", 7, 67, "list", 8, 44, "8 · 115", 8, 51, "8 · 133",
                8, 54, "8 · 140", 8, 58, "list");
    }
}
