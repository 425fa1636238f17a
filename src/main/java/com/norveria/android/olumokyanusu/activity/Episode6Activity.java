/*
 * Runs episode 6 of an illustrated story as 60 numbered pages. Each page is an image with up to
 * three lines of text, and the lines appear one tap at a time. onCreate builds the page map,
 * restores the saved page from SessionManager and listens to the user's iye balance and earlier
 * choices under Users/<uid> in Firebase; loadPage then draws a page, and the two buttons step
 * through lines and pages. A choice page is read first, and on the next tap getChoice either asks
 * for an option at a cost of 5 iye or replays one already stored. The pages just before each
 * ending write the episode's completion flags, which needs a connection; stepping past a branch's
 * last page clears the saved page and returns to the story list.
 */
package com.norveria.android.olumokyanusu.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.norveria.android.olumokyanusu.R;
import com.norveria.android.olumokyanusu.a.Page;
import com.norveria.android.olumokyanusu.a.User;
import com.norveria.android.olumokyanusu.internet.ConnectivityReceiver;
import com.norveria.android.olumokyanusu.internet.MyApplication;
import com.norveria.android.olumokyanusu.services.BackgroundSoundService;

import java.util.HashMap;
import java.util.List;

public class Episode6Activity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Intent extra keys shared with other screens: KEY_IYE is read from the starting intent, and
     * it is sent back with KEY_ISLOCK when returning to the story list.
     */
    public static final String KEY_LIFE = "life";
    public static final String KEY_IYE = "iye";
    public static final String KEY_ISLOCK = "isLock";
    private Button btn_next;
    private Page page;
    /**
     * True when the next load of a choice page should show its text. loadPage sets it to false
     * after showing a choice page's text, so the following load of that page opens the choice, and
     * sets it back to true on any page without a choice.
     */
    private boolean firstRead = true;
    private ImageView img;
    private ImageView img_settings;
    private ImageView img_sound;
    private Button btn_back;
    private TextView txt1;
    private TextView txt2;
    private TextView txt3;
    private Button btn_txt_next;
    /**
     * Story lines read from R.array.Episode_6. The page map uses indices 0 to 164, so every
     * language's array needs at least 165 entries or onCreate throws.
     */
    private String[] episode6_txt;
    private Resources res;
    /**
     * Page number to Page, with keys 0 to 59 as built in onCreate.
     */
    private HashMap<Integer, Page> pages;
    /**
     * Index of the current page. Next-page taps raise it, loadPage and getChoice step it back by
     * one around choice pages, and loadPage saves the shown page through SessionManager so the
     * episode resumes there.
     */
    int mCount = 0;
    /**
     * Number of the current page's lines on screen: 1 after loadPage, raised by each text tap up
     * to the page's line count.
     */
    private int mTxtCount = 1;

    GlideDrawableImageViewTarget imageViewTarget;
    private Animation animationFadeIn;
    private AnimationDrawable frameAnimation;

    private com.norveria.android.olumokyanusu.b.SessionManager sessionManager;
    private HashMap<String, Integer> userNotifCount;
    private int countNotifCharacter;
    private int countNotifInfo;
    private ImageView plus_btn;
    private TextView iye;
    /**
     * Iye balance shown in the iye label. It is set from the intent extra and by the database
     * listener, and each new choice lowers it by 5.
     */
    int iye_count;
    boolean choice;

    /**
     * Choice code such as 1_6_1 mapped to the stored flags for its two options; the choices
     * listener rebuilds it on every change.
     */
    private HashMap<String, List<Boolean>> choices;
    /**
     * When false, finishing the episode sets info and character entries to false and raises the
     * notification counts.
     */
    private boolean isFirst = false;
    /**
     * Language at creation time; onResume compares it with the current one to decide whether to
     * restart this screen.
     */
    private String lang;
    private String[] episode6_choice;
    private AlertDialog alertDialog;
    private AlertDialog.Builder builder;
    private boolean nextEpisode = false;
    private TextView bolum_son_text;

    private FirebaseDatabase mFirebaseDatabase;
    private com.google.firebase.database.DatabaseReference mDatabaseReference;
    private ValueEventListener iyeListener, choicesListener;

    // Firebase Auth
    private FirebaseAuth auth;

    private String mUserId;

    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_episode6);

        // Initialize Firebase Auth and Database Reference
        mFirebaseDatabase = com.norveria.android.olumokyanusu.a.DatabaseProvider.getDatabase();
        auth = FirebaseAuth.getInstance();
        // A signed-in Firebase user is a precondition here: with none, getCurrentUser returns null
        // and this line throws.
        mUserId = auth.getCurrentUser().getUid();

        FirebaseCrash.log("Kullanıcı Id'si alındı: " + mUserId);


        // Every read and write in this screen goes under Users/<uid>.
        mDatabaseReference = mFirebaseDatabase.getReference("Users").child(mUserId);

        // Each time the stored value changes, iye_count, the label and the passed User object are
        // updated to match. The registration is kept so onDestroy can remove it.
        iyeListener = mDatabaseReference.child("iye").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                iye_count = dataSnapshot.getValue(Integer.class);
                iye.setText(Integer.toString(iye_count));
                if (mUser != null)
                    mUser.setIye(iye_count);

            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
            }
        });

        sessionManager = new com.norveria.android.olumokyanusu.b.SessionManager(Episode6Activity.this);

        userNotifCount = sessionManager.getUserCounts();
        // Both counts are read once here; finishing the episode writes them back raised by 1 and
        // 4.
        countNotifInfo = userNotifCount.get("countInfo");
        countNotifCharacter = userNotifCount.get("countCharacter");

        //dil alanını çekiyor
        lang = com.norveria.android.olumokyanusu.b.LocaleHelper.getLanguage(Episode6Activity.this);
        res = this.getResources();
        // Both arrays come from resources, so they follow the current language, which is why
        // onResume restarts the screen when that language changes.
        episode6_txt = res.getStringArray(R.array.Episode_6);
        episode6_choice = res.getStringArray(R.array.Episode6_Choice);

        img = (ImageView) findViewById(R.id.img);
        plus_btn = (ImageView) findViewById(R.id.plus_btn);
        btn_txt_next = (Button) findViewById(R.id.txt_next);
        btn_next = (Button) findViewById(R.id.next);
        btn_back = (Button) findViewById(R.id.back);
        img_settings = (ImageView) findViewById(R.id.settings);
        img_sound = (ImageView) findViewById(R.id.sound);
        iye = (TextView) findViewById(R.id.iye);

        txt1 = (TextView) findViewById(R.id.txt1);
        txt2 = (TextView) findViewById(R.id.txt2);
        txt3 = (TextView) findViewById(R.id.txt3);
        bolum_son_text = (TextView) findViewById(R.id.bolum_son_txt);


        imageViewTarget = new GlideDrawableImageViewTarget(img);

        animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);

        choices = new HashMap<>();
        page = new Page();
        pages = new HashMap<>();

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/bell.ttf");

        txt1.setTypeface(font);
        txt2.setTypeface(font);
        txt3.setTypeface(font);


        // Page 0 is built with an image only. The choice pages are 4, 7, 16, 36 and 50, and each
        // Choice gets two option strings, a code that is also the key under choices in the
        // database, and two page numbers, such as 17 and 19 for page 16. The jumps in the btn_next
        // listener depend on these numbers, so change both together.
        pages.put(0, new Page(R.drawable.b6_p1));
        pages.put(1, new Page(R.drawable.b6_p2, new String[]{episode6_txt[0], episode6_txt[1], episode6_txt[2]}));
        pages.put(2, new Page(R.drawable.b6_p2, new String[]{episode6_txt[3], episode6_txt[4], episode6_txt[5]}));
        pages.put(3, new Page(R.drawable.b6_p2, new String[]{episode6_txt[6], episode6_txt[7], episode6_txt[8]}));
        pages.put(4, new Page(R.drawable.b6_p2, new String[]{episode6_txt[9], episode6_txt[10], episode6_txt[11]}, new com.norveria.android.olumokyanusu.a.Choice(episode6_choice[0], episode6_choice[5], "1_6_1", 5, 32, 0, 0)));
        pages.put(5, new Page(R.drawable.b6_p3, new String[]{episode6_txt[12], episode6_txt[13], episode6_txt[14]}));
        pages.put(6, new Page(R.drawable.b6_p3, new String[]{episode6_txt[15], episode6_txt[16], episode6_txt[17]}));
        pages.put(7, new Page(R.drawable.b6_p4, new String[]{episode6_txt[18], episode6_txt[19]}, new com.norveria.android.olumokyanusu.a.Choice(episode6_choice[1], episode6_choice[4], "1_6_2", 8, 29, 0, 0)));
        pages.put(8, new Page(R.drawable.b6_p4, new String[]{episode6_txt[20], episode6_txt[21], episode6_txt[22]}));
        pages.put(9, new Page(R.drawable.b6_p4, new String[]{episode6_txt[23], episode6_txt[24], episode6_txt[25]}));
        pages.put(10, new Page(R.drawable.b6_p4, new String[]{episode6_txt[26], episode6_txt[27], episode6_txt[28]}));
        pages.put(11, new Page(R.drawable.b6_p5, new String[]{episode6_txt[29], episode6_txt[30], episode6_txt[31]}));
        pages.put(12, new Page(R.drawable.b6_p5, new String[]{episode6_txt[32], episode6_txt[33], episode6_txt[34]}));
        pages.put(13, new Page(R.drawable.b6_p5, new String[]{episode6_txt[35], episode6_txt[36], episode6_txt[37]}));
        pages.put(14, new Page(R.drawable.b6_p5, new String[]{episode6_txt[38], episode6_txt[39]}));
        pages.put(15, new Page(R.drawable.b6_p5, new String[]{episode6_txt[40], episode6_txt[41]}));
        pages.put(16, new Page(R.drawable.b6_p5, new String[]{episode6_txt[42], episode6_txt[43]}, new com.norveria.android.olumokyanusu.a.Choice(episode6_choice[2], episode6_choice[3], "1_6_3", 17, 19, 0, 0)));
        pages.put(17, new Page(R.drawable.b6_p5, new String[]{episode6_txt[44], episode6_txt[45], episode6_txt[46]}));
        pages.put(18, new Page(R.drawable.b6_p5, new String[]{episode6_txt[47], episode6_txt[48], episode6_txt[49]}));
        pages.put(19, new Page(R.drawable.b6_p5, new String[]{episode6_txt[50], episode6_txt[51], episode6_txt[52]}));
        pages.put(20, new Page(R.drawable.b6_p5, new String[]{episode6_txt[53], episode6_txt[54], episode6_txt[55]}));
        pages.put(21, new Page(R.drawable.b6_p5, new String[]{episode6_txt[56], episode6_txt[57], episode6_txt[58]}));
        pages.put(22, new Page(R.drawable.b6_p5, new String[]{episode6_txt[59], episode6_txt[60], episode6_txt[61]}));
        pages.put(23, new Page(R.drawable.b6_p5, new String[]{episode6_txt[62], episode6_txt[63], episode6_txt[64]}));
        pages.put(24, new Page(R.drawable.b6_p5, new String[]{episode6_txt[65], episode6_txt[66], episode6_txt[67]}));
        pages.put(25, new Page(R.drawable.b6_p6, new String[]{episode6_txt[68], episode6_txt[69], episode6_txt[70]}));
        pages.put(26, new Page(R.drawable.b6_p6, new String[]{episode6_txt[71], episode6_txt[72], episode6_txt[73]}));
        pages.put(27, new Page(R.drawable.b6_p6, new String[]{episode6_txt[74], episode6_txt[75], episode6_txt[76]}));
        pages.put(28, new Page(R.drawable.b6_p6, new String[]{episode6_txt[77], episode6_txt[78]}));
        pages.put(29, new Page(R.drawable.b6_p4, new String[]{episode6_txt[79], episode6_txt[80]}));
        pages.put(30, new Page(R.drawable.b6_p4, new String[]{episode6_txt[81], episode6_txt[82]}));
        pages.put(31, new Page(R.drawable.b6_p4, new String[]{episode6_txt[83], episode6_txt[84], episode6_txt[85]}));
        pages.put(32, new Page(R.drawable.b6_p2, new String[]{episode6_txt[86], episode6_txt[87], episode6_txt[88]}));
        pages.put(33, new Page(R.drawable.b6_p7, new String[]{episode6_txt[89], episode6_txt[90], episode6_txt[91]}));
        pages.put(34, new Page(R.drawable.b6_p7, new String[]{episode6_txt[92], episode6_txt[93], episode6_txt[94]}));
        pages.put(35, new Page(R.drawable.b6_p7, new String[]{episode6_txt[95], episode6_txt[96], episode6_txt[97]}));
        pages.put(36, new Page(R.drawable.b6_p7, new String[]{episode6_txt[98], episode6_txt[99], episode6_txt[100]}, new com.norveria.android.olumokyanusu.a.Choice(episode6_choice[6], episode6_choice[7], "1_6_4", 37, 44, 0, 0)));
        pages.put(37, new Page(R.drawable.b6_p8, new String[]{episode6_txt[101], episode6_txt[102], episode6_txt[103]}));
        pages.put(38, new Page(R.drawable.b6_p8, new String[]{episode6_txt[104], episode6_txt[105], episode6_txt[106]}));
        pages.put(39, new Page(R.drawable.b6_p8, new String[]{episode6_txt[107], episode6_txt[108], episode6_txt[109]}));
        pages.put(40, new Page(R.drawable.b6_p8, new String[]{episode6_txt[110], episode6_txt[111], episode6_txt[112]}));
        pages.put(41, new Page(R.drawable.b6_p8, new String[]{episode6_txt[113], episode6_txt[114], episode6_txt[115]}));
        pages.put(42, new Page(R.drawable.b6_p8, new String[]{episode6_txt[116], episode6_txt[117], episode6_txt[118]}));
        pages.put(43, new Page(R.drawable.b6_p8, new String[]{episode6_txt[119], episode6_txt[120], episode6_txt[121]}));
        pages.put(44, new Page(R.drawable.b6_p7, new String[]{episode6_txt[122], episode6_txt[123], episode6_txt[124]}));
        pages.put(45, new Page(R.drawable.b6_p7, new String[]{episode6_txt[125], episode6_txt[126]}));
        pages.put(46, new Page(R.drawable.b6_p7, new String[]{episode6_txt[127], episode6_txt[128], episode6_txt[129]}));
        pages.put(47, new Page(R.drawable.b6_p7, new String[]{episode6_txt[130], episode6_txt[131]}));
        pages.put(48, new Page(R.drawable.b6_p9, new String[]{episode6_txt[132], episode6_txt[133], episode6_txt[134]}));
        pages.put(49, new Page(R.drawable.b6_p9, new String[]{episode6_txt[135], episode6_txt[136], episode6_txt[137]}));
        pages.put(50, new Page(R.drawable.b6_p9, new String[]{episode6_txt[138], episode6_txt[139]}, new com.norveria.android.olumokyanusu.a.Choice(episode6_choice[8], episode6_choice[9], "1_6_5", 51, 57, 0, 0)));
        pages.put(51, new Page(R.drawable.b6_p9, new String[]{episode6_txt[140], episode6_txt[141], episode6_txt[142]}));
        pages.put(52, new Page(R.drawable.b6_p9, new String[]{episode6_txt[143], episode6_txt[144], episode6_txt[145]}));
        pages.put(53, new Page(R.drawable.b6_p9, new String[]{episode6_txt[146], episode6_txt[147], episode6_txt[148]}));
        pages.put(54, new Page(R.drawable.b6_p9, new String[]{episode6_txt[149], episode6_txt[150]}));
        pages.put(55, new Page(R.drawable.b6_p9, new String[]{episode6_txt[151], episode6_txt[152], episode6_txt[153]}));
        pages.put(56, new Page(R.drawable.b6_p9, new String[]{episode6_txt[154], episode6_txt[155]}));
        pages.put(57, new Page(R.drawable.b6_p9, new String[]{episode6_txt[156], episode6_txt[157], episode6_txt[158]}));
        pages.put(58, new Page(R.drawable.b6_p9, new String[]{episode6_txt[159], episode6_txt[160], episode6_txt[161]}));
        pages.put(59, new Page(R.drawable.b6_p9, new String[]{episode6_txt[162], episode6_txt[163], episode6_txt[164]}));

        // Resume at the page loadPage last saved. A stored value past the last key would make
        // pages.get return null, so such a value restarts the episode at 0.
        mCount = sessionManager.getCurrentPage6Session();

        if (mCount > 59) {
            mCount = 0;
        }

        if (sessionManager.getMusicSession()) {
            img_sound.setImageResource(R.drawable.sound);
        } else {
            img_sound.setImageResource(R.drawable.nonsound);
        }

        // Starts listening for stored choices, so getChoice can replay an option picked earlier
        // instead of asking again.
        getUserChoices();

        final Intent intent = getIntent();


        if (intent != null) {
            Log.v("hello:", "intent null değil: ");
            FirebaseCrash.log("intent null değil ");
            // Without the extra the balance starts at 20, until the database listener reports the
            // stored value.
            iye_count = intent.getIntExtra(KEY_IYE, 20);
            isFirst = intent.getBooleanExtra("isFirst", false);
            nextEpisode = intent.getBooleanExtra("nextEpisode", false);
            iye.setText(Integer.toString(iye_count));
            // Passed on to the settings and purchase screens and updated by the iye listener; it
            // stays null when the extra is absent.
            mUser = (User) intent.getSerializableExtra("user");
        }


        // After the extras, so that an end page resumed here knows isFirst and nextEpisode.
        loadPage(mCount);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The increment can land back on a choice page whose text was just shown, because
                // loadPage stepped mCount back. After it, 19 becomes 20 because page 19 starts the
                // second option of the page-16 choice, and 44 becomes 48 because pages 44 to 47
                // start the second option of the page-36 choice. 29, 57 and 60 each lie one past a
                // branch's last page (28, 56, 59).
                mCount++;

                // Diğer seçimin sayfalarını atla
                if (mCount == 19)
                    mCount = 20;

                else if (mCount == 44)
                    mCount = 48;

                    //BÖLÜM SONU KONTROLÜ
                    //Bölüm sonuna gelinmişse bölüm seçim sekmesine geri döner
                else if (mCount == 29 || mCount == 57 || mCount == 60) {
                    // Reset to 0 so the next visit to this episode starts from the first page
                    // rather than inside a finished branch.
                    sessionManager.createCurrentPage6Session(0);
                    startStoryList(Episode6Activity.this);
                    return;
                }

                loadPage(mCount);
            }
        });


        btn_txt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap shows one more line. With three lines, the first tap (count 2) shows
                // txt2 and the second (count 3, the length) shows txt3 and swaps in the next-page
                // button. With two lines, the first tap both swaps the buttons and shows txt2.
                mTxtCount++;

                if (mTxtCount == page.getTexts().length) {
                    // 28, 56 and 59 are the last pages of the three endings, so their final line
                    // also fades in the end-of-episode text.
                    if (mCount == 28 || mCount == 56 || mCount == 59) {

                        bolum_son_text.setVisibility(View.VISIBLE);
                        bolum_son_text.startAnimation(animationFadeIn);
                    }
                    btn_txt_next.setVisibility(View.GONE);
                    btn_next.setVisibility(View.VISIBLE);
                }

                // Any other count is the third line. The text button is hidden once the last line
                // is shown, so it sends no later count for the same page.
                if (mTxtCount == 2) {
                    txt2.setVisibility(View.VISIBLE);
                    txt2.startAnimation(animationFadeIn);
                } else {
                    txt3.setVisibility(View.VISIBLE);
                    txt3.startAnimation(animationFadeIn);
                }

            }
        });

        img_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log("Ayarlar tıklandı");
                Intent intent = new Intent(Episode6Activity.this, SettingActivity.class);
                intent.putExtra("user", mUser);
                startActivity(intent);
            }
        });

        img_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts or stops the background music service and keeps the stored music flag and
                // the icon in step; onCreate chooses its icon from the same flag.
                if (sessionManager.getMusicSession() == false) {
                    startService(new Intent(Episode6Activity.this,
                            BackgroundSoundService.class));
                    sessionManager.createMusicSession(true);
                    img_sound.setImageResource(R.drawable.sound);
                } else {
                    stopService(new Intent(Episode6Activity.this,
                            BackgroundSoundService.class));
                    sessionManager.createMusicSession(false);
                    img_sound.setImageResource(R.drawable.nonsound);


                }
            }
        });

        plus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log("Reklam izleme tıklandı");

                // The purchase screen receives the same User object as the settings screen.
                Intent intent = new Intent(Episode6Activity.this, PurchaseActivity.class);
                intent.putExtra("user", mUser);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();


        // After a language change this screen restarts with its original intent, so extras such as
        // iye and user carry over and the string arrays are reloaded in the new language.
        if (!com.norveria.android.olumokyanusu.b.LocaleHelper.getLanguage(Episode6Activity.this).equals(lang)) {
            startActivity(getIntent());
            finish();
        }

        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);

    }

    @Override
    protected void onDestroy() {

        // Dismisses an internet dialog that is still open, so its window does not outlive the
        // activity.
        try {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        System.gc();
        // Removes both database listeners added in onCreate, so they stop updating this activity's
        // views once it is gone.
        mDatabaseReference.child("iye").removeEventListener(iyeListener);
        mDatabaseReference.child("choices").removeEventListener(choicesListener);
        super.onDestroy();
        img.setImageResource(android.R.color.transparent);
    }

    /**
     * Shows page count or opens its choice. The first load of a choice page shows its text and
     * steps mCount back, so the next tap's increment returns to the same page and, with firstRead
     * now false, reaches getChoice. Example: a tap on page 3 sets mCount to 4, and loadPage(4)
     * shows the text and leaves mCount at 3. The next tap sets 4 again, and the choice opens.
     * Every path that does not return early ends by saving count as the resume page.
     */
    private void loadPage(int count) {
        mTxtCount = 1;


        // Stops fades still running from the previous page before its views are reused.
        txt1.clearAnimation();
        txt2.clearAnimation();
        txt3.clearAnimation();

        page = pages.get(count);
        Log.v("hello", "page: " + page);
        Log.v("hello", "count: " + count);
        if (page.getChoice() == null || firstRead == true) {
            txt2.setVisibility(View.GONE);
            txt3.setVisibility(View.GONE);


            if (page.getChoice() != null) {
                firstRead = false;
                mCount--;
            } else {
                firstRead = true;

            }
            // Each ending passes through one of 26, 54 or 58 before its last page, and loading any
            // of them records the episode as finished. Offline, the page is neither drawn nor
            // saved, and the dialog's retry loads it again.
            if (count == 26 || count == 54 || count == 58) {
                if (!checkInternet(Episode6Activity.this) && !isFinishing()) {
                    showInternetDialog();
                    return;
                } else {
                    // Marks episode 6 as done. Episode 7 is written as false only when the
                    // nextEpisode extra is not set.
                    mDatabaseReference.child("episodes").child("6").setValue(true);
                    if (!nextEpisode) {
                        mDatabaseReference.child("episodes").child("7").setValue(false);
                    }


                    if (!isFirst) {
                        // One info entry (10) and four characters (9 to 12) are set to false,
                        // which is why the notification counts grow by exactly 1 and 4.
                        mDatabaseReference.child("infos").child("10").setValue(false);
                        mDatabaseReference.child("characters").child("9").setValue(false);
                        mDatabaseReference.child("characters").child("10").setValue(false);
                        mDatabaseReference.child("characters").child("11").setValue(false);
                        mDatabaseReference.child("characters").child("12").setValue(false);


                        sessionManager.createInfoSession(countNotifInfo + 1);
                        sessionManager.createCharacterSession(countNotifCharacter + 4);
                    }


                }

            }

            // Only page 0 keeps Glide's default load animation, while the other pages load with
            // dontAnimate. Disk caching is off for these drawables in both cases.
            if (mCount != 0) {
                com.bumptech.glide
                        .Glide.with(Episode6Activity.this)
                        .load(page.getResId())
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .dontAnimate()
                        .into(imageViewTarget);
            } else {
                com.bumptech.glide
                        .Glide.with(Episode6Activity.this)
                        .load(page.getResId())
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .into(imageViewTarget);
            }
            // txt2 and txt3 get their text here but stay hidden until the text button shows them.
            // Any page with two or more lines swaps the next-page button for the text button.
            if (page.getTexts() != null) {
                txt1.setVisibility(View.VISIBLE);
                txt1.setText(fromHtml(page.getTexts()[0]));
                txt1.startAnimation(animationFadeIn);
                if (page.getTexts().length >= 2) {
                    btn_next.setVisibility(View.GONE);
                    btn_txt_next.setVisibility(View.VISIBLE);
                    txt2.setText(fromHtml(page.getTexts()[1]));
                } else {
                    txt2.setVisibility(View.GONE);
                }
                if (page.getTexts().length >= 3) {
                    txt3.setText(fromHtml(page.getTexts()[2]));
                } else {
                    txt3.setVisibility(View.GONE);
                }
            } else {
                // Page without lines, such as page 0; the buttons keep whatever state they already
                // had.
                txt1.setVisibility(View.GONE);
                txt2.setVisibility(View.GONE);
                txt3.setVisibility(View.GONE);
            }
        } else {
            // Second load of a choice page: getChoice takes over instead of the text.
            getChoice(page.getChoice());
        }
        // This runs after getChoice returns, so when getChoice has already loaded a branch page,
        // the choice page number is what gets stored last.
        sessionManager.createCurrentPage6Session(count);


    }

    /**
     * Asks for or replays the answer to a choice. With no flags stored under its code, a list
     * dialog offers the two options. Picking one costs 5 iye, loads that option's page, stores
     * true for the picked index and false for the other under choices/<code>, and writes the new
     * balance to iye. With flags stored, the option marked true loads directly, with no dialog and
     * no cost.
     */
    private void getChoice(com.norveria.android.olumokyanusu.a.Choice choice) {


        List ch = choices.get(choice.getChoiceKod());
        FirebaseCrash.log("seçimler: " + ch);
        if (choices == null || ch == null) {

            CharSequence[] items = new CharSequence[2];
            items[0] = fromHtml(choice.getChoice1());
            items[1] = fromHtml(choice.getChoice2());

            AlertDialog.Builder builder = new AlertDialog.Builder(Episode6Activity.this,
                    R.style.AppCompatAlertDialogStyle);
            builder.setTitle(getString(R.string.Secim));
            // Stepped back as loadPage does, so if the dialog is dismissed, the next tap's
            // increment returns to this choice page and shows the dialog again.
            mCount--;


            // Offline, only the internet dialog appears. Its retry reloads just pages 26, 54 and
            // 58, so the reader reaches this choice again through the next-page tap.
            if (!checkInternet(Episode6Activity.this) && !isFinishing()) {
                showInternetDialog();
            } else {

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // A balance under 5 only shows the warning toast; the list dialog closes
                        // on the tap and nothing is stored.
                        if (iye_count - 5 < 0) {
                            Toast.makeText(Episode6Activity.this, getString(R.string.SecimUyari), Toast.LENGTH_LONG).show();
                        } else {
                            switch (item) {
                                case 0:
                                    // For the 1_6_2 choice, the picked option is also kept through
                                    // createEpisode6ChoiceSession: false for the first option,
                                    // true for the second.
                                    if (choice.getChoiceKod() == "1_6_2") {
                                        sessionManager.createEpisode6ChoiceSession(false);
                                    }
                                    // None of the target pages carries a choice, so loadPage
                                    // leaves mCount alone, and the next line moves it from the
                                    // stepped-back value to the option's page.
                                    loadPage(choice.getNextPageCh1());
                                    mCount = choice.getNextPageCh1();
                                    iye_count = iye_count - 5;
                                    mDatabaseReference.child("choices").child(choice.getChoiceKod()).child("0").setValue(true);
                                    mDatabaseReference.child("choices").child(choice.getChoiceKod()).child("1").setValue(false);
                                    break;
                                case 1:
                                    if (choice.getChoiceKod() == "1_6_2") {
                                        sessionManager.createEpisode6ChoiceSession(true);
                                    }
                                    loadPage(choice.getNextPageCh2());
                                    mCount = choice.getNextPageCh2();
                                    iye_count = iye_count - 5;
                                    mDatabaseReference.child("choices").child(choice.getChoiceKod()).child("0").setValue(false);
                                    mDatabaseReference.child("choices").child(choice.getChoiceKod()).child("1").setValue(true);
                                    break;



                            }


                            // The new balance is written back, and the iye listener then reports
                            // the same value to the field and the label.
                            mDatabaseReference.child("iye").setValue(iye_count);
                            iye.setText(Integer.toString(iye_count));


                        }

                    }
                });
                builder.show();


                // Saves the stepped-back page, but loadPage, which called this method, saves the
                // choice page number over it afterwards.
                sessionManager.createCurrentPage6Session(mCount);
            }
        } else {
            // Replays a stored answer. Picks made in the dialog above always write one flag true
            // and the other false.
            if (ch != null) {
                if ((Boolean) ch.get(0)) {
                    loadPage(choice.getNextPageCh1());
                    mCount = choice.getNextPageCh1();

                }
                if ((Boolean) ch.get(1)) {

                    loadPage(choice.getNextPageCh2());
                    mCount = choice.getNextPageCh2();


                }
            }

        }

    }

    /**
     * Listens to Users/<uid>/choices and builds a new map on each change, so codes removed from
     * the database also disappear here. Each child is read as a list of Booleans, so the flags
     * written under keys 0 and 1 come back at positions 0 and 1.
     */
    private void getUserChoices() {


        choicesListener = mDatabaseReference.child("choices").addValueEventListener(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                Log.v("hello", "datachoice");
                FirebaseCrash.log("datachoice");
                choices = new HashMap<>();
                for (com.google.firebase.database.DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    String key = postSnapshot.getKey();
                    Log.v("hello", "key: " + key);

                    com.google.firebase.database.GenericTypeIndicator<List<Boolean>> typeIndicator = new com.google.firebase.database.GenericTypeIndicator<List<Boolean>>() {
                    };
                    List<Boolean> value = postSnapshot.getValue(typeIndicator);
                    Log.v("hello", "values: " + postSnapshot.getValue(typeIndicator));

                    choices.put(key, value);
                }
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

            }
        });

    }

    /**
     * Parses the story strings as HTML. Android N and later use the flags overload with
     * FROM_HTML_MODE_LEGACY, and older versions use the deprecated one-argument form, which the
     * annotation covers.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    /**
     * Returns to the story list with the current iye balance and isLock set to 2. CLEAR_TOP with
     * SINGLE_TOP reuses a story list already on the back stack, and this screen finishes.
     */
    private void startStoryList(Context context) {
        Intent i = new Intent(context, StoryListActivity.class);
        i.putExtra(KEY_ISLOCK, 2);
        i.putExtra(KEY_IYE, iye_count);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Reports the state held by ConnectivityReceiver.isConnected.
     */
    private Boolean checkInternet(Context context) {
        if (ConnectivityReceiver.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Offline dialog that cannot be cancelled, so the reader must retry or leave. Retry shows the
     * dialog again while still offline. Vazgeç calls finishAffinity, which finishes this activity
     * and the ones below it in the same task.
     */
    private void showInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("İnternet Bağlantısı yok")
                .setMessage("İnternet bağlantınızı kontrol ettikten sonra tekrar deneyiniz.")
                .setPositiveButton("Yeniden dene", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When online again, retry closes the dialog and loads the reader's page
                        // again if it is one of the pages that return early in loadPage offline.
                        if (!checkInternet(Episode6Activity.this) && !isFinishing()) {
                            showInternetDialog();
                        } else if (mCount == 26 || mCount == 54 || mCount == 58) {
                            loadPage(mCount);
                        }
                    }
                })
                .setNegativeButton("Vazgeç", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishAffinity();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert);

        // Kept in alertDialog so onDestroy can dismiss it; each call replaces the reference, so
        // only the latest dialog is tracked.
        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected && !isFinishing()) {
            showInternetDialog();
        }
    }
}
