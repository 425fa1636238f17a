/*
 * Robolectric tests of the first screens. Choosing a language stores it through LocaleHelper and
 * opens the intro slider in that language. The slider steps through seven pages, its dots coloured
 * from R.array.dot_active, and hands over to StartActivity, which opens log-in and sign-up. Later
 * launches are checked too: once a language is chosen, the slider is finished or a user is signed
 * in, the earlier screens pass straight on.
 */
package com.norveria.android.olumokyanusu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveria.android.olumokyanusu.activity.ChooselangActivity;
import com.norveria.android.olumokyanusu.activity.IntroSliderActivity;
import com.norveria.android.olumokyanusu.activity.StartActivity;
import com.norveria.android.olumokyanusu.b.LocaleHelper;

import org.junit.Test;

/** Jobs 1 to 3: the language screen, the intro slider and the start screen. */
public class FirstLaunchTest extends AppTest {

    @Test
    public void choosingTurkishLeadsToATurkishSliderAndIsNotAskedAgain() throws Exception {
        Activity chooser = start(ChooselangActivity.class);
        click(chooser, R.id.btn_turkish);
        assertEquals("tr", LocaleHelper.getLanguage(chooser));
        assertTrue(chooser.isFinishing());
        Activity slider = next(chooser);
        assertEquals(IntroSliderActivity.class, slider.getClass());
        // This button text differs from the "Next" in the English test, which shows that the
        // chosen locale reached the slider.
        assertEquals("Sonraki", text(slider, R.id.btn_next));

        // Starting the chooser a second time must forward straight to the slider, so the chosen
        // language persists.
        Activity again = start(ChooselangActivity.class);
        assertEquals("IntroSliderActivity", nextScreen(again));
    }

    @Test
    public void choosingEnglishShowsEnglishTexts() throws Exception {
        Activity chooser = start(ChooselangActivity.class);
        click(chooser, R.id.btn_english);
        assertEquals("en", LocaleHelper.getLanguage(chooser));
        assertEquals("Next", text(next(chooser), R.id.btn_next));
    }

    @Test
    public void sliderPagesOnWithItsDotsAndEndsOnTheStartScreen() throws Exception {
        Activity slider = start(IntroSliderActivity.class);
        ViewPager pager = slider.findViewById(R.id.view_pager);
        LinearLayout dots = slider.findViewById(R.id.layoutDots);
        int[] active = slider.getResources().getIntArray(R.array.dot_active);
        // Seven dots stand for seven pages. The loop checks pages 0 to 5 before each click on
        // next, which leaves page 6 to check after the loop.
        assertEquals(7, dots.getChildCount());
        for (int page = 0; page < 6; page++) {
            assertEquals(page, pager.getCurrentItem());
            assertEquals(active[page], ((TextView) dots.getChildAt(page)).getCurrentTextColor());
            click(slider, R.id.btn_next);
        }
        assertEquals(6, pager.getCurrentItem());
        assertEquals(active[6], ((TextView) dots.getChildAt(6)).getCurrentTextColor());
        // On the last page, next reads R.string.Anladım, and one more click leaves for
        // StartActivity.
        assertEquals(slider.getString(R.string.Anladım), text(slider, R.id.btn_next));
        click(slider, R.id.btn_next);
        assertEquals("StartActivity", nextScreen(slider));

        // The first-run flag now skips the slider
        assertEquals("StartActivity", nextScreen(start(IntroSliderActivity.class)));
    }

    @Test
    public void skipGoesToTheStartScreen() {
        Activity slider = start(IntroSliderActivity.class);
        click(slider, R.id.btn_skip);
        assertEquals("StartActivity", nextScreen(slider));
        // Skip also finishes the slider, not only starts the next screen.
        assertTrue(slider.isFinishing());
    }

    @Test
    public void startScreenOpensLogInAndSignUp() {
        Activity screen = start(StartActivity.class);
        click(screen, R.id.btn_start);
        assertEquals("LoginActivity", nextScreen(screen));
        screen = start(StartActivity.class);
        click(screen, R.id.btn_register);
        assertEquals("SignupActivity", nextScreen(screen));
    }

    @Test
    public void aSignedInUserGoesStraightHome() {
        // With a signed-in user, both the chooser and the start screen hand over to MainActivity.
        signedIn("ada@example.com", 60, false, false);
        assertEquals("MainActivity", nextScreen(start(ChooselangActivity.class)));
        assertEquals("MainActivity", nextScreen(start(StartActivity.class)));
    }
}
