package com.norveria.android.olumokyanusu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.norveria.android.olumokyanusu.a.DatabaseProvider;
import com.norveria.android.olumokyanusu.a.User;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Shared steps of the tests: a fresh service behind each test, screens started as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The stand-ins keep the service's state in statics for the process: each test starts with none. */
    @Before
    public void emptyService() throws Exception {
        empty(FirebaseAuth.class, "accounts");
        empty(FirebaseAuth.class, "listeners");
        set(FirebaseAuth.class, "current", null);
        empty(FirebaseDatabase.class, "listeners");
        set(FirebaseDatabase.class, "root", null);
        set(FirebaseDatabase.class, "loaded", false);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void empty(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(null);
        if (value instanceof Map) ((Map<?, ?>) value).clear(); else ((Collection<?>) value).clear();
    }

    /** The database listeners registered now. */
    protected static List<?> listeners() throws Exception {
        Field field = FirebaseDatabase.class.getDeclaredField("listeners");
        field.setAccessible(true);
        return (List<?>) field.get(null);
    }

    /** An account made and signed in, with the record SignupActivity writes; returns the record's reference. */
    protected static DatabaseReference signedIn(String email, int iye, Boolean... episodes) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword(email, "secret1");
        User user = new User(email, null, iye, new ArrayList<>(Arrays.asList(episodes)), 1, true);
        DatabaseReference ref = DatabaseProvider.getDatabase().getReference("Users").child(auth.getCurrentUser().getUid());
        ref.setValue(user);
        idle();
        return ref;
    }

    /** Runs what the main looper holds, giving Glide's threads a moment. */
    protected static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent());
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The screen that the given one started last, started in turn with its intent. */
    protected static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** The class of the screen that the given one started last. */
    protected static String nextScreen(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What the database holds at the path now. */
    protected static Object read(String path) {
        Object[] value = new Object[1];
        DatabaseProvider.getDatabase().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    /** What the signed-in user's record holds at the path now. */
    protected static Object db(String path) {
        return read(record() + path);
    }

    /** Writes the value at the path of the signed-in user's record (null removes). */
    protected static void db(String path, Object value) {
        DatabaseProvider.getDatabase().getReference(record() + path).setValue(value);
        idle();
    }

    private static String record() {
        return "Users/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/";
    }

    /** The prefs the app's SessionManager keeps. */
    protected static SharedPreferences session() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("AndroidPref", Context.MODE_PRIVATE);
    }

    /** The page the session holds for episode n, -1 for none. */
    protected static int savedPage(int n) {
        return session().getInt("currentPage_" + n, -1);
    }

    /** Episode n's screen. */
    protected static Class<? extends Activity> episode(int n) {
        try {
            return Class.forName(AppTest.class.getPackage().getName() + ".activity.Episode" + n + "Activity")
                    .asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The extras StoryListActivity gives episode n of a reader with this iye and these episodes. */
    protected static Intent extras(int n, int iye, List<Boolean> episodes) {
        Intent intent = new Intent().putExtra("iye", iye).putExtra("choices", new HashMap<>()).putExtra("life", 10)
                .putExtra("isFirst", episodes.get(n))
                .putExtra("user", new User("ada@example.com", null, iye, new ArrayList<>(episodes), 1, true));
        if (n + 1 < episodes.size()) intent.putExtra("nextEpisode", episodes.get(n + 1));
        return intent;
    }

    /** Episode n opened on the page written into the session, with these extras. */
    protected static Activity open(int n, int page, Intent extras) {
        session().edit().putInt("currentPage_" + n, page).commit();
        return start(episode(n), new Intent(extras));
    }

    /** Reveals the page's lines, one a tap of txt_next, each line and the page button gone till then; returns them, joined by '|'. */
    protected static String reveal(Activity a) {
        String shown = text(a, R.id.txt1);
        for (int id : new int[] {R.id.txt2, R.id.txt3}) {
            if (a.findViewById(R.id.txt_next).getVisibility() != View.VISIBLE) break;
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.next).getVisibility());
            click(a, R.id.txt_next);
            assertTrue(a.findViewById(id).isShown());
            shown += "|" + text(a, id);
        }
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.txt_next).getVisibility());
        return shown;
    }

    /** Reveals the page's lines, then turns the page with next, shown by then. */
    protected static void turn(Activity a) {
        reveal(a);
        assertTrue(a.findViewById(R.id.next).isShown());
        click(a, R.id.next);
    }

    /**
     * Turns the page offline onto episode n's marking page: the connection dialog shows, the episode
     * stays unread and the page unsaved. Back online, retry marks it read and saves the page.
     */
    protected static void offlineThenRetry(Activity a, int n, int page) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        turn(a);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(false, db("episodes/" + n));
        assertNotEquals(page, savedPage(n));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(true, db("episodes/" + n));
        assertEquals(page, savedPage(n));
    }

    /** Picks an item of the choice dialog showing now. */
    protected static void pick(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(dialog.getListView()).performItemClick(item);
        idle();
    }
}
