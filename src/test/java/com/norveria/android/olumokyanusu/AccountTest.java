/*
 * Robolectric tests for signing up through the privacy dialog and for logging in, run against the
 * app's database and auth through AppTest's helpers. Each test drives a screen by typing into the
 * email and password fields and clicking. It then checks three things: the toast or field error
 * shown, what the database and the current user hold afterwards, and which screen was started
 * next, if any.
 */
package com.norveria.android.olumokyanusu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.norveria.android.olumokyanusu.activity.LoginActivity;
import com.norveria.android.olumokyanusu.activity.MainActivity;
import com.norveria.android.olumokyanusu.activity.SignupActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Jobs 4 and 5: signing up through the privacy dialog, and logging in. */
public class AccountTest extends AppTest {

    private static final FirebaseAuth auth = FirebaseAuth.getInstance();

    private static void type(Activity screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
    }

    /** Taps "sign up", checks the privacy dialog is up and answers it with the given button. */
    private static void signUp(Activity screen, String email, String password, int button) {
        type(screen, email, password);
        click(screen, R.id.sign_up_button);
        // The sign-up button must raise the privacy dialog first. The test's inputs are only
        // checked after the chosen button of that dialog is pressed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        // Lets the auth and database callbacks triggered by the button run before the caller
        // asserts.
        idle();
    }

    private static CharSequence error(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getError();
    }

    @Test
    public void signingUpWritesTheNewUsersRecordAndOpensHome() throws Exception {
        Activity screen = start(SignupActivity.class);
        signUp(screen, "ada@example.com", "secret1", DialogInterface.BUTTON_POSITIVE);
        String user = "Users/" + auth.getCurrentUser().getUid();
        assertEquals("ada@example.com", read(user + "/email"));
        // Expects the sign-up record to start with 60 iye, two unread episodes and onay set. The
        // home screen then shows the same "60".
        assertEquals(60L, read(user + "/iye"));
        assertEquals(Arrays.asList(false, false), read(user + "/episodes"));
        assertEquals(true, read(user + "/onay"));
        assertTrue(screen.isFinishing());
        Activity home = next(screen);
        assertEquals(MainActivity.class, home.getClass());
        assertEquals("60", text(home, R.id.iye));
    }

    @Test
    public void cancelledDialogAndEmptyOrShortInputSendNothing() {
        Activity screen = start(SignupActivity.class);
        // Refusing the privacy dialog must send nothing, not even a validation toast.
        signUp(screen, "ada@example.com", "secret1", DialogInterface.BUTTON_NEGATIVE);
        assertNull(ShadowToast.getLatestToast());
        signUp(screen, " ", "secret1", DialogInterface.BUTTON_POSITIVE);
        assertEquals(screen.getString(R.string.EmailUyari), ShadowToast.getTextOfLatestToast());
        signUp(screen, "ada@example.com", "", DialogInterface.BUTTON_POSITIVE);
        assertEquals(screen.getString(R.string.SifreUyari), ShadowToast.getTextOfLatestToast());
        // Expects the input to be trimmed before the length check. " 12345 " becomes five
        // characters and draws the length warning rather than a server call.
        signUp(screen, "ada@example.com", " 12345 ", DialogInterface.BUTTON_POSITIVE);
        assertEquals(screen.getString(R.string.SifreUzunlukUyari), ShadowToast.getTextOfLatestToast());
        // After all four attempts no account is signed in and no other screen has been started.
        assertNull(auth.getCurrentUser());
        assertNull(nextScreen(screen));
    }

    @Test
    public void badOrTakenEmailIsShownOnTheEmailField() {
        // Creating the account signs it in, so signOut leaves an existing email with no current
        // user. That is the state in which sign-up should hit a taken address.
        auth.createUserWithEmailAndPassword("ada@example.com", "secret1");
        auth.signOut();
        Activity screen = start(SignupActivity.class);
        signUp(screen, "ada@example", "secret1", DialogInterface.BUTTON_POSITIVE);
        // Server-side errors appear as an error on the email field, not as a toast. An address
        // without a domain suffix gets GecersizMail, and a taken one gets KullaniciVar.
        assertEquals(screen.getString(R.string.GecersizMail), String.valueOf(error(screen, R.id.email)));
        signUp(screen, "ada@example.com", "secret2", DialogInterface.BUTTON_POSITIVE);
        assertEquals(screen.getString(R.string.KullaniciVar), String.valueOf(error(screen, R.id.email)));
        assertTrue(screen.findViewById(R.id.email).isFocused());
        // After a failed attempt the spinner is hidden again and the email field has focus.
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        assertNull(auth.getCurrentUser());
        assertNull(nextScreen(screen));
    }

    @Test
    public void loggingInOpensHome() {
        auth.createUserWithEmailAndPassword("ada@example.com", "secret1");
        auth.signOut();
        Activity screen = start(LoginActivity.class);
        type(screen, "ada@example.com", "secret1");
        click(screen, R.id.btn_login);
        // click() idles the looper, so the sign-in callback has already run here.
        assertEquals("ada@example.com", auth.getCurrentUser().getEmail());
        // nextScreen returns only the simple class name, hence the bare string.
        assertEquals("MainActivity", nextScreen(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wrongPasswordOrEmptyFieldsKeepTheLogInScreen() {
        auth.createUserWithEmailAndPassword("ada@example.com", "secret1");
        auth.signOut();
        Activity screen = start(LoginActivity.class);
        type(screen, "", "secret1");
        click(screen, R.id.btn_login);
        assertEquals(screen.getString(R.string.EmailUyari), ShadowToast.getTextOfLatestToast());
        // A password of only a space trims to empty and draws SifreUyari, not a sign-in attempt.
        type(screen, "ada@example.com", " ");
        click(screen, R.id.btn_login);
        assertEquals(screen.getString(R.string.SifreUyari), ShadowToast.getTextOfLatestToast());
        type(screen, "ada@example.com", "secret2");
        click(screen, R.id.btn_login);
        // The toast text comes from the auth exception's message, so only a fragment of it is
        // matched.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("password is invalid"));
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        assertNull(auth.getCurrentUser());
        assertNull(nextScreen(screen));
        // On failure the login screen stays open and no user is signed in.
        assertFalse(screen.isFinishing());
    }
}
