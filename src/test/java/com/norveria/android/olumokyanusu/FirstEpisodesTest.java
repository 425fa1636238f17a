package com.norveria.android.olumokyanusu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.norveria.android.olumokyanusu.activity.MainActivity;
import com.norveria.android.olumokyanusu.b.SessionManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Job 8 for episodes 0 to 4, each opened as the app opens it (0 from home, 1 to 4 as StoryListActivity does); the session and array rules beneath. */
public class FirstEpisodesTest extends AppTest {

    private Activity home;

    @Test
    public void episode0IsOpenedFromHomeWhileUnreadAndEndsOnTheList() {
        signedIn("ada@example.com", 60, false, false);
        home = start(MainActivity.class);
        Activity screen = open(0, 0);
        assertEquals(line(0, 0), text(screen, R.id.txt1));
        turn(screen);
        assertEquals(1, savedPage(0));
        assertEquals(line(0, 3), text(screen, R.id.txt1));
        readsToTheEnd(0, 11, "null", "null", "{countInfo=0, countCharacter=0}");
        click(home, R.id.story_btn);
        assertEquals("StoryListActivity", nextScreen(home));
    }

    @Test
    public void episode1ChoosesStartsOverAtTheBranchEndAndEnds() {
        Activity screen = chooses(1, 14, "1_1_2", 0, 15, 38);
        db("choices/1_1_1/0", true);
        turn(screen);
        turn(screen);
        reveal(screen); // page 17 ends its branch: only start over is offered
        assertEquals(View.GONE, screen.findViewById(R.id.next).getVisibility());
        click(screen, R.id.startOver);
        assertNull(db("choices"));
        assertEquals(0, savedPage(1));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.next).getVisibility());
        readsToTheEnd(1, 26, "[null, false, false]", "[null, false, false, false]", "{countInfo=2, countCharacter=3}");
    }

    @Test
    public void episode2ChoosesAndEnds() {
        chooses(2, 33, "1_2_4", 1, 37, 102);
        readsToTheEnd(2, 41, "{3=false, 4=false}", "{4=false}", "{countInfo=2, countCharacter=1}");
    }

    @Test
    public void episode3ChoosesAndEnds() {
        chooses(3, 32, "1_3_4", 1, 34, 89);
        readsToTheEnd(3, 36, "{5=false, 6=false}", "{5=false, 6=false}", "{countInfo=2, countCharacter=2}");
    }

    @Test
    public void episode4ChoosesAndEnds() {
        chooses(4, 23, "1_4_4", 1, 25, 62);
        readsToTheEnd(4, 27, "{7=false}", "null", "{countInfo=1, countCharacter=0}");
    }

    @Test
    public void theMarkingPageReachedOfflineIsShownAndMarkedOnRetry() {
        for (int[] end : new int[][] {{1, 26, 67}, {2, 41, 113}, {3, 36, 94}, {4, 27, 68}}) {
            user(10, end[0]);
            Activity screen = open(end[0], end[1] - 1);
            offlineThenRetry(screen, end[0], end[1]);
            assertEquals(line(end[0], end[2]), text(screen, R.id.txt1));
        }
    }

    @Test
    public void sessionDefaultsAndOnePageKeyPerEpisode() throws Exception {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        assertTrue(session.getMusicSession());
        assertFalse(session.getLangSession());
        assertTrue(session.isFirst());
        assertTrue(session.getEpisode6ChoiceSession());
        assertEquals(0, session.getUserIye());
        assertEquals(0, session.getPageRoot1Session().length);
        assertEquals("{countInfo=0, countCharacter=0}", session.getUserCounts().toString());
        for (int n = 0; n <= 12; n++) {
            assertEquals(0, SessionManager.class.getMethod("getCurrentPage" + n + "Session").invoke(session));
            SessionManager.class.getMethod("createCurrentPage" + n + "Session", int.class).invoke(session, n + 1);
        }
        for (int n = 0; n <= 12; n++) {
            assertEquals(n + 1, SessionManager.class.getMethod("getCurrentPage" + n + "Session").invoke(session));
        }
    }

    @Test
    public void arraysHoldEveryLineAndChoiceTheEpisodesRead() {
        int[] lines = {34, 75, 122, 96, 70, 87, 165, 188, 148, 207, 157, 354, 74};
        int[] choices = {0, 4, 8, 8, 8, 7, 10, 14, 14, 16, 12, 16, 8};
        for (int n = 0; n <= 12; n++) {
            assertTrue("Episode_" + n, array("Episode_" + n).length >= lines[n]);
            assertTrue("Episode" + n + "_Choice", n == 0 || array("Episode" + n + "_Choice").length >= choices[n]);
        }
    }

    /**
     * Episode n read from its choice page with 4 iye: the pick is refused with the toast. With 10 iye
     * the pick costs 5, is saved under its code and opens page `to`, whose first line is `first`.
     * A later reading replays the saved pick without the dialog; returns that screen.
     */
    private Activity chooses(int n, int choicePage, String code, int item, int to, int first) {
        user(4, n);
        Activity screen = open(n, choicePage);
        turn(screen);
        pick(item);
        assertEquals(screen.getString(R.string.SecimUyari), ShadowToast.getTextOfLatestToast());
        assertEquals(4L, db("iye"));
        assertNull(db("choices"));

        db("iye", 10);
        click(screen, R.id.next);
        pick(item);
        assertEquals(5L, db("iye"));
        assertEquals("5", text(screen, R.id.iye));
        assertEquals(item == 0 ? "[true, false]" : "[false, true]", String.valueOf(db("choices/" + code)));
        assertEquals(to, savedPage(n));
        assertEquals(line(n, first), text(screen, R.id.txt1));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        screen = open(n, choicePage);
        turn(screen);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(line(n, first), text(screen, R.id.txt1));
        assertEquals(5L, db("iye"));
        return screen;
    }

    /**
     * Episode n opened on `endPage` marks itself read for a first reading, unlocks the next episode, the
     * infos and characters given and the session counts; read on, its end text shows and the story list
     * follows, the session page back at 0. Read again once the next one is read, it writes nothing new
     * (infos and characters cleared first to see it).
     */
    private void readsToTheEnd(int n, int endPage, String infos, String characters, String counts) {
        Activity screen = open(n, endPage);
        assertEquals(true, db("episodes/" + n));
        assertEquals(false, db("episodes/" + (n + 1)));
        assertEquals(infos, String.valueOf(db("infos")));
        assertEquals(characters, String.valueOf(db("characters")));
        assertEquals(counts, new SessionManager(screen).getUserCounts().toString());
        for (int i = 0; i < 3 && !screen.isFinishing(); i++) turn(screen);
        assertTrue(screen.isFinishing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bolum_son_txt).getVisibility());
        assertEquals("StoryListActivity", nextScreen(screen));
        assertEquals(0, savedPage(n));
        if (n == 0) db("episodes/0", false); // unread again, so that Story opens it
        db("infos", null);
        db("characters", null);
        db("episodes/" + (n + 1), true);
        open(n, endPage);
        assertNull(db("infos"));
        assertNull(db("characters"));
        assertEquals(true, db("episodes/" + (n + 1)));
        assertEquals(counts, new SessionManager(screen).getUserCounts().toString());
    }

    /** A signed-in user with the given iye who has read episodes 0 to n-1 and not n. */
    private void user(int iye, int n) {
        Boolean[] episodes = new Boolean[n + 1];
        Arrays.fill(episodes, true);
        episodes[n] = false;
        signedIn("ada@example.com", iye, episodes);
    }

    /** Episode n on the page the session holds, started with the extras StoryListActivity gives from the record. */
    @SuppressWarnings("unchecked")
    private Activity open(int n, int page) {
        if (n == 0) { // the prologue is opened by the home screen's Story button
            click(home, R.id.story_btn);
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(episode(0).getName(), intent.getComponent().getClassName());
            return open(0, page, intent);
        }
        Map<String, Object> record = (Map<String, Object>) db("");
        return open(n, page, extras(n, ((Long) record.get("iye")).intValue(), (List<Boolean>) record.get("episodes")));
    }

    private static String line(int n, int i) {
        return array("Episode_" + n)[i];
    }

    private static String[] array(String name) {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        return res.getStringArray(res.getIdentifier(name, "array", RuntimeEnvironment.getApplication().getPackageName()));
    }
}
