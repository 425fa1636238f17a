/*
 * A Robolectric test that takes the home screen offline and checks that a dialog titled with
 * R.string.InternetYok appears, then that pressing its positive button while still offline brings
 * up a new dialog of the same kind. It uses AppTest helpers for sign-in, starting activities and
 * idle(), and ShadowDialog to reach the latest dialog.
 */
package com.norveria.android.olumokyanusu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.norveria.android.olumokyanusu.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 14: the home screen's "no internet" dialog when the connection is lost. */
public class ConnectionTest extends AppTest {

    /**
     * Takes the latest dialog from ShadowDialog and asserts that it is showing and that its
     * appcompat alertTitle view holds R.string.InternetYok. The cast requires the latest dialog to
     * be an appcompat AlertDialog.
     */
    private static AlertDialog shownInternetDialog(Activity home) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.InternetYok),
                ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        return dialog;
    }

    @Test
    public void losingTheConnectionOnHomeShowsTheDialogAndRetryWhileOfflineShowsItAgain() {
        signedIn("ada@example.com", 60, false, false);
        Activity home = start(MainActivity.class);
        Context app = RuntimeEnvironment.getApplication();
        // Clearing the shadow's active network info makes the device look offline. The
        // CONNECTIVITY_ACTION broadcast then tells receivers that the connection changed.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        AlertDialog dialog = shownInternetDialog(home);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // assertNotSame shows that retry produced a fresh dialog rather than leaving the same
        // instance as the latest.
        assertNotSame(dialog, shownInternetDialog(home));
    }
}
