/*
 * Robolectric tests for the story list, the info cards and the character grid, using AppTest's
 * sign-in, database and screen helpers. Rows are found by scrolling a RecyclerView to a position
 * and asking its layout manager for the view. Taps are real down and up touch events sent to the
 * list, so the adapters' own click handling runs. Which view id a row contains, such as story_txt
 * or story_txt_lock, shows which row type the adapter chose. The checks cover what gets started
 * next, toasts, database changes after a tap and labels in the language set by LocaleHelper.
 */
package com.norveria.android.olumokyanusu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.norveria.android.olumokyanusu.a.User;
import com.norveria.android.olumokyanusu.activity.CharacterListActivity;
import com.norveria.android.olumokyanusu.activity.Episode1Activity;
import com.norveria.android.olumokyanusu.activity.Episode2Activity;
import com.norveria.android.olumokyanusu.activity.InfoListActivity;
import com.norveria.android.olumokyanusu.activity.StoryListActivity;
import com.norveria.android.olumokyanusu.b.LocaleHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7, 9 and 10: the story list, the info cards and the characters, with the row types the adapters choose. */
public class ListsTest extends AppTest {

    /** The row at the position, scrolled into view. */
    private static View row(Activity activity, int list, int position) {
        // Scrolling and then idling lets the RecyclerView lay out the row; findViewByPosition
        // returns null for a position that is not laid out.
        RecyclerView view = activity.findViewById(list);
        view.scrollToPosition(position);
        idle();
        return view.getLayoutManager().findViewByPosition(position);
    }

    /** The text of the row's label with the given id (the id names the layout the adapter chose). */
    private static String label(Activity activity, int list, int position, int id) {
        // findViewById returns null when the adapter chose the other layout, so the cast and
        // getText fail, and the test with them.
        return ((TextView) row(activity, list, position).findViewById(id)).getText().toString();
    }

    /** Taps the row as a finger would. */
    private static void tap(Activity activity, int list, int position) {
        View row = row(activity, list, position);
        // Down then up, 5 px inside the row's top-left corner. getX and getY are relative to the
        // list, so the event is dispatched to the list itself, which routes it to the row as a
        // click.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.findViewById(list).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, row.getX() + 5, row.getY() + 5, 0));
        }
        idle();
    }

    @Test
    public void aNewUserHasEpisodeOneOpenAndTheRestLocked() {
        // Only create, with nobody signed in: the list sends the user to the login screen and
        // finishes itself.
        Activity out = Robolectric.buildActivity(StoryListActivity.class).create().get();
        idle();
        assertEquals("LoginActivity", nextScreen(out));
        assertTrue(out.isFinishing());
        // Two unread flags with 60 iye make episode 1 the only open row.
        signedIn("ada@example.com", 60, false, false);
        Activity list = start(StoryListActivity.class);
        assertEquals("60", text(list, R.id.iye));
        // Twelve rows, however few episode flags the user has.
        assertEquals(12, ((RecyclerView) list.findViewById(R.id.story_list)).getAdapter().getItemCount());
        assertEquals("Episode 1", label(list, R.id.story_list, 0, R.id.story_txt));
        assertEquals("Episode 2", label(list, R.id.story_list, 1, R.id.story_txt_lock));
        assertEquals("Episode 12", label(list, R.id.story_list, 11, R.id.story_txt_lock));

        // A locked row shows a toast and starts nothing.
        tap(list, R.id.story_list, 1);
        assertEquals("Episode 2 is locked.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        tap(list, R.id.story_list, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(Episode1Activity.class.getName(), intent.getComponent().getClassName());
        // For an unread episode the intent carries iye 60, life 10, isFirst false, no nextEpisode
        // extra and the user object.
        assertEquals(60, intent.getIntExtra("iye", 0));
        assertEquals(10, intent.getIntExtra("life", 0));
        assertFalse(intent.getBooleanExtra(StoryListActivity.KEY_IS_FIRST, true));
        assertFalse(intent.hasExtra(StoryListActivity.KEY_NEXT_EPISODE));
        assertEquals("ada@example.com", ((User) intent.getSerializableExtra("user")).getEmail());
    }

    @Test
    public void episodeThreeReadOpensEpisodeFourWithTenIyeAndRowsPassTheNextFlag() {
        signedIn("ada@example.com", 20, false, true, true, true);
        Activity list = start(StoryListActivity.class);
        // With the first three episodes read, the list adds episodes/4 as unread and raises iye
        // from 20 to 30.
        assertEquals(false, db("episodes/4"));
        assertEquals(30L, db("iye"));
        assertEquals("30", text(list, R.id.iye));
        assertEquals("Episode 4", label(list, R.id.story_list, 3, R.id.story_txt));
        assertEquals("Episode 5", label(list, R.id.story_list, 4, R.id.story_txt_lock));

        // Episode 2 is read and so is the one after it, so both isFirst and nextEpisode are passed
        // as true.
        tap(list, R.id.story_list, 1);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(Episode2Activity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra(StoryListActivity.KEY_IS_FIRST, false));
        assertTrue(intent.getBooleanExtra(StoryListActivity.KEY_NEXT_EPISODE, false));
    }

    @Test
    public void inEnglishEpisodesAfterSevenStayLockedAsNotAdded() {
        signedIn("ada@example.com", 20, true, true, true, true, true, true, true, true, true);
        Activity list = start(StoryListActivity.class);
        assertEquals("Episode 7", label(list, R.id.story_list, 6, R.id.story_txt));
        assertEquals("Episode 8", label(list, R.id.story_list, 7, R.id.story_txt_lock));
        // In English, the episode 8 row stays locked although the stored progress would open it,
        // and a tap only shows the not-added toast.
        tap(list, R.id.story_list, 7);
        assertEquals("This episode has not been added yet.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void aLanguageChangedElsewhereRestartsTheList() {
        signedIn("ada@example.com", 20, false, false);
        ActivityController<StoryListActivity> list = Robolectric.buildActivity(StoryListActivity.class).setup();
        // The locale is changed while the list is paused, so resume makes the list start itself
        // again and finish.
        LocaleHelper.setLocale(RuntimeEnvironment.getApplication(), "tr");
        list.pause().resume();
        assertEquals("StoryListActivity", nextScreen(list.get()));
        assertTrue(list.get().isFinishing());
        // A list started afterwards shows Turkish labels.
        assertEquals("B\u00f6l\u00fcm 2", label(start(StoryListActivity.class), R.id.story_list, 1, R.id.story_txt_lock));
    }

    @Test
    public void infoCardsShowTheUnlockedOnesNewOnesMarkedAndATapReadsOneInTurkish() throws Exception {
        LocaleHelper.setLocale(RuntimeEnvironment.getApplication(), "tr");
        DatabaseReference ref = signedIn("ada@example.com", 20, false, true);
        // Info 1 was already seen (true) and info 2 is new (false).
        ref.child("infos").child("1").setValue(true);
        ref.child("infos").child("2").setValue(false);
        Activity list = start(InfoListActivity.class);
        assertEquals(View.GONE, list.findViewById(R.id.info_yok).getVisibility());
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("Bilgi 1", label(list, R.id.recycler_view, 0, R.id.title));
        // A new card uses the title_new layout.
        assertEquals("Bilgi 2", label(list, R.id.recycler_view, 1, R.id.title_new));

        tap(list, R.id.recycler_view, 1);
        // The tap marks the card seen in the database, and the row switches to the normal title
        // layout.
        assertEquals(true, db("infos/2"));
        assertEquals("Bilgi 2", label(list, R.id.recycler_view, 1, R.id.title));
        Activity detail = next(list);
        assertEquals("Bilgi 2", text(detail, R.id.name_info));
        assertEquals("Bilgi 2 metni.", text(detail, R.id.info_detail));
        assertEquals("Kaynak: Kaynak 2", text(detail, R.id.source));
    }

    @Test
    public void inEnglishInfoCardsAfterTwelveAreLeftOutAndNoCardSaysSo() throws Exception {
        DatabaseReference ref = signedIn("ada@example.com", 20, false, true);
        Activity list = start(InfoListActivity.class);
        // With no infos, the empty-state text is shown.
        assertEquals(View.VISIBLE, list.findViewById(R.id.info_yok).getVisibility());
        assertEquals("No info yet.", text(list, R.id.info_yok));

        // Cards added while the list is open appear after idle because the list follows the
        // database. Info 13 is left out in English, which leaves one card.
        ref.child("infos").child("1").setValue(false);
        ref.child("infos").child("13").setValue(false);
        idle();
        assertEquals(View.GONE, list.findViewById(R.id.info_yok).getVisibility());
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("Info 1", label(list, R.id.recycler_view, 0, R.id.title_new));
        tap(list, R.id.recycler_view, 0);
        Activity detail = next(list);
        assertEquals("Text of info 1.", text(detail, R.id.info_detail));
        assertEquals("Source: Source 1", text(detail, R.id.source));
    }

    @Test
    public void charactersShowTheUnlockedCardsNewOnesMarkedAndLockedOnesSayTheyAreLocked() throws Exception {
        DatabaseReference ref = signedIn("ada@example.com", 20, false, true);
        ref.child("characters").child("1").setValue(false);
        ref.child("characters").child("2").setValue(true);
        Activity grid = start(CharacterListActivity.class);
        int list = R.id.recycler_view_character;
        // 24 cells however many are unlocked, because locked characters are shown too.
        assertEquals(24, ((RecyclerView) grid.findViewById(list)).getAdapter().getItemCount());
        assertEquals(R.id.img_character_new, row(grid, list, 0).getId());
        assertEquals(R.id.img_character, row(grid, list, 1).getId());
        // Position 2 has no entry yet shares the img_character id with a seen one, so only its tap
        // tells it apart.
        assertEquals(R.id.img_character, row(grid, list, 2).getId());

        tap(grid, list, 2);
        assertEquals("Bu karakter hen\u00fcz a\u00e7\u0131lmad\u0131!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(grid).getNextStartedActivity());

        tap(grid, list, 0);
        // The tap marks the character seen; the database write fires the user listener again but
        // must not add another listener.
        assertEquals(true, db("characters/1"));
        assertEquals(1, listeners().size()); // the user's record only, however often it changes
        assertEquals(R.id.img_character, row(grid, list, 0).getId());
        Activity detail = next(grid);
        // The detail screen shows the tapped character's fields with their English labels.
        assertEquals("Height: 170", text(detail, R.id.character_height));
        assertEquals("Weight: 60", text(detail, R.id.character_kilo));
        assertEquals("Date of Birth: 1 January", text(detail, R.id.character_birth));
        assertEquals("About: About character 1.", text(detail, R.id.character_about));
    }
}
