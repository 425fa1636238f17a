/*
 * Robolectric tests for the settings screen reached from the home screen: language, email,
 * password, starting over, deleting the account, logging out, links and music. open signs in
 * unless the test already set record, opens home and clicks through to settings, keeping home and
 * the user's database path in fields for later checks. answer clicks a button, fills whichever of
 * four known fields the latest AlertDialog contains with texts in a fixed order, and presses a
 * dialog button. logIn signs out and tries credentials through FirebaseAuth, so tests check the
 * real effect of each change.
 */
package com.norveria.android.olumokyanusu;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.norveria.android.olumokyanusu.activity.MainActivity;
import com.norveria.android.olumokyanusu.activity.SettingActivity;
import com.norveria.android.olumokyanusu.b.LocaleHelper;
import com.norveria.android.olumokyanusu.b.SessionManager;
import com.norveria.android.olumokyanusu.services.BackgroundSoundService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/** Job 11: the settings screen, opened from the home screen's settings button. */
public class SettingsTest extends AppTest {
    /**
     * One FirebaseAuth instance shared by open and logIn.
     */
    private final FirebaseAuth auth = FirebaseAuth.getInstance();
    private Activity home;
    /**
     * Set by open, or earlier by a test that must seed the record before the screen opens.
     */
    private DatabaseReference record;
    /**
     * Path prefix made of Users, the current uid and a trailing slash, used with read to check the
     * record's fields.
     */
    private String user;

    /** Signs Ada in (unless the test did), opens the home screen and from it the settings. */
    private SettingActivity open() throws Exception {
        // 40 iye with three episode flags.
        if (record == null) record = signedIn("ada@example.com", 40, true, true, false);
        user = "Users/" + auth.getCurrentUser().getUid() + "/";
        home = start(MainActivity.class);
        click(home, R.id.settings);
        // next returns the activity the click started, cast to SettingActivity.
        return (SettingActivity) next(home);
    }

    /** Taps the button, fills the dialog's fields in order and presses one of its buttons. */
    private static void answer(Activity screen, int button, int which, String... texts) {
        click(screen, button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        int k = 0;
        // Fields missing from the dialog are null and skipped, so texts lists only the fields
        // present, in this order; the email dialog takes the new email, then the password.
        for (int id : new int[] {R.id.new_email, R.id.password, R.id.old_password, R.id.new_password}) {
            EditText field = dialog.findViewById(id);
            // Passing fewer texts than the dialog has fields throws
            // ArrayIndexOutOfBoundsException.
            if (field != null) field.setText(texts[k++]);
        }
        // which is a DialogInterface button constant; idle then lets the click's work finish.
        dialog.getButton(which).performClick();
        idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private boolean logIn(String email, String password) {
        auth.signOut();
        // The task's result is read at once, without waiting on it.
        return auth.signInWithEmailAndPassword(email, password).isSuccessful();
    }

    @Test
    public void languageChangesThisScreenAndTheNext() throws Exception {
        SettingActivity screen = open();
        assertEquals("Change Email", text(screen, R.id.editEmail));
        // The negative button picks Turkish and the positive one English.
        answer(screen, R.id.changeLang, BUTTON_NEGATIVE);
        assertEquals("tr", LocaleHelper.getLanguage(screen));
        assertEquals("E-postayı Değiştir", text(screen, R.id.editEmail));
        assertEquals("Bizi takip et", text(screen, R.id.txt_takipEt));
        assertEquals("Ayarlar", screen.getSupportActionBar().getTitle());
        assertTrue(new SessionManager(screen).getLangSession());
        // A newly started settings screen is also in Turkish, since the choice is stored.
        assertEquals("Çıkış Yap", text(start(SettingActivity.class), R.id.logout));

        answer(screen, R.id.changeLang, BUTTON_POSITIVE);
        assertEquals("en", LocaleHelper.getLanguage(screen));
        assertEquals("Delete Account", text(screen, R.id.deleteAccount));
    }

    /** A language changed while away restarts episodes 1 to 7 with the extras they were opened with. */
    @Test
    public void languageChangeRestartsEpisodesWithTheirExtras() {
        signedIn("ada@example.com", 60, true, true);
        for (int n = 1; n <= 7; n++) {
            // All nine flags are true. Each of episodes 1 to 7 must restart itself with isFirst,
            // nextEpisode and the user intact.
            Intent restart = restartedOnLanguageChange(episode(n), extras(n, 60, Collections.nCopies(9, true)));
            assertTrue(n + "", restart.getBooleanExtra("isFirst", false) && restart.getBooleanExtra("nextEpisode", false));
            assertNotNull(restart.getSerializableExtra("user"));
        }
    }

    /** What the screen, opened in English with the intent, starts when resumed after a switch to Turkish. */
    private static Intent restartedOnLanguageChange(Class<? extends Activity> screen, Intent intent) {
        // English at setup and Turkish before resume, because pausing and resuming is when the
        // activity notices the change.
        LocaleHelper.setLocale(RuntimeEnvironment.getApplication(), "en");
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        LocaleHelper.setLocale(RuntimeEnvironment.getApplication(), "tr");
        controller.pause().resume();
        Intent restart = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(screen.getName(), restart.getComponent().getClassName());
        return restart;
    }

    @Test
    public void emailChangesWithTheRightPasswordOnly() throws Exception {
        SettingActivity screen = open();
        // A wrong password shows the warning toast and leaves the stored email as it was.
        answer(screen, R.id.editEmail, BUTTON_POSITIVE, "bea@example.com", "wrong1");
        assertEquals(screen.getString(R.string.SifreDegisUyari), toast());
        assertEquals("ada@example.com", read(user + "email"));

        answer(screen, R.id.editEmail, BUTTON_POSITIVE, "bea@example.com", "secret1");
        assertEquals(screen.getString(R.string.EmailDegisBasarili), toast());
        assertEquals("bea@example.com", read(user + "email"));
        // After the change the old email no longer signs in, while the new one does with the same
        // password.
        assertFalse(logIn("ada@example.com", "secret1"));
        assertTrue(logIn("bea@example.com", "secret1"));
    }

    @Test
    public void passwordChangeMakesTheNewOneTheLogIn() throws Exception {
        SettingActivity screen = open();
        answer(screen, R.id.editPassword, BUTTON_POSITIVE, "secret1", "secret2");
        assertEquals(screen.getString(R.string.SifreDegisBasarili), toast());
        // No password field is kept in the user's record.
        assertNull(read(user + "password"));
        assertFalse(logIn("ada@example.com", "secret1"));
        assertTrue(logIn("ada@example.com", "secret2"));
    }

    @Test
    public void passwordStaysWhenTheOldIsWrongOrTheNewTooShort() throws Exception {
        SettingActivity screen = open();
        // Two failures, first a wrong old password and then a three-character new one; each shows
        // a toast, the last one the failure text.
        answer(screen, R.id.editPassword, BUTTON_POSITIVE, "wrong1", "secret2");
        answer(screen, R.id.editPassword, BUTTON_POSITIVE, "secret1", "abc");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(screen.getString(R.string.SifreDegisBasarisiz), toast());
        assertNull(read(user + "password"));
        assertTrue(logIn("ada@example.com", "secret1"));
    }

    @Test
    public void startOverClearsProgressAndSessionButKeepsIyeAndTheDaysAds() throws Exception {
        record = signedIn("ada@example.com", 40, true, true, false);
        // Seeds values that starting over must keep (watchedAdsCount) or clear (choices, infos,
        // the saved page 5 and the info count).
        record.child("watchedAdsCount").setValue("3");
        record.child("choices/1_1_1/0").setValue(true);
        record.child("infos/0").setValue(true);
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.createCurrentPage5Session(7);
        session.createInfoSession(2);
        SettingActivity screen = open();
        answer(screen, R.id.startOver, BUTTON_POSITIVE);
        assertEquals(screen.getString(R.string.BastanBaslaBasarili), toast());
        // Progress goes back to two unread episodes while iye, email and onay stay.
        assertEquals(Arrays.asList(false, false), read(user + "episodes"));
        assertEquals(40L, read(user + "iye"));
        assertEquals("ada@example.com", read(user + "email"));
        assertEquals(true, read(user + "onay"));
        assertEquals("3", read(user + "watchedAdsCount"));
        // lastDate is today's date in yyyy-MM-dd form.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), read(user + "lastDate"));
        assertNull(read(user + "choices"));
        assertNull(read(user + "infos"));
        assertEquals(0, session.getCurrentPage5Session());
        assertEquals(0, (int) session.getUserCounts().get("countInfo"));
        // The screen goes back to home and finishes itself.
        assertEquals("MainActivity", nextScreen(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deletedAccountIsSignedOutAndRefused() throws Exception {
        SettingActivity screen = open();
        answer(screen, R.id.deleteAccount, BUTTON_POSITIVE);
        assertEquals(screen.getString(R.string.HesapSilBasarili), toast());
        // Deletion signs out, opens the start screen, finishes home, and the old credentials are
        // refused afterwards.
        assertNull(auth.getCurrentUser());
        assertEquals("StartActivity", nextScreen(screen));
        assertTrue(home.isFinishing());
        assertFalse(logIn("ada@example.com", "secret1"));
    }

    @Test
    public void logOutSignsOutAndShowsTheStartScreen() throws Exception {
        SettingActivity screen = open();
        click(screen, R.id.logout);
        assertNull(auth.getCurrentUser());
        assertEquals("StartActivity", nextScreen(screen));
        // Both the home screen and the settings screen finish.
        assertTrue(home.isFinishing() && screen.isFinishing());
    }

    @Test
    public void linksOpenTheStudiosPages() throws Exception {
        SettingActivity screen = open();
        int[] buttons = {R.id.btn_insta, R.id.btn_facebook, R.id.btn_twitter};
        String[] pages = {"https://www.instagram.com/example_studio/", "https://www.facebook.com/example_studio/",
                "https://twitter.com/example_studio/"};
        // Each button must open its page through an ACTION_VIEW intent, in the same order as the
        // buttons.
        for (int i = 0; i < 3; i++) {
            click(screen, buttons[i]);
            Intent intent = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(pages[i], intent.getDataString());
        }
    }

    @Test
    public void musicButtonStartsTheMusicAndStoresItOn() throws Exception {
        SettingActivity screen = open();
        // Turning the music off on the home screen first makes the settings button's effect
        // visible.
        click(home, R.id.sound); // switched off on the home screen
        assertFalse(new SessionManager(screen).getMusicSession());
        click(screen, R.id.changeMusic);
        assertEquals(BackgroundSoundService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
        assertTrue(new SessionManager(screen).getMusicSession());
        // A new home screen shows the on icon, read from the stored setting.
        ImageView icon = start(MainActivity.class).findViewById(R.id.sound);
        assertEquals(R.drawable.sound, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
