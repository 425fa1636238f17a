/*
 * Plays one interactive story chapter as numbered pages (0 to 80), each a background image with up
 * to three text lines that the reader reveals one at a time; some pages end in a two-option
 * choice. onCreate builds the page table from string arrays, restores the saved page and wires the
 * buttons. btn_next moves mCount forward through fixed jumps that close each branch and rejoin the
 * main line, and loadPage draws a page or hands a choice page to getChoice. After the common pages
 * 0..12, reading continues on 13..41 or, when the episode-6 session flag is set, on 42..80.
 * Answers and the "iye" balance live in the user's Firebase record under live listeners, a new
 * answer costs 5, and each load saves the page so the chapter resumes where it stopped.
 */
package com.norveria.android.olumokyanusu.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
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
import android.widget.LinearLayout;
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

/**
 * Implements the connectivity listener so that losing the network while the chapter is open brings
 * up the blocking retry dialog.
 */
public class Episode9Activity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    private Resources res;
    private LinearLayout episode;
    private ImageView img, plus_btn;
    private AnimationDrawable frameAnimation;
    private TextView iye, txt1, txt2, txt3, bolum_son_text;
    private ImageView img_sound, img_settings;
    /**
     * Index of the page being shown and the key into pages. After a choice page's text is first
     * shown, it sits one below that page so the next press returns to it.
     */
    int mCount = 0;
    /**
     * How many of the current page's texts are visible, from 1 up to the page's text count;
     * loadPage resets it to 1.
     */
    private int mTxtCount = 1;
    /**
     * The Page last loaded; the text button reads its text count to know when the page is
     * finished.
     */
    private Page page;
    /**
     * Page table for the chapter, indices 0 to 80, filled once in onCreate.
     */
    private HashMap<Integer, Page> pages;
    /**
     * Story texts and choice labels in the language active at onCreate; the page table picks
     * entries by fixed positions.
     */
    private String[] episode9_txt, episode9_choice;
    /**
     * Latest stored answers, keyed by choice code such as "1_9_1"; each value is a two-element
     * list whose true entry marks the option picked. The choices listener replaces the whole map
     * on every update.
     */
    private HashMap<String, List<Boolean>> choices;
    private Button btn_txt_next, btn_next, btn_back, btn_startOver;
    private Animation animationFadeIn;
    private AlertDialog.Builder builder;
    /**
     * Local copy of the user's "iye" balance; a new choice needs at least 5 and deducts 5.
     */
    int iye_count;
    boolean choice;
    /**
     * firstRead decides whether loading a choice page shows its text (true) or asks its question
     * (false); isFirst and nextEpisode come from the launching intent and limit what the
     * checkpoint pages write.
     */
    private boolean firstRead = true, isFirst = false, nextEpisode = false;
    private FirebaseDatabase mFirebaseDatabase;
    GlideDrawableImageViewTarget imageViewTarget;
    private com.google.firebase.database.DatabaseReference mDatabaseReference;
    /**
     * Kept so onDestroy can detach both database listeners.
     */
    private ValueEventListener iyeListener, choicesListener;
    private FirebaseAuth auth;
    private String mUserId;
    private MediaPlayer mp;
    private com.norveria.android.olumokyanusu.b.SessionManager sessionManager;
    private HashMap<String, Integer> userNotifCount;
    private AlertDialog alertDialog;
    private User mUser;
    /**
     * Notification counters read once in onCreate; checkpoint pages save these plus the number of
     * entries they mark.
     */
    private int countNotifInfo, countNotifCharacter;
    /**
     * Used both as the intent extra name and as the database child name for the balance.
     */
    public static final String KEY_IYE = "iye";
    public static final String KEY_LIFE = "life";
    public static final String KEY_ISLOCK = "isLock";
    /**
     * Language in effect when the texts were loaded; onResume compares against it.
     */
    private String lang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_episode9);

        mFirebaseDatabase = com.norveria.android.olumokyanusu.a.DatabaseProvider.getDatabase();
        auth = FirebaseAuth.getInstance();
        // Assumes a signed-in user; the uid roots every database path used below, under
        // Users/<uid>.
        mUserId = auth.getCurrentUser().getUid();
        FirebaseCrash.log("Kullanıcı Id'si alındı: " + mUserId);

        mDatabaseReference = mFirebaseDatabase.getReference("Users").child(mUserId);
        // Keeps iye_count and the counter text in step with the stored balance. It fires with the
        // current value and again on each change, including the deductions written by getChoice.
        iyeListener = mDatabaseReference.child(KEY_IYE).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                iye_count = dataSnapshot.getValue(Integer.class);
                iye.setText(Integer.toString(iye_count));

                // mUser comes from an intent extra and may be absent, so it is updated only when
                // present.
                if (mUser != null)
                    mUser.setIye(iye_count);
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {

            }
        });

        sessionManager = new com.norveria.android.olumokyanusu.b.SessionManager(this);
        userNotifCount = sessionManager.getUserCounts();
        countNotifInfo = userNotifCount.get("countInfo");
        countNotifCharacter = userNotifCount.get("countCharacter");

        lang = com.norveria.android.olumokyanusu.b.LocaleHelper.getLanguage(this);
        res = getResources();
        // The page table reads these by fixed index, so the arrays must hold at least 207 texts
        // and 16 choice labels.
        episode9_txt = res.getStringArray(R.array.Episode_9);
        episode9_choice = res.getStringArray(R.array.Episode9_Choice);

        img = (ImageView) findViewById(R.id.img);
        plus_btn = (ImageView) findViewById(R.id.plus_btn);
        btn_txt_next = (Button) findViewById(R.id.txt_next);
        btn_startOver = (Button) findViewById(R.id.startOver);
        btn_next = (Button) findViewById(R.id.next);
        btn_back = (Button) findViewById(R.id.back);
        img_settings = (ImageView) findViewById(R.id.settings);
        img_sound = (ImageView) findViewById(R.id.sound);
        iye = (TextView) findViewById(R.id.iye);
        txt1 = (TextView) findViewById(R.id.txt1);
        txt2 = (TextView) findViewById(R.id.txt2);
        txt3 = (TextView) findViewById(R.id.txt3);
        bolum_son_text = (TextView) findViewById(R.id.bolum_son_txt);
        // Glide loads each page image into img through this target.
        imageViewTarget = new GlideDrawableImageViewTarget(img);

        animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);

        // Starts empty and is filled only when the choices listener first delivers data.
        choices = new HashMap<>();

        // Placeholder until loadPage assigns the first real page.
        page = new Page();
        pages = new HashMap<Integer, Page>();

        final Typeface font = Typeface.createFromAsset(getAssets(), "fonts/bell.ttf");
        txt1.setTypeface(font);
        txt2.setTypeface(font);
        txt3.setTypeface(font);

        // Page 0 carries only an image, so loadPage hides all three text views for it.
        pages.put(0, new Page(R.drawable.b9_p0));
        pages.put(1, new Page(R.drawable.b9_p0, new String[]{episode9_txt[0], episode9_txt[1], episode9_txt[2]})); //1
        pages.put(2, new Page(R.drawable.b9_p0, new String[]{episode9_txt[3], episode9_txt[4], episode9_txt[5]})); //2
        pages.put(3, new Page(R.drawable.b9_p0, new String[]{episode9_txt[6], episode9_txt[7]})); //3
        pages.put(4, new Page(R.drawable.b9_p0, new String[]{episode9_txt[8], episode9_txt[9], episode9_txt[10]}));//4
        pages.put(5, new Page(R.drawable.b9_p0, new String[]{episode9_txt[11], episode9_txt[12], episode9_txt[13]}));//5
        pages.put(6, new Page(R.drawable.b9_p0, new String[]{episode9_txt[14], episode9_txt[15], episode9_txt[16]}));//6
        pages.put(7, new Page(R.drawable.b9_p0, new String[]{episode9_txt[17], episode9_txt[18], episode9_txt[19]}));//7
        pages.put(8, new Page(R.drawable.b9_p0, new String[]{episode9_txt[20], episode9_txt[21], episode9_txt[22]}));//8
        pages.put(9, new Page(R.drawable.b9_p0, new String[]{episode9_txt[23], episode9_txt[24], episode9_txt[25]}));//9
        pages.put(10, new Page(R.drawable.b9_p0, new String[]{episode9_txt[26], episode9_txt[27], episode9_txt[28]}));//10
        pages.put(11, new Page(R.drawable.b9_p0, new String[]{episode9_txt[29], episode9_txt[30]}));//11
        pages.put(12, new Page(R.drawable.b9_p0, new String[]{episode9_txt[31], episode9_txt[32]}));//12
        pages.put(13, new Page(R.drawable.b9_pb, new String[]{episode9_txt[33], episode9_txt[34], episode9_txt[35]}));//b1
        pages.put(14, new Page(R.drawable.b9_pb, new String[]{episode9_txt[36], episode9_txt[37], episode9_txt[38]}));//b2
        pages.put(15, new Page(R.drawable.b9_pb, new String[]{episode9_txt[39], episode9_txt[40], episode9_txt[41]}));//b3
        pages.put(16, new Page(R.drawable.b9_pb, new String[]{episode9_txt[42], episode9_txt[43]}));//b4
        // Option one leads to 18 and option two to 19; because btn_next turns 19 into 20, both
        // routes rejoin at 20 (18 then 20, or 19 then 20).
        pages.put(17, new Page(R.drawable.b9_pb, new String[]{episode9_txt[44], episode9_txt[45]}, new com.norveria.android.olumokyanusu.a.Choice(episode9_choice[0], episode9_choice[1], "1_9_1", 18, 19, 0, 0)));//b5
        pages.put(18, new Page(R.drawable.b9_pb, new String[]{episode9_txt[46], episode9_txt[47]}));//b6
        pages.put(19, new Page(R.drawable.b9_pb, new String[]{episode9_txt[48], episode9_txt[49], episode9_txt[50]}));//b7

        pages.put(20, new Page(R.drawable.b9_pc, new String[]{episode9_txt[51], episode9_txt[52], episode9_txt[53]}));//c1
        pages.put(21, new Page(R.drawable.b9_pc, new String[]{episode9_txt[54], episode9_txt[55]}));//c2
        pages.put(22, new Page(R.drawable.b9_pc, new String[]{episode9_txt[56], episode9_txt[57]}));//c3
        pages.put(23, new Page(R.drawable.b9_pc, new String[]{episode9_txt[58]}, new com.norveria.android.olumokyanusu.a.Choice(episode9_choice[2], episode9_choice[3], "1_9_2", 24, 25, 0, 0)));//c4
        pages.put(24, new Page(R.drawable.b9_pc, new String[]{episode9_txt[59], episode9_txt[60], episode9_txt[61]}));//c5
        pages.put(25, new Page(R.drawable.b9_pc, new String[]{episode9_txt[62], episode9_txt[63]}));//c6

        pages.put(26, new Page(R.drawable.b9_pd, new String[]{episode9_txt[64], episode9_txt[65], episode9_txt[66]}));//d1
        pages.put(27, new Page(R.drawable.b9_pd, new String[]{episode9_txt[67], episode9_txt[68], episode9_txt[69]}));//d2
        // Option one reads 29 and 30, then jumps 31→33; option two reads 31 and 32, then reaches
        // 33.
        pages.put(28, new Page(R.drawable.b9_pd, new String[]{episode9_txt[70], episode9_txt[71]}, new com.norveria.android.olumokyanusu.a.Choice(episode9_choice[4], episode9_choice[5], "1_9_3", 29, 31, 0, 0)));//d3
        pages.put(29, new Page(R.drawable.b9_pd, new String[]{episode9_txt[72], episode9_txt[73], episode9_txt[74]}));//d4
        pages.put(30, new Page(R.drawable.b9_pd, new String[]{episode9_txt[75], episode9_txt[76], episode9_txt[77]}));//d5
        pages.put(31, new Page(R.drawable.b9_pd, new String[]{episode9_txt[78], episode9_txt[79]}));//d6
        pages.put(32, new Page(R.drawable.b9_pd, new String[]{episode9_txt[80], episode9_txt[81]}));//d7

        pages.put(33, new Page(R.drawable.b9_pf, new String[]{episode9_txt[82], episode9_txt[83]}));//f1
        pages.put(34, new Page(R.drawable.b9_pf, new String[]{episode9_txt[84], episode9_txt[85], episode9_txt[86]}));//f2
        pages.put(35, new Page(R.drawable.b9_pf, new String[]{episode9_txt[87], episode9_txt[88], episode9_txt[89]}));//f3

        pages.put(36, new Page(R.drawable.b9_pg, new String[]{episode9_txt[90]}, new com.norveria.android.olumokyanusu.a.Choice(episode9_choice[6], episode9_choice[7], "1_9_4", 37, 38, 0, 0)));//g1
        pages.put(37, new Page(R.drawable.b9_pg, new String[]{episode9_txt[91], episode9_txt[92]}));//g2
        pages.put(38, new Page(R.drawable.b9_pg, new String[]{episode9_txt[93], episode9_txt[94]}));//g3
        pages.put(39, new Page(R.drawable.b9_pg, new String[]{episode9_txt[95], episode9_txt[96], episode9_txt[97]}));//g4
        pages.put(40, new Page(R.drawable.b9_pg, new String[]{episode9_txt[98], episode9_txt[99], episode9_txt[100]}));//g5
        pages.put(41, new Page(R.drawable.b9_pg, new String[]{episode9_txt[101], episode9_txt[102], episode9_txt[103]}));//g6

        pages.put(42, new Page(R.drawable.b9_p1, new String[]{episode9_txt[104], episode9_txt[105], episode9_txt[106]}));//p11
        pages.put(43, new Page(R.drawable.b9_p1, new String[]{episode9_txt[107], episode9_txt[108], episode9_txt[109]}));//p12
        pages.put(44, new Page(R.drawable.b9_p1, new String[]{episode9_txt[110], episode9_txt[111], episode9_txt[112]}, new com.norveria.android.olumokyanusu.a.Choice(episode9_choice[8], episode9_choice[9], "1_9_5", 45, 46, 0, 0)));//p13
        pages.put(45, new Page(R.drawable.b9_p1, new String[]{episode9_txt[113], episode9_txt[114], episode9_txt[115]}));//p14
        pages.put(46, new Page(R.drawable.b9_p1, new String[]{episode9_txt[116], episode9_txt[117], episode9_txt[118]}));//p15
        pages.put(47, new Page(R.drawable.b9_p1, new String[]{episode9_txt[119], episode9_txt[120]}));//p16
        pages.put(48, new Page(R.drawable.b9_p1, new String[]{episode9_txt[121], episode9_txt[122], episode9_txt[123]}));//p17

        pages.put(49, new Page(R.drawable.b9_p2, new String[]{episode9_txt[124], episode9_txt[125], episode9_txt[126]}));//p21
        pages.put(50, new Page(R.drawable.b9_p2, new String[]{episode9_txt[127], episode9_txt[128], episode9_txt[129]}));//p22
        pages.put(51, new Page(R.drawable.b9_p2, new String[]{episode9_txt[130], episode9_txt[131], episode9_txt[132]}));//p23
        // Option one shows 53 and then jumps 54→59; option two starts at 54 and runs to 58, where
        // the chapter stops with a start-over button.
        pages.put(52, new Page(R.drawable.b9_p2, new String[]{episode9_txt[133], episode9_txt[134]}, new com.norveria.android.olumokyanusu.a.Choice(episode9_choice[10], episode9_choice[11], "1_9_6", 53, 54, 0, 0)));//p24
        pages.put(53, new Page(R.drawable.b9_p2, new String[]{episode9_txt[135], episode9_txt[136]}));//p25
        pages.put(54, new Page(R.drawable.b9_p3, new String[]{episode9_txt[137], episode9_txt[138], episode9_txt[139]}));//p31
        pages.put(55, new Page(R.drawable.b9_p3, new String[]{episode9_txt[140], episode9_txt[141]}));//p32

        pages.put(56, new Page(R.drawable.b9_p3, new String[]{episode9_txt[142], episode9_txt[143], episode9_txt[144]}));//p33
        pages.put(57, new Page(R.drawable.b9_p3, new String[]{episode9_txt[145], episode9_txt[146], episode9_txt[147]}));//p34
        pages.put(58, new Page(R.drawable.b9_p3, new String[]{episode9_txt[148], episode9_txt[149]}));//p35

        pages.put(59, new Page(R.drawable.b9_p4, new String[]{episode9_txt[150], episode9_txt[151], episode9_txt[152]}));//p41
        pages.put(60, new Page(R.drawable.b9_p4, new String[]{episode9_txt[153], episode9_txt[154], episode9_txt[155]}));//p42
        pages.put(61, new Page(R.drawable.b9_p4, new String[]{episode9_txt[156], episode9_txt[157], episode9_txt[158]}));//p43
        pages.put(62, new Page(R.drawable.b9_p4, new String[]{episode9_txt[159], episode9_txt[160], episode9_txt[161]}));//p44
        // Option one reads 64 to 66 and then jumps 67→71; option two reads 67 through 71 directly.
        pages.put(63, new Page(R.drawable.b9_p4, new String[]{episode9_txt[162], episode9_txt[163]}, new com.norveria.android.olumokyanusu.a.Choice(episode9_choice[12], episode9_choice[13], "1_9_7", 64, 67,0, 0)));//p45

        pages.put(64, new Page(R.drawable.b9_p5, new String[]{episode9_txt[164], episode9_txt[165], episode9_txt[166]}));//k1
        pages.put(65, new Page(R.drawable.b9_p5, new String[]{episode9_txt[167], episode9_txt[168], episode9_txt[169]}));//k2
        pages.put(66, new Page(R.drawable.b9_p5, new String[]{episode9_txt[170], episode9_txt[171]}));//k3

        pages.put(67, new Page(R.drawable.b9_p6, new String[]{episode9_txt[172], episode9_txt[173]}));//k1
        pages.put(68, new Page(R.drawable.b9_p6, new String[]{episode9_txt[174], episode9_txt[175], episode9_txt[176]}));//k2
        pages.put(69, new Page(R.drawable.b9_p6, new String[]{episode9_txt[177], episode9_txt[178]}));//k3
        pages.put(70, new Page(R.drawable.b9_p6, new String[]{episode9_txt[179], episode9_txt[180], episode9_txt[181]}));//k3

        pages.put(71, new Page(R.drawable.b9_p7, new String[]{episode9_txt[182], episode9_txt[183]}));//m1
        pages.put(72, new Page(R.drawable.b9_p7, new String[]{episode9_txt[184], episode9_txt[185]}));//m2
        // Option one reads 74 to 76 and then jumps 77→79; option two reads 77, 78 and 79.
        pages.put(73, new Page(R.drawable.b9_p7, new String[]{episode9_txt[186], episode9_txt[187], episode9_txt[188]}, new com.norveria.android.olumokyanusu.a.Choice(episode9_choice[14], episode9_choice[15], "1_9_8", 74, 77, 0, 0)));//m3
        pages.put(74, new Page(R.drawable.b9_p7, new String[]{episode9_txt[189], episode9_txt[190], episode9_txt[191]}));//m4
        pages.put(75, new Page(R.drawable.b9_p7, new String[]{episode9_txt[192], episode9_txt[193]}));//m5
        pages.put(76, new Page(R.drawable.b9_p7, new String[]{episode9_txt[194], episode9_txt[195]}));//m6
        pages.put(77, new Page(R.drawable.b9_p7, new String[]{episode9_txt[196], episode9_txt[197], episode9_txt[198]}));//m7
        pages.put(78, new Page(R.drawable.b9_p7, new String[]{episode9_txt[199], episode9_txt[200], episode9_txt[201]}));//m8
        pages.put(79, new Page(R.drawable.b9_p7, new String[]{episode9_txt[202], episode9_txt[203], episode9_txt[204]}));//m9
        pages.put(80, new Page(R.drawable.b9_p7, new String[]{episode9_txt[205], episode9_txt[206]}));//m10

        // Restores the saved page; values above the last index 80 fall back to the start.
        mCount = sessionManager.getCurrentPage9Session();
        if (mCount > 80)
            mCount = 0;

        // Without the episode-6 flag only pages 0 to 41 are reachable, so a saved page on the
        // 42..80 routes restarts the chapter.
        if (!sessionManager.getEpisode6ChoiceSession()) {
            Log.v("hello", "getEpisode6ChoiceSession: " + sessionManager.getEpisode6ChoiceSession());
            if (mCount > 41) {
                Log.v("hello", "güneyden devam");
                mCount = 0;
            }
        }


        if (sessionManager.getMusicSession())
            img_sound.setImageResource(R.drawable.sound);
        else
            img_sound.setImageResource(R.drawable.nonsound);

        // The listener is attached before the first loadPage, but its data arrives later, so an
        // early choice page may still see an empty map.
        getUserChoices();

        Intent intent = getIntent();

        if (intent != null) {
            Log.v("hello:", "intent null değil: ");
            FirebaseCrash.log("intent null değil ");
            // The balance defaults to 20 when the extra is missing; the database listener
            // overwrites it once it fires.
            iye_count = intent.getIntExtra(KEY_IYE, 20);
            isFirst = intent.getBooleanExtra("isFirst", false);
            nextEpisode = intent.getBooleanExtra("nextEpisode", false);
            iye.setText(Integer.toString(iye_count));

            mUser = (User) intent.getSerializableExtra("user");
        }
        // Shows the restored page; on a choice page this first shows its text, because firstRead
        // starts true.
        loadPage(mCount);

        // Advances one page, then applies the fixed jumps that close each branch, or leaves the
        // chapter at a route end.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ++mCount;
                // Page 12 is the fork: with the episode-6 flag set reading continues at 42,
                // otherwise at 13.
                if (mCount == 13) {
                    if (sessionManager.getEpisode6ChoiceSession())
                        mCount = 42;
                    else
                        mCount = 13;
                }
                // Each jump skips the other option's pages. For example, after page 18, ++ gives
                // 19, which becomes 20, so option one never shows option two's page.
                if (mCount == 19) {
                    mCount = 20;
                } else if (mCount == 25) {
                    mCount = 26;
                } else if (mCount == 31) {
                    mCount = 33;
                } else if (mCount == 38) {
                    mCount = 39;
                } else if (mCount == 46) {
                    mCount = 47;
                } else if (mCount == 54) {
                    mCount = 59;
                } else if (mCount == 67) {
                    mCount = 71;
                } else if (mCount == 77) {
                    mCount = 79;
                } else if ((mCount == 42) || (mCount == 59) || (mCount == 81)) {
                    if (!sessionManager.getEpisode6ChoiceSession() || mCount != 42) {
                        //Sonraki episode'a gecilecek
                        sessionManager.createCurrentPage9Session(0);
                        startStoryList(Episode9Activity.this);
                        return;
                    }
                }
                loadPage(mCount);
            }
        });

        btn_txt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTxtCount++;

                // Last line reached. On a three-text page the second press makes mTxtCount 3,
                // which ends the page and reveals txt3 below.
                if (mTxtCount == page.getTexts().length) {
                    // 41, 58 and 80 are the final pages of the three routes, where the chapter-end
                    // text appears.
                    if ((mCount == 41) || (mCount == 58) || (mCount == 80)) {
                        bolum_son_text.setVisibility(View.VISIBLE);
                        bolum_son_text.startAnimation(animationFadeIn);
                    }

                    btn_txt_next.setVisibility(View.GONE);

                    // Page 58 closes the 54..58 branch with no way forward, so only restarting is
                    // offered.
                    if (mCount == 58) {
                        btn_next.setVisibility(View.GONE);
                        btn_startOver.setText("9. bölümden tekrar başla");
                        btn_startOver.setVisibility(View.VISIBLE);
                        btn_startOver.startAnimation(animationFadeIn);
                    } else {
                        btn_next.setVisibility(View.VISIBLE);
                    }
                }

                // The first press reveals txt2 and any later press txt3; the button is hidden once
                // the last line shows, so no fourth press occurs.
                if (mTxtCount == 2) {
                    txt2.setVisibility(View.VISIBLE);
                    txt2.startAnimation(animationFadeIn);
                } else {
                    txt3.setVisibility(View.VISIBLE);
                    txt3.startAnimation(animationFadeIn);
                }
            }
        });

        btn_startOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to page 0 and deletes the stored answers for the choices on pages 17,
                // 23, 28, 36, 44 and 52, so those are asked again. Answers for pages 63 and 73
                // stay, and the balance is not changed.
                mCount = 0;

                // Each removal reaches the choices listener, which rebuilds the map without that
                // code.
                mDatabaseReference.child("choices").child("1_9_1").removeValue();
                mDatabaseReference.child("choices").child("1_9_2").removeValue();
                mDatabaseReference.child("choices").child("1_9_3").removeValue();
                mDatabaseReference.child("choices").child("1_9_4").removeValue();
                mDatabaseReference.child("choices").child("1_9_5").removeValue();
                mDatabaseReference.child("choices").child("1_9_6").removeValue();

                sessionManager.createCurrentPage9Session(0);

                btn_startOver.setVisibility(View.GONE);
                bolum_son_text.setVisibility(View.GONE);
                btn_next.setVisibility(View.VISIBLE);
                loadPage(mCount);
            }
        });

        img_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //activity settings

                FirebaseCrash.log("Ayarlar tıklandı");
                // Hands the current user to the settings screen.
                Intent intent = new Intent(Episode9Activity.this, SettingActivity.class);
                intent.putExtra("user", mUser);
                startActivity(intent);
            }
        });

        img_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //music operation

                if (!sessionManager.getMusicSession()) {
                    startService(new Intent(Episode9Activity.this, BackgroundSoundService.class));
                    sessionManager.createMusicSession(true);
                    img_sound.setImageResource(R.drawable.sound);
                } else {
                    stopService(new Intent(Episode9Activity.this, BackgroundSoundService.class));
                    sessionManager.createMusicSession(false);
                    img_sound.setImageResource(R.drawable.nonsound);
                }
            }
        });

        plus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Reklam al
                FirebaseCrash.log("Reklam izleme tıklandı");
                // Opens the purchase screen with the current user.
                Intent intent = new Intent(Episode9Activity.this, PurchaseActivity.class);
                intent.putExtra("user", mUser);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The texts were loaded in onCreate's language; if it has changed since, the activity
        // closes rather than keep showing the old strings.
        if (!com.norveria.android.olumokyanusu.b.LocaleHelper.getLanguage(this).equals(lang))
            finish();

        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the last internet dialog so its window is not left attached once the activity
        // is gone.
        try {
            if (alertDialog != null && alertDialog.isShowing())
                alertDialog.dismiss();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        System.gc();
        // Detaches both listeners so database updates stop reaching this activity's views.
        mDatabaseReference.child(KEY_IYE).removeEventListener(iyeListener);
        mDatabaseReference.child("choices").removeEventListener(choicesListener);
        super.onDestroy();
        img.setImageResource(android.R.color.transparent);
    }


    /**
     * Draws page count, or for an already-read choice page resolves it through getChoice, then
     * saves count as the resume point.
     */
    private void loadPage(int count) {
        mTxtCount = 1;
        txt1.clearAnimation();
        txt2.clearAnimation();
        txt3.clearAnimation();

        page = pages.get(count);
        Log.v("hello", "page: " + page);
        Log.v("hello", "count: " + count);

        // Second arrival at a choice page: the page is not redrawn and its question is resolved
        // instead.
        if (page.getChoice() != null && !firstRead) {
            getChoice(page.getChoice());
        } else {
            txt2.setVisibility(View.GONE);
            txt3.setVisibility(View.GONE);

            // First arrival at a choice page: the text is shown and mCount steps back one, so the
            // next btn_next press returns to this page and reaches the branch above. For example,
            // on page 17 mCount becomes 16; pressing next makes it 17 again with firstRead false.
            if (page.getChoice() != null) {
                firstRead = false;
                mCount--;
            } else
                firstRead = true;

            // Pages 39, 56 and 79 each lie on a different route (13..41, 54..58 and 59..80). While
            // offline the page is neither drawn nor saved; the dialog's retry reloads it once
            // online.
            if ((count == 39) || (count == 56) || (count == 79)) {
                if (!checkInternet(Episode9Activity.this) && !isFinishing()) {
                    showInternetDialog();
                    return;
                } else {
                    // Stores true under episodes/9. episodes/10 is written false unless the intent
                    // passed nextEpisode or the page is 56, on the branch that ends in a restart.
                    mDatabaseReference.child("episodes").child("9").setValue(true);

                    if (!nextEpisode && count != 56)
                        mDatabaseReference.child("episodes").child("10").setValue(false);

                    // Unless the intent set isFirst, writes three info and four character entries
                    // as false and raises the saved notification counts by the same 3 and 4. The
                    // base counts are read once in onCreate, so a base of 5 infos saves 8 on every
                    // checkpoint visit instead of growing further.
                    if (!isFirst) {
                        mDatabaseReference.child("infos").child("15").setValue(false);
                        mDatabaseReference.child("infos").child("16").setValue(false);
                        mDatabaseReference.child("infos").child("17").setValue(false);
                        mDatabaseReference.child("characters").child("19").setValue(false);
                        mDatabaseReference.child("characters").child("20").setValue(false);
                        mDatabaseReference.child("characters").child("21").setValue(false);
                        mDatabaseReference.child("characters").child("22").setValue(false);

                        sessionManager.createInfoSession(countNotifInfo + 3);
                        sessionManager.createCharacterSession(countNotifCharacter + 4);
                    }
                }
            }

            // Only page 0 gets Glide's default load animation; other pages swap in without it.
            // Disk caching is off.
            if (mCount != 0) {
                com.bumptech.glide.Glide.with(this).load(page.getResId()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).dontAnimate().into(imageViewTarget);
            } else {
                com.bumptech.glide.Glide.with(this).load(page.getResId()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).into(imageViewTarget);
            }

            // txt1 shows at once; the second and third lines are filled now but stay hidden until
            // the text button reveals them.
            if (page.getTexts() != null) {
                txt1.setVisibility(View.VISIBLE);
                txt1.setText(fromHtml(page.getTexts()[0]));
                txt1.startAnimation(animationFadeIn);

                // Pages with several lines hide the page button until every line is shown.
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
                txt1.setVisibility(View.GONE);
                txt2.setVisibility(View.GONE);
                txt3.setVisibility(View.GONE);
            }
        }

        sessionManager.createCurrentPage9Session(count);
    }

    /**
     * Resolves a choice page: a stored answer jumps straight to its target, otherwise a dialog
     * offers the two options at 5 of the balance each.
     */
    private void getChoice(final com.norveria.android.olumokyanusu.a.Choice choice) {
        final List<Boolean> choices_t = choices.get(choice.getChoiceKod());
        FirebaseCrash.log("seçimler: " + choices_t);


        // A stored answer is replayed without charge; loading the plain target page sets firstRead
        // back to true.
        if ((choices != null) && (choices_t != null)) {
            if (choices_t != null) {
                if (choices_t.get(0)) {
                    loadPage(choice.getNextPageCh1());
                    mCount = choice.getNextPageCh1();
                }

                if (choices_t.get(1)) {
                    loadPage(choice.getNextPageCh2());
                    mCount = choice.getNextPageCh2();
                }
            }
        } else {
            //create dialog
            final CharSequence[] items = {fromHtml(choice.getChoice1()), fromHtml(choice.getChoice2())};

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            builder.setTitle(getString(R.string.Secim));

            // Steps below the choice page, so a dismissed or refused dialog, or an offline
            // attempt, leaves the next press landing here again to re-ask.
            mCount--;
            if (!checkInternet(Episode9Activity.this) && !isFinishing()) {
                showInternetDialog();
            } else {
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Requires at least 5: with a balance of 4, 4 - 5 = -1, so only the
                        // warning shows and mCount stays below the choice page for another try.
                        if ((iye_count - 5) < 0) {
                            Toast.makeText(Episode9Activity.this, getString(R.string.SecimUyari), Toast.LENGTH_LONG).show();
                        } else {
                            // Do something with the selection
                            switch (which) {
                                case 0:
                                    // All option targets are plain pages, so loadPage leaves
                                    // mCount alone, and it is then set to the target itself.
                                    loadPage(choice.getNextPageCh1());
                                    mCount = choice.getNextPageCh1();
                                    iye_count = iye_count - 5;
                                    // Writes children "0" and "1" under the choice code; the
                                    // choices listener reads them back as a two-element list.
                                    mDatabaseReference.child("choices").child(choice.getChoiceKod()).child("0").setValue(true);
                                    mDatabaseReference.child("choices").child(choice.getChoiceKod()).child("1").setValue(false);
                                    break;

                                case 1:
                                    loadPage(choice.getNextPageCh2());
                                    mCount = choice.getNextPageCh2();
                                    iye_count = iye_count - 5;
                                    mDatabaseReference.child("choices").child(choice.getChoiceKod()).child("0").setValue(false);
                                    mDatabaseReference.child("choices").child(choice.getChoiceKod()).child("1").setValue(true);
                                    break;
                            }
                            // Stores the reduced balance; the iye listener then delivers the same
                            // value back.
                            mDatabaseReference.child(KEY_IYE).setValue(iye_count);
                            iye.setText(Integer.toString(iye_count));
                        }
                    }
                });

                builder.show();
                // Saves the page below the choice; loadPage, which called this method, then
                // overwrites the save with the choice page itself.
                sessionManager.createCurrentPage9Session(mCount);
            }
        }
    }

    /**
     * Attaches a listener on the user's choices that rebuilds the map from scratch on each update,
     * so deleted answers disappear from it as well.
     */
    private void getUserChoices() {
        //get user choices
        choicesListener = mDatabaseReference.child("choices").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                // This method is called once with the initial value and again
                // whenever data at this location is updated.
                Log.v("hello", "datachoice");
                FirebaseCrash.log("datachoice");
                choices = new HashMap<>();
                for (com.google.firebase.database.DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    final String key = postSnapshot.getKey();
                    Log.v("hello", "key: " + key);
                    // A GenericTypeIndicator is needed to read the generic List<Boolean>, which a
                    // plain class argument cannot express.
                    com.google.firebase.database.GenericTypeIndicator<List<Boolean>> typeIndicator = new com.google.firebase.database.GenericTypeIndicator<List<Boolean>>() {
                    };
                    List<Boolean> values = postSnapshot.getValue(typeIndicator);
                    Log.v("hello", "values: " + postSnapshot.getValue(typeIndicator));
                    choices.put(key, values);
                }
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                // Failed to read value
            }
        });
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        Spanned result;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }


    private void startStoryList(Context context) {
        // Leaves the chapter for the story list, passing isLock 2 and the current balance.
        // CLEAR_TOP with SINGLE_TOP reuses a list activity already in the back stack, and finish
        // closes this one.
        Intent intent = new Intent(context, StoryListActivity.class);
        intent.putExtra(KEY_ISLOCK, 2);
        intent.putExtra(KEY_IYE, iye_count);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * method to check network connection
     */
    private Boolean checkInternet(Context context) {
        // The context argument is unused; the answer comes from the connectivity receiver alone.
        return ConnectivityReceiver.isConnected();
    }

    /**
     * Shows a dialog that can't be cancelled and offers retry or exit; it is kept in alertDialog
     * so onDestroy can dismiss it.
     */
    private void showInternetDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("İnternet Bağlantısı yok")
                .setMessage("İnternet bağlantınızı kontrol ettikten sonra tekrar deneyiniz.")
                .setPositiveButton("Yeniden dene", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        // While still offline, retry shows the dialog again. Once online it
                        // reloads only a checkpoint page, since those returned without drawing;
                        // otherwise the dialog just closes.
                        if (!checkInternet(Episode9Activity.this) && !isFinishing())
                            showInternetDialog();
                        else if ((mCount == 39) || (mCount == 56) || (mCount == 79))
                            loadPage(mCount);
                    }
                })
                .setNegativeButton("Vazgeç", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        // finishAffinity closes this activity and those below it in the same task.
                        finishAffinity();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert);

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Callback will be triggered when there is change in network connection
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection raises the dialog; a regained one does nothing here.
        if (!isConnected && !isFinishing()) {
            showInternetDialog();
        }
    }
}
