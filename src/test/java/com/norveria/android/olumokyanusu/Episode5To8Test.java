package com.norveria.android.olumokyanusu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.norveria.android.olumokyanusu.a.User;
import com.norveria.android.olumokyanusu.activity.Episode5Activity;
import com.norveria.android.olumokyanusu.activity.Episode6Activity;
import com.norveria.android.olumokyanusu.activity.Episode7Activity;
import com.norveria.android.olumokyanusu.activity.Episode8Activity;
import com.norveria.android.olumokyanusu.b.SessionManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** Job 8 for episodes 5 to 8: lines, pages, paid and saved choices, the resumed page, the end and what it unlocks. */
public class Episode5To8Test extends AppTest {

    private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(Episode5Activity.class,
            Episode6Activity.class, Episode7Activity.class, Episode8Activity.class);

    private int accounts;
    private int episode;
    private Boolean[] episodes;
    private DatabaseReference ref;
    private String user;
    private Activity screen;

    /** A signed-in user with the given iye who has read the episodes before this one (and this one and the next when read). */
    private void user(int n, int iye, boolean read) {
        episode = n;
        episodes = new Boolean[n + (read ? 2 : 1)];
        Arrays.fill(episodes, true);
        episodes[n] = read;
        ref = signedIn("ep" + ++accounts + "@example.com", iye, episodes);
        user = "Users/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/";
    }

    private static SharedPreferences session() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("AndroidPref", 0);
    }

    /** The episode opened at the stored page, with the extras StoryListActivity gives it. */
    private void open(Class<? extends Activity> type, int page) {
        session().edit().putInt("currentPage_" + episode, page).commit();
        ArrayList<Boolean> list = new ArrayList<>(Arrays.asList(episodes));
        Intent intent = new Intent().putExtra("iye", 60).putExtra("choices", new HashMap<String, List<Boolean>>())
                .putExtra("life", 10).putExtra("isFirst", list.get(episode)).putExtra("user", new User("a", null, 60, list, 1, true));
        if (episode + 1 < list.size()) intent.putExtra("nextEpisode", list.get(episode + 1));
        screen = start(type, intent);
    }

    private boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Shows the page's further lines, one a tap, each only then. */
    private void lines() {
        for (int line : new int[] {R.id.txt2, R.id.txt3}) {
            if (!shown(R.id.txt_next)) break;
            assertFalse(shown(line) || shown(R.id.next));
            click(screen, R.id.txt_next);
            assertTrue(shown(line));
        }
        assertFalse(shown(R.id.txt_next));
    }

    private void turn() {
        lines();
        assertTrue(shown(R.id.next));
        click(screen, R.id.next);
    }

    private void page(String firstLine) {
        assertEquals(firstLine, text(screen, R.id.txt1));
    }

    /** Picks an option of the choice dialog showing now. */
    private void pick(int option) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(dialog.getListView()).performItemClick(option);
        idle();
    }

    /** A pick with too little iye: the toast, nothing saved; an ad's iye, and the choice asked again. */
    private void refusedThenPaid(int option, int iye) {
        pick(option);
        assertEquals(screen.getString(R.string.SecimUyari), ShadowToast.getTextOfLatestToast());
        assertNull(read(user + "choices"));
        ref.child("iye").setValue(iye);
        idle();
        click(screen, R.id.next);
        pick(option);
    }

    private void paid(long iye, String code, Boolean... saved) {
        assertEquals(Long.toString(iye), text(screen, R.id.iye));
        assertEquals(iye, read(user + "iye"));
        assertEquals(Arrays.asList(saved), read(user + "choices/" + code));
    }

    /** A saved choice leads on at once: no dialog, no iye. */
    private void saved(String firstLine) {
        Object iye = read(user + "iye");
        turn();
        page(firstLine);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(iye, read(user + "iye"));
    }

    private String unlocked() {
        return read(user + "episodes") + " " + read(user + "infos") + " " + read(user + "characters") + " "
                + new SessionManager(screen).getUserCounts();
    }

    /** The last page: the end text with its last line, then back to the story list, the page reset. */
    private void end(String firstLine) {
        page(firstLine);
        assertFalse(shown(R.id.bolum_son_txt));
        lines();
        assertTrue(shown(R.id.bolum_son_txt));
        click(screen, R.id.next);
        assertEquals("StoryListActivity", nextScreen(screen));
        assertEquals(0, session().getInt("currentPage_" + episode, -1));
    }

    @Test
    public void episode5() {
        user(5, 2, false);
        open(Episode5Activity.class, 0);
        assertFalse(shown(R.id.txt1));
        turn();
        page("5 · 0");
        turn();
        refusedThenPaid(1, 12);
        page("5 · 9");
        paid(7, "1_5_1", false, true, false);

        open(Episode5Activity.class, 12);
        page("5 · 28");
        turn();
        pick(2);
        page("5 · 41");
        paid(2, "1_5_2", false, false, true);
        open(Episode5Activity.class, 12);
        saved("5 · 41");

        open(Episode5Activity.class, 30);
        assertEquals("[true, true, true, true, true, true, false] {8=false, 9=false} {7=false, 8=false} "
                + "{countInfo=2, countCharacter=2}", unlocked());
        for (int i = 0; i < 4; i++) turn();
        end("5 · 84");
    }

    @Test
    public void episode6() {
        user(6, 7, false);
        open(Episode6Activity.class, 7);
        page("6 · 18");
        turn();
        pick(0);
        page("6 · 20");
        paid(2, "1_6_2", true, false);
        assertFalse(new SessionManager(screen).getEpisode6ChoiceSession());

        open(Episode6Activity.class, 16);
        turn();
        pick(1);
        assertEquals(screen.getString(R.string.SecimUyari), ShadowToast.getTextOfLatestToast());
        assertNull(read(user + "choices/1_6_3"));
        open(Episode6Activity.class, 7);
        saved("6 · 20");

        open(Episode6Activity.class, 26);
        assertEquals("[true, true, true, true, true, true, true, false] {10=false} "
                + "{11=false, 12=false, 9=false, 10=false} {countInfo=1, countCharacter=4}", unlocked());
        turn();
        turn();
        end("6 · 77");
    }

    @Test
    public void episode7() {
        user(7, 2, false);
        open(Episode7Activity.class, 18);
        page("7 · 50");
        turn();
        refusedThenPaid(0, 7);
        page("7 · 53");
        paid(5, "1_7_1", true, false); // 5 paid, 3 points won back
        open(Episode7Activity.class, 18);
        saved("7 · 53");

        open(Episode7Activity.class, 37);
        assertEquals("[true, true, true, true, true, true, true, true, false] {11=false, 12=false} "
                + "{13=false, 14=false, 15=false, 16=false} {countInfo=2, countCharacter=4}", unlocked());
        end("7 · 99");

        // The other choice of episode 6 plays pages 38 to 71, whose bad end starts the path over
        new SessionManager(screen).createEpisode6ChoiceSession(false);
        open(Episode7Activity.class, 0);
        page("7 · 101");
        open(Episode7Activity.class, 71);
        lines();
        assertFalse(shown(R.id.next));
        click(screen, R.id.startOver);
        assertFalse(shown(R.id.startOver));
        assertNull(read(user + "choices"));
        page("7 · 101");
    }

    @Test
    public void episode8() {
        user(8, 2, false);
        open(Episode8Activity.class, 0);
        assertFalse(shown(R.id.txt1));
        turn();
        page("8 · 0");
        turn();
        page("8 · 3");
        turn();
        refusedThenPaid(1, 7);
        page("8 · 18");
        paid(2, "1_8_1", false, true);
        open(Episode8Activity.class, 2);
        saved("8 · 18");

        open(Episode8Activity.class, 27);
        assertEquals("[true, true, true, true, true, true, true, true, true, false] {13=false, 14=false} "
                + "{17=false, 18=false} {countInfo=2, countCharacter=2}", unlocked());
        for (int i = 0; i < 4; i++) turn();
        end("8 · 78");

        new SessionManager(screen).createEpisode6ChoiceSession(false);
        open(Episode8Activity.class, 0);
        turn();
        page("8 · 80");
    }

    @Test
    public void aReadEpisodeEndsWithoutUnlockingAgain() {
        int[] ends = {30, 26, 37, 27};
        for (int n = 5; n <= 8; n++) {
            user(n, 60, true);
            open(SCREENS.get(n - 5), ends[n - 5]);
            assertEquals(Collections.nCopies(n + 2, true) + " null null {countInfo=0, countCharacter=0}", unlocked());
        }
    }

    @Test
    public void everyEndingMarksItsEpisodeRead() {
        new SessionManager(RuntimeEnvironment.getApplication()).createEpisode6ChoiceSession(false);
        for (int[] end : new int[][] {{6, 54}, {6, 58}, {7, 61}, {7, 69}, {8, 57}}) {
            user(end[0], 60, false);
            open(SCREENS.get(end[0] - 5), end[1]);
            assertEquals(true, read(user + "episodes/" + end[0]));
        }
    }

    /** Triples of episode, page and where next leads from there: a page's first line, or the story list. */
    private void turns(Object... steps) {
        for (int i = 0; i < steps.length; i += 3) {
            episode = (int) steps[i];
            open(SCREENS.get(episode - 5), (int) steps[i + 1]);
            turn();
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
