/*
 * Robolectric tests for the background music. The home screen's sound button stops or starts
 * BackgroundSoundService, swaps its icon and stores the setting in SessionManager; a later home
 * screen reads that setting to decide whether to start the music. The second test runs the service
 * on its own and inspects its media player field by reflection. icon and service turn a drawable
 * and a service intent into values that can be compared.
 */
package com.norveria.android.olumokyanusu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.norveria.android.olumokyanusu.activity.MainActivity;
import com.norveria.android.olumokyanusu.b.SessionManager;
import com.norveria.android.olumokyanusu.services.BackgroundSoundService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Job 12: the background music, switched from the home screen's sound button. */
public class MusicTest extends AppTest {

    private static int icon(Activity home) {
        // getCreatedFromResId gives the resource id the button's drawable was loaded from, so it
        // can be compared with the R.drawable ids.
        return shadowOf(((ImageView) home.findViewById(R.id.sound)).getDrawable()).getCreatedFromResId();
    }

    private static String service(Intent intent) {
        // Returns null when no service intent was recorded, so a missing start or stop compares as
        // null.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void theSoundButtonStopsAndStartsTheMusicWithItsIconAndSetting() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        String music = BackgroundSoundService.class.getName();
        signedIn("ada@example.com", 60, false, false);
        Activity home = start(MainActivity.class);
        // The music is on by default, so the first home screen starts the service.
        assertEquals(music, service(app.getNextStartedService()));
        assertEquals(R.drawable.sound, icon(home));

        click(home, R.id.sound);
        assertEquals(music, service(app.getNextStoppedService()));
        assertEquals(R.drawable.nonsound, icon(home));
        assertFalse(new SessionManager(home).getMusicSession());

        // With the setting off, a new home screen starts no service and keeps the off icon.
        home = start(MainActivity.class);
        assertNull(app.getNextStartedService());
        assertEquals(R.drawable.nonsound, icon(home));
        click(home, R.id.sound);
        assertEquals(music, service(app.getNextStartedService()));
        assertEquals(R.drawable.sound, icon(home));
        assertTrue(new SessionManager(home).getMusicSession());
    }

    @Test
    public void theServicePlaysInALoopAndReleasesThePlayerOnStop() {
        Application app = RuntimeEnvironment.getApplication();
        // Registering background_music lets the shadow player prepare it, with a 100 ms duration
        // and no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.background_music),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        // startCommand(0, 1) delivers a start with no flags and start id 1.
        ServiceController<BackgroundSoundService> service = Robolectric.buildService(BackgroundSoundService.class).create().startCommand(0, 1);
        // Reads the service's private field named player.
        MediaPlayer player = ReflectionHelpers.getField(service.get(), "player");
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        service.destroy();
        // The END state shows the player was released when the service was destroyed.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
