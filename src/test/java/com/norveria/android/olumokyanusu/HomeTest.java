/*
 * Robolectric tests of MainActivity and the ad flow of the screen its plus button opens. They use
 * AppTest helpers that seed a signed-in user's record and read or write it through db(). They
 * check that a signed-out start goes to LoginActivity, and that home shows the stored iye and
 * badge counts and opens each menu screen. They also check that a missing record is created, that
 * reading an episode unlocks the next, that the day's ad count is cleared on a new date, that the
 * privacy dialog returns until accepted, and that watched ads add iye up to a daily limit.
 */
package com.norveria.android.olumokyanusu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.norveria.android.olumokyanusu.activity.MainActivity;
import com.norveria.android.olumokyanusu.b.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Job 6, the home screen, and job 13, the reward ad opened from its plus button. */
public class HomeTest extends AppTest {

    @Test
    public void homeShowsTheIyeAndTheBadgesAndItsButtonsOpenTheirScreens() {
        // Built with no signed-in user, home forwards to LoginActivity and finishes itself.
        Activity out = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals("LoginActivity", nextScreen(out));
        assertTrue(out.isFinishing());
        signedIn("ada@example.com", 60, true, false);
        // The info count of 3 set here shows on the info badge, while the character badge, with no
        // count set, is gone.
        new SessionManager(RuntimeEnvironment.getApplication()).createInfoSession(3);
        Activity home = start(MainActivity.class);
        assertEquals(View.VISIBLE, home.findViewById(R.id.home).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.progressBar).getVisibility());
        assertEquals("60", text(home, R.id.iye));
        assertEquals("3", text(home, R.id.item_count_info));
        assertEquals(View.GONE, home.findViewById(R.id.item_count_character).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        // buttons and screens are parallel arrays: clicking buttons[i] must open screens[i].
        int[] buttons = {R.id.story_btn, R.id.info_btn, R.id.charackter_btn, R.id.settings, R.id.plus_btn};
        String[] screens = {"StoryListActivity", "InfoListActivity", "CharacterListActivity", "SettingActivity", "PurchaseActivity"};
        for (int i = 0; i < buttons.length; i++) {
            click(home, buttons[i]);
            assertEquals(screens[i], nextScreen(home));
        }
        // After the clicks, the session's countInfo reads 0 where 3 was set before.
        assertEquals(0, (int) new SessionManager(home).getUserCounts().get("countInfo"));
    }

    @Test
    public void aUserWithoutARecordGetsOneAndAClosedHomeHearsNoMoreOfIt() {
        // Only an auth account exists, with no database record. After setup() and idle(), home
        // must have written episodes 0 and 1 as false, 60 iye and the email.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ada@example.com", "secret1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals(false, db("episodes/0"));
        assertEquals(false, db("episodes/1"));
        assertEquals(60L, db("iye"));
        assertEquals("ada@example.com", db("email"));
        assertEquals("60", text(controller.get(), R.id.iye));

        db("onay", true);
        // Once home is destroyed, turning onay back to false must not change the count of shown
        // dialogs.
        controller.pause().stop().destroy();
        int shown = ShadowDialog.getShownDialogs().size();
        db("onay", false);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aReadEpisodeUnlocksTheNextAndEpisodeFourBringsTenIye() {
        // With episodes 0 to 3 read and 20 iye, starting home adds episode 4 as unread and raises
        // the iye to 30.
        signedIn("ada@example.com", 20, true, true, true, true);
        Activity home = start(MainActivity.class);
        assertEquals(false, db("episodes/4"));
        assertEquals(30L, db("iye"));
        assertEquals("30", text(home, R.id.iye));
        start(MainActivity.class);
        // Marking each of 4 to 7 read adds the next as false, yet episode 9 stays absent and the
        // iye stays 30, so the ten iye is not given again.
        for (int n = 4; n < 8; n++) {
            db("episodes/" + n, true);
            assertEquals(false, db("episodes/" + (n + 1)));
        }
        assertNull(db("episodes/9"));
        assertEquals(30L, db("iye"));
    }

    @Test
    public void theDaysAdCountIsClearedOnANewDayOnly() {
        DatabaseReference ref = signedIn("ada@example.com", 60, false, false);
        // The count is stored as a string, and the same-day start must keep it as "2".
        ref.child("watchedAdsCount").setValue("2");
        start(MainActivity.class);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, db("lastDate"));
        assertEquals("2", db("watchedAdsCount"));
        // 24 * 3600 * 1000 = 86,400,000 ms, one day, which fits in an int. Writing yesterday's
        // date must clear the count and put back today's date.
        Date yesterday = new Date(System.currentTimeMillis() - 24 * 3600 * 1000);
        db("lastDate", new SimpleDateFormat("yyyy-MM-dd").format(yesterday));
        assertNull(db("watchedAdsCount"));
        assertEquals(today, db("lastDate"));
    }

    @Test
    public void thePrivacyDialogComesBackUntilAccepted() {
        DatabaseReference ref = signedIn("ada@example.com", 60, false, false);
        ref.child("onay").setValue(false);
        start(MainActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button leaves onay false.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(false, db("onay"));
        int shown = ShadowDialog.getShownDialogs().size();
        // A change to the record, here the iye, must show exactly one more dialog. After the
        // positive click, onay is true and no further dialog appears.
        db("iye", 50);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(true, db("onay"));
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aWatchedAdAddsFiveIyeAndTheSixthOfTheDayIsRefused() throws Exception {
        signedIn("ada@example.com", 60, false, false);
        Activity home = start(MainActivity.class);
        click(home, R.id.plus_btn);
        Activity shop = next(home);
        assertEquals("60", text(shop, R.id.iye));
        // Five ads are left at first. One watch adds 5 (60 to 65), stores "1" and updates both the
        // shop and home.
        assertEquals(shop.getString(R.string.KalanReklam, 5), text(shop, R.id.ads_left));
        click(shop, R.id.btn_watch_ad);
        assertEquals(65L, db("iye"));
        assertEquals("1", db("watchedAdsCount"));
        assertEquals("65", text(shop, R.id.iye));
        assertEquals("65", text(home, R.id.iye));
        assertEquals(shop.getString(R.string.KalanReklam, 4), text(shop, R.id.ads_left));
        // Of five more clicks, four succeed (65 + 20 = 85, count "5"). The sixth of the day is
        // refused with R.string.ReklamLimit.
        for (int i = 0; i < 5; i++) click(shop, R.id.btn_watch_ad);
        assertEquals(85L, db("iye"));
        assertEquals("5", db("watchedAdsCount"));
        assertEquals(shop.getString(R.string.ReklamLimit), ShadowToast.getTextOfLatestToast());
    }
}
