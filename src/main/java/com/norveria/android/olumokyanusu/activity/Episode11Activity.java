/*
 * Runs one branching story episode as pages, each an image with up to three lines of HTML text
 * that fade in one tap at a time, kept in a map keyed 0 to 140 that onCreate builds. A stored
 * decision from an earlier episode puts the reader on one of two routes, 0 to 73 or 74 to 140. The
 * next button advances mCount, the page key, and makes fixed jumps that rejoin the two branches
 * each choice page opens. Choice pages replay a pick stored under the user's Firebase Realtime
 * Database node, or ask for one through a dialog that costs 5 iye. Each page load saves the key
 * through the session manager so the episode resumes there, and pages 71 and 138 write unlock
 * flags that need a connection.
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
import com.norveria.android.olumokyanusu.a.Choice;
import com.norveria.android.olumokyanusu.a.Page;
import com.norveria.android.olumokyanusu.a.User;
import com.norveria.android.olumokyanusu.internet.ConnectivityReceiver;
import com.norveria.android.olumokyanusu.internet.MyApplication;
import com.norveria.android.olumokyanusu.services.BackgroundSoundService;

import java.util.HashMap;
import java.util.List;

/**
 * Receives connectivity changes from ConnectivityReceiver once onResume registers this activity,
 * and reacts only when the connection is lost.
 */
public class Episode11Activity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Three text slots filled in order from a page's texts; txt2 and txt3 start hidden on each
     * page and are revealed by the text-next button.
     */
    private TextView txt1, txt2, txt3;
    /**
     * btn_txt_next reveals the current page's next text and is swapped for btn_next once the last
     * text is visible; btn_next moves on to the next page key.
     */
    private Button btn_next, btn_back, btn_txt_next;
    private ImageView img, plus_btn, img_settings, img_sound;
    /**
     * bolum_son_text appears only with the last text of page 73 or 140; iye displays the current
     * iye balance.
     */
    private TextView bolum_son_text, iye;

    private FirebaseAuth auth;
    private com.google.firebase.database.DatabaseReference mDatabaseReference;
    /**
     * Kept so onDestroy can detach both listeners from the iye and choices nodes.
     */
    private ValueEventListener iyeListener, choicesListener;
    //Veritabanından gelen değerleri alan değişken
    private FirebaseDatabase mFirebaseDatabase;
    // Id değeri tutan değisken
    private String mUserId;


    boolean choice;
    /**
     * Picks already stored for this user, keyed by choice code such as 1_11_1, each a two-item
     * list in which true marks the option taken; replaced as a whole on every database change.
     */
    private HashMap<String, List<Boolean>> choices;

    private User mUser;

    /**
     * Balance shown in the iye label; each pick made through the choice dialog takes 5 from it and
     * writes the result back.
     */
    int iye_count;

    /**
     * Page currently on screen; the text-next button reads its text count to know when the last
     * text has been revealed.
     */
    private Page page;
    /**
     * Every page of the episode by key; the keys are also the targets stored in each Choice and
     * the values the next button steps through.
     */
    private HashMap<Integer, Page> pages;
    /**
     * True while the next load of a choice page should show its texts; false means those texts
     * were shown and the next load of that page opens the choice.
     */
    private boolean firstRead = true;
    /**
     * Key of the page in view, except after a choice page is first shown or its dialog opens, when
     * it is one less so the next tap of btn_next lands on that page again.
     */
    int mCount = 0;
    /**
     * Count of texts visible on the current page, from 1 up to the page's text count; loadPage
     * resets it to 1.
     */
    private int mTxtCount = 1;
    /**
     * Story texts and choice labels from string resources in the current locale; pages index these
     * arrays by fixed positions, so entries must stay in the same order.
     */
    private String[] episode11_txt;
    private String[] episode11_choice;

    private com.norveria.android.olumokyanusu.b.SessionManager sessionManager;
    /**
     * Language at creation time; onResume finishes the activity if it has changed, because the
     * texts were read in this language.
     */
    private String lang;
    /**
     * Both come from the intent; when false, page 71 or 138 also writes info and character flags
     * (isFirst) or the next episode's flag (nextEpisode).
     */
    private boolean isFirst = false;
    private boolean nextEpisode = false;
    /**
     * Most recent internet dialog, kept so onDestroy can dismiss it.
     */
    private AlertDialog alertDialog;
    private AlertDialog.Builder builder;


    /**
     * Intent extra keys; KEY_IYE is also the database child that holds the iye balance.
     */
    public final static String KEY_IYE = "iye";
    public final static String KEY_LIFE = "life";
    public final static String KEY_ISLOCK = "isLock";
    /**
     * Notification counts read once in onCreate; pages 71 and 138 store these snapshots plus 4 and
     * plus 2, so loading those pages again in one run writes the same totals rather than adding
     * more.
     */
    private HashMap<String, Integer> userNotifCount;
    private int countNotifInfo, countNotifCharacter;
    private Resources res;
    private AnimationDrawable frameAnimation;
    /**
     * One Glide target reused for every page image.
     */
    GlideDrawableImageViewTarget imageViewTarget;
    /**
     * A single fade-in animation shared by all text slots and the end text.
     */
    private Animation animationFadeIn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView, so this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_episode11);

        mFirebaseDatabase = com.norveria.android.olumokyanusu.a.DatabaseProvider.getDatabase();
        auth = FirebaseAuth.getInstance();
        // getCurrentUser() is used without a null check, so the activity expects a signed-in user.
        mUserId = auth.getCurrentUser().getUid();

        FirebaseCrash.log("Kullanıcı Id'si alındı: " + mUserId);

        // Every read and write below goes under Users/<uid>.
        mDatabaseReference = mFirebaseDatabase.getReference("Users").child(mUserId);

        // Keeps iye_count, the iye label and mUser in step with the stored balance; when it fires
        // it replaces any value set from the intent.
        iyeListener = mDatabaseReference.child("iye").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {

                iye_count = snapshot.getValue(Integer.class);
                iye.setText(Integer.toString(iye_count));
                // mUser is null until the intent is read later in onCreate, hence the check.
                if (mUser != null)
                    mUser.setIye(iye_count);
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError firebaseError) {

            }
        });

        sessionManager = new com.norveria.android.olumokyanusu.b.SessionManager(this);

        // The counts map must contain countInfo and countCharacter, because both are unboxed into
        // ints.
        userNotifCount = sessionManager.getUserCounts();
        countNotifInfo = userNotifCount.get("countInfo");
        countNotifCharacter = userNotifCount.get("countCharacter");

        lang = com.norveria.android.olumokyanusu.b.LocaleHelper.getLanguage(this);
        res = getResources();
        episode11_txt = res.getStringArray(R.array.Episode_11);
        // Choice labels come in pairs, two per choice page, consumed in order by the Choice
        // objects below.
        episode11_choice = res.getStringArray(R.array.Episode11_Choice);

        img = (ImageView) findViewById(R.id.img);

        plus_btn = findViewById(R.id.plus_btn);

        btn_txt_next = (Button) findViewById(R.id.txt_next);
        btn_next = (Button) findViewById(R.id.next);
        btn_back = (Button) findViewById(R.id.back);
        img_settings = findViewById(R.id.settings);
        img_sound = findViewById(R.id.sound);
        iye = findViewById(R.id.iye);
        txt1 = (TextView) findViewById(R.id.txt1);
        txt2 = (TextView) findViewById(R.id.txt2);
        txt3 = (TextView) findViewById(R.id.txt3);
        bolum_son_text = findViewById(R.id.bolum_son_txt);
        imageViewTarget = new GlideDrawableImageViewTarget(img);

        animationFadeIn = AnimationUtils.loadAnimation(Episode11Activity.this, R.anim.fade_in);

        // Starting with an empty map means a choice page reached before the choices listener first
        // fires finds no stored pick and opens the dialog.
        choices = new HashMap<>();

        page = new Page();
        pages = new HashMap<Integer, Page>();

        // The same font is applied to all three text slots.
        Typeface myriam = Typeface.createFromAsset(getAssets(), "fonts/bell.ttf");
        txt1.setTypeface(myriam);
        txt2.setTypeface(myriam);
        txt3.setTypeface(myriam);

        // Pages built with only an image have null texts, and loadPage hides all three text slots
        // for them.
        pages.put(0, new Page(R.drawable.b11_pl));

        // Route 0 to 73 starts here; the choice on page 2 splits it into 3 to 10 and 11 to 19,
        // which meet again at page 20.
        pages.put(1, new Page(R.drawable.b_pa, new String[]{episode11_txt[0], episode11_txt[1]}));
        // The last arguments of Choice include the choice code used as the database key and the two
        // target page keys, here 3 and 11.
        pages.put(2, new Page(R.drawable.b_pa, new String[]{episode11_txt[2], episode11_txt[3], episode11_txt[4]},
                new Choice(episode11_choice[0], episode11_choice[1], "1_11_1", 3, 11, 0, 0)));
        pages.put(3, new Page(R.drawable.b_pa, new String[]{episode11_txt[5], episode11_txt[6], episode11_txt[7]}));
        pages.put(4, new Page(R.drawable.b_pa, new String[]{episode11_txt[8], episode11_txt[9], episode11_txt[10]}));
        pages.put(5, new Page(R.drawable.b11_pc, new String[]{episode11_txt[11], episode11_txt[12], episode11_txt[13]}));
        pages.put(6, new Page(R.drawable.b11_pc, new String[]{episode11_txt[14], episode11_txt[15]}));
        pages.put(7, new Page(R.drawable.b11_pd, new String[]{episode11_txt[16], episode11_txt[17], episode11_txt[18]}));
        pages.put(8, new Page(R.drawable.b11_pd, new String[]{episode11_txt[19], episode11_txt[20], episode11_txt[21]}));
        pages.put(9, new Page(R.drawable.b11_pd, new String[]{episode11_txt[22], episode11_txt[23]}));
        // Last page of the first branch of the page 2 choice; the next button jumps from here
        // straight to 20, passing the other branch.
        pages.put(10, new Page(R.drawable.b11_pd, new String[]{episode11_txt[24], episode11_txt[25]}));

        // Second branch of the page 2 choice; stepping from 19 reaches 20 without a jump.
        pages.put(11, new Page(R.drawable.b_pa, new String[]{episode11_txt[26], episode11_txt[27], episode11_txt[28]}));
        pages.put(12, new Page(R.drawable.b11_pe, new String[]{episode11_txt[29], episode11_txt[30]}));
        pages.put(13, new Page(R.drawable.b11_pe, new String[]{episode11_txt[31], episode11_txt[32], episode11_txt[33]}));
        pages.put(14, new Page(R.drawable.b11_pe, new String[]{episode11_txt[34], episode11_txt[35], episode11_txt[36]}));
        pages.put(15, new Page(R.drawable.b11_pe, new String[]{episode11_txt[37], episode11_txt[38]}));

        pages.put(16, new Page(R.drawable.b11_pf, new String[]{episode11_txt[39], episode11_txt[40], episode11_txt[41]}));
        pages.put(17, new Page(R.drawable.b11_pf, new String[]{episode11_txt[42]}));
        pages.put(18, new Page(R.drawable.b11_pf, new String[]{episode11_txt[43], episode11_txt[44], episode11_txt[45]}));
        pages.put(19, new Page(R.drawable.b11_pf, new String[]{episode11_txt[46], episode11_txt[47], episode11_txt[48]}));

        pages.put(20, new Page(R.drawable.b_pa, new String[]{episode11_txt[49], episode11_txt[50], episode11_txt[51]}));
        pages.put(21, new Page(R.drawable.b_pa, new String[]{episode11_txt[52], episode11_txt[53]}));
        // The choice on page 22 leads to 23 to 24, which jumps on to 27, or to 25 to 26, which
        // steps into 27.
        pages.put(22, new Page(R.drawable.b_pa, new String[]{episode11_txt[54], episode11_txt[55]},
                new Choice(episode11_choice[2], episode11_choice[3], "1_11_2", 23, 25, 0, 0)));

        pages.put(23, new Page(R.drawable.b11_pg, new String[]{episode11_txt[56], episode11_txt[57], episode11_txt[58]}));
        pages.put(24, new Page(R.drawable.b11_pg, new String[]{episode11_txt[59], episode11_txt[60]}));
        pages.put(25, new Page(R.drawable.b11_pg, new String[]{episode11_txt[61], episode11_txt[62]}));

        pages.put(26, new Page(R.drawable.b11_pg, new String[]{episode11_txt[63], episode11_txt[64]}));
        pages.put(27, new Page(R.drawable.b11_ph, new String[]{episode11_txt[65], episode11_txt[66], episode11_txt[67]}));
        pages.put(28, new Page(R.drawable.b11_ph, new String[]{episode11_txt[68], episode11_txt[69]}));
        pages.put(29, new Page(R.drawable.b11_ph, new String[]{episode11_txt[70], episode11_txt[71], episode11_txt[72]}));
        pages.put(30, new Page(R.drawable.b11_ph, new String[]{episode11_txt[73], episode11_txt[74]}));
        pages.put(31, new Page(R.drawable.b11_ph, new String[]{episode11_txt[75], episode11_txt[76], episode11_txt[77]}));
        pages.put(32, new Page(R.drawable.b11_ph, new String[]{episode11_txt[78], episode11_txt[79]}));

        // The choice on page 33 leads to 34 to 54, which jumps to 57, or to 55 to 56, which steps
        // into 57.
        pages.put(33, new Page(R.drawable.b11_ph, new String[]{episode11_txt[80], episode11_txt[81], episode11_txt[82]},
                new Choice(episode11_choice[4], episode11_choice[5], "1_11_3", 34, 55, 0, 0)));
        pages.put(34, new Page(R.drawable.b_pa, new String[]{episode11_txt[83], episode11_txt[84]}));
        pages.put(35, new Page(R.drawable.b_pa, new String[]{episode11_txt[85], episode11_txt[86]}));
        pages.put(36, new Page(R.drawable.b_pa, new String[]{episode11_txt[87], episode11_txt[88]}));
        pages.put(37, new Page(R.drawable.b11_pj, new String[]{episode11_txt[89], episode11_txt[90], episode11_txt[91]}));
        pages.put(38, new Page(R.drawable.b11_pj, new String[]{episode11_txt[92], episode11_txt[93], episode11_txt[94]}));
        pages.put(39, new Page(R.drawable.b11_pj, new String[]{episode11_txt[95], episode11_txt[96]}));

        pages.put(40, new Page(R.drawable.b11_pk, new String[]{episode11_txt[97], episode11_txt[98], episode11_txt[99]}));
        pages.put(41, new Page(R.drawable.b11_pk, new String[]{episode11_txt[100], episode11_txt[101], episode11_txt[102]}));
        pages.put(42, new Page(R.drawable.b11_pk, new String[]{episode11_txt[103], episode11_txt[104]}));

        pages.put(43, new Page(R.drawable.b11_pl, new String[]{episode11_txt[105], episode11_txt[106]}));
        pages.put(44, new Page(R.drawable.b11_pl, new String[]{episode11_txt[107], episode11_txt[108], episode11_txt[109]}));
        pages.put(45, new Page(R.drawable.b11_pl, new String[]{episode11_txt[110], episode11_txt[111], episode11_txt[112]}));
        pages.put(46, new Page(R.drawable.b11_pl, new String[]{episode11_txt[113], episode11_txt[114], episode11_txt[115]}));
        pages.put(47, new Page(R.drawable.b11_pl, new String[]{episode11_txt[116], episode11_txt[117], episode11_txt[118]}));
        pages.put(48, new Page(R.drawable.b11_pl, new String[]{episode11_txt[119], episode11_txt[120], episode11_txt[121]}));
        pages.put(49, new Page(R.drawable.b11_pl, new String[]{episode11_txt[122], episode11_txt[123], episode11_txt[124]}));
        pages.put(50, new Page(R.drawable.b11_pl, new String[]{episode11_txt[125], episode11_txt[126], episode11_txt[127]}));
        pages.put(51, new Page(R.drawable.b11_pl, new String[]{episode11_txt[128], episode11_txt[129], episode11_txt[130]}));
        pages.put(52, new Page(R.drawable.b11_pl, new String[]{episode11_txt[131], episode11_txt[132], episode11_txt[133]}));
        pages.put(53, new Page(R.drawable.b11_pl, new String[]{episode11_txt[134], episode11_txt[135]}));
        pages.put(54, new Page(R.drawable.b11_pl, new String[]{episode11_txt[136], episode11_txt[137], episode11_txt[138]}));

        pages.put(55, new Page(R.drawable.b_pa, new String[]{episode11_txt[139], episode11_txt[140]}));
        pages.put(56, new Page(R.drawable.b_pa, new String[]{episode11_txt[141], episode11_txt[142]}));

        pages.put(57, new Page(R.drawable.b11_pm, new String[]{episode11_txt[143]}));
        pages.put(58, new Page(R.drawable.b11_pm, new String[]{episode11_txt[144], episode11_txt[145]}));
        pages.put(59, new Page(R.drawable.b11_pm, new String[]{episode11_txt[146], episode11_txt[147], episode11_txt[148]}));
        pages.put(60, new Page(R.drawable.b_pa, new String[]{episode11_txt[149], episode11_txt[150], episode11_txt[151]}));
        pages.put(61, new Page(R.drawable.b_pa, new String[]{episode11_txt[152], episode11_txt[153]}));
        pages.put(62, new Page(R.drawable.b_pa, new String[]{episode11_txt[154], episode11_txt[155]}));
        pages.put(63, new Page(R.drawable.b_pa, new String[]{episode11_txt[156], episode11_txt[157], episode11_txt[158]}));
        pages.put(64, new Page(R.drawable.b_pa, new String[]{episode11_txt[159], episode11_txt[160], episode11_txt[161]}));
        pages.put(65, new Page(R.drawable.b_pa, new String[]{episode11_txt[162], episode11_txt[163], episode11_txt[164]}));
        pages.put(66, new Page(R.drawable.b_pa, new String[]{episode11_txt[165], episode11_txt[166]}));
        // The choice on page 67 leads to 68, which jumps to 70, or to 69, which steps into 70.
        pages.put(67, new Page(R.drawable.b_pa, new String[]{episode11_txt[167], episode11_txt[168]},
                new Choice(episode11_choice[6], episode11_choice[7], "1_11_4", 68, 69, 0, 0)));
        pages.put(68, new Page(R.drawable.b_pa, new String[]{episode11_txt[169], episode11_txt[170], episode11_txt[171]}));
        pages.put(69, new Page(R.drawable.b_pa, new String[]{episode11_txt[172]}));
        pages.put(70, new Page(R.drawable.b_pa, new String[]{episode11_txt[173], episode11_txt[174], episode11_txt[175]}));
        // Loading page 71 writes the completion flags in loadPage, and is refused while offline.
        pages.put(71, new Page(R.drawable.b_pa, new String[]{episode11_txt[176], episode11_txt[177], episode11_txt[178]}));
        pages.put(72, new Page(R.drawable.b_pa, new String[]{episode11_txt[179], episode11_txt[180], episode11_txt[181]}));
        // Last page of the first route; its final text brings in the end text, and the next tap
        // returns to the story list because key 74 ends this route.
        pages.put(73, new Page(R.drawable.b_pa, new String[]{episode11_txt[182], episode11_txt[183]}));
        // Image-only page where the second route begins, since readers on that route start at 74
        // or later.
        pages.put(74, new Page(R.drawable.b11_p5));

        pages.put(75, new Page(R.drawable.b11_p2, new String[]{episode11_txt[184], episode11_txt[185]}));
        pages.put(76, new Page(R.drawable.b11_p2, new String[]{episode11_txt[186], episode11_txt[187], episode11_txt[188]}));
        pages.put(77, new Page(R.drawable.b11_p2, new String[]{episode11_txt[189], episode11_txt[190], episode11_txt[191]}));
        pages.put(78, new Page(R.drawable.b11_p2, new String[]{episode11_txt[192], episode11_txt[193]}));
        pages.put(79, new Page(R.drawable.b11_p2, new String[]{episode11_txt[194], episode11_txt[195]}));
        pages.put(80, new Page(R.drawable.b11_p2, new String[]{episode11_txt[196], episode11_txt[197]}));
        pages.put(81, new Page(R.drawable.b11_p3, new String[]{episode11_txt[198], episode11_txt[199]}));
        pages.put(82, new Page(R.drawable.b11_p3, new String[]{episode11_txt[200]}));

        // The choice on page 83 leads to 84 to 87, which jumps to 98, or to 88 to 97, which steps
        // into 98.
        pages.put(83, new Page(R.drawable.b11_p3, new String[]{episode11_txt[201], episode11_txt[202], episode11_txt[203]},
                new Choice(episode11_choice[8], episode11_choice[9], "1_11_5", 84, 88, 0, 0)));
        pages.put(84, new Page(R.drawable.b11_p4, new String[]{episode11_txt[204], episode11_txt[205], episode11_txt[206]}));
        pages.put(85, new Page(R.drawable.b11_p4, new String[]{episode11_txt[207], episode11_txt[208], episode11_txt[209]}));
        pages.put(86, new Page(R.drawable.b11_p4, new String[]{episode11_txt[210], episode11_txt[211]}));
        pages.put(87, new Page(R.drawable.b11_p4, new String[]{episode11_txt[212], episode11_txt[213]}));
        pages.put(88, new Page(R.drawable.b11_p5, new String[]{episode11_txt[214], episode11_txt[215], episode11_txt[216]}));
        pages.put(89, new Page(R.drawable.b11_p5, new String[]{episode11_txt[217], episode11_txt[218], episode11_txt[219]}));
        pages.put(90, new Page(R.drawable.b11_p5, new String[]{episode11_txt[220], episode11_txt[222], episode11_txt[223]}));
        pages.put(91, new Page(R.drawable.b11_p5, new String[]{episode11_txt[224], episode11_txt[225], episode11_txt[226]}));
        pages.put(92, new Page(R.drawable.b11_p5, new String[]{episode11_txt[227], episode11_txt[228], episode11_txt[229]}));
        pages.put(93, new Page(R.drawable.b11_p5, new String[]{episode11_txt[230], episode11_txt[231], episode11_txt[232]}));
        pages.put(94, new Page(R.drawable.b11_p5, new String[]{episode11_txt[233], episode11_txt[234], episode11_txt[235]}));
        pages.put(95, new Page(R.drawable.b11_p5, new String[]{episode11_txt[236], episode11_txt[237], episode11_txt[238]}));
        pages.put(96, new Page(R.drawable.b11_p5, new String[]{episode11_txt[239], episode11_txt[240], episode11_txt[241]}));
        pages.put(97, new Page(R.drawable.b11_p5, new String[]{episode11_txt[242], episode11_txt[243], episode11_txt[244]}));

        pages.put(98, new Page(R.drawable.b11_p6, new String[]{episode11_txt[245], episode11_txt[246]}));
        pages.put(99, new Page(R.drawable.b11_p6, new String[]{episode11_txt[247], episode11_txt[248], episode11_txt[249]}));
        pages.put(100, new Page(R.drawable.b11_p6, new String[]{episode11_txt[250], episode11_txt[251]}));
        pages.put(101, new Page(R.drawable.b11_p6, new String[]{episode11_txt[252], episode11_txt[253]}));
        pages.put(102, new Page(R.drawable.b11_p6, new String[]{episode11_txt[254], episode11_txt[255]}));

        pages.put(103, new Page(R.drawable.b11_p7, new String[]{episode11_txt[256], episode11_txt[257]}));
        pages.put(104, new Page(R.drawable.b11_p7, new String[]{episode11_txt[258], episode11_txt[259]}));

        // The choice on page 105 leads to 106 to 108, which jumps to 111, or to 109 to 110, which
        // steps into 111.
        pages.put(105, new Page(R.drawable.b11_p7, new String[]{episode11_txt[260], episode11_txt[261]},
                new Choice(episode11_choice[10], episode11_choice[11], "1_11_6", 106, 109, 0, 0)));
        pages.put(106, new Page(R.drawable.b11_p7, new String[]{episode11_txt[262], episode11_txt[263], episode11_txt[264]}));
        pages.put(107, new Page(R.drawable.b11_p7, new String[]{episode11_txt[265], episode11_txt[266]}));
        pages.put(108, new Page(R.drawable.b11_p7, new String[]{episode11_txt[267], episode11_txt[268]}));
        pages.put(109, new Page(R.drawable.b11_p7, new String[]{episode11_txt[269], episode11_txt[270], episode11_txt[271]}));
        pages.put(110, new Page(R.drawable.b11_p7, new String[]{episode11_txt[272], episode11_txt[273]}));

        pages.put(111, new Page(R.drawable.b11_p8, new String[]{episode11_txt[274], episode11_txt[275],
                episode11_txt[276]}));
        pages.put(112, new Page(R.drawable.b11_p8, new String[]{episode11_txt[277], episode11_txt[278],
                episode11_txt[279]}));
        pages.put(113, new Page(R.drawable.b11_p8, new String[]{episode11_txt[280], episode11_txt[281],
                episode11_txt[282]}));
        pages.put(114, new Page(R.drawable.b11_p8, new String[]{episode11_txt[283], episode11_txt[284],
                episode11_txt[285]}));
        pages.put(115, new Page(R.drawable.b11_p8, new String[]{episode11_txt[286], episode11_txt[287]}));
        pages.put(116, new Page(R.drawable.b11_p9, new String[]{episode11_txt[288], episode11_txt[289],
                episode11_txt[290]}));

        // The choice on page 117 leads to 118 to 120, which jumps to 123, or to 121 to 122, which
        // steps into 123.
        pages.put(117, new Page(R.drawable.b11_p9, new String[]{episode11_txt[291], episode11_txt[292], episode11_txt[293]},
                new Choice(episode11_choice[12], episode11_choice[13], "1_11_7", 118, 121, 0, 0)));

        pages.put(118, new Page(R.drawable.b11_p9, new String[]{episode11_txt[294], episode11_txt[295],
                episode11_txt[296]}));
        pages.put(119, new Page(R.drawable.b11_p9, new String[]{episode11_txt[297], episode11_txt[298],
                episode11_txt[299]}));
        pages.put(120, new Page(R.drawable.b11_p9, new String[]{episode11_txt[300], episode11_txt[301],
                episode11_txt[302]}));
        pages.put(121, new Page(R.drawable.b11_p9, new String[]{episode11_txt[303], episode11_txt[304]}));
        pages.put(122, new Page(R.drawable.b11_p9, new String[]{episode11_txt[305], episode11_txt[306],
                episode11_txt[307]}));
        pages.put(123, new Page(R.drawable.b11_p9, new String[]{episode11_txt[308], episode11_txt[309]}));
        pages.put(124, new Page(R.drawable.b11_p9, new String[]{episode11_txt[310], episode11_txt[311]}));
        pages.put(125, new Page(R.drawable.b11_p9, new String[]{episode11_txt[312], episode11_txt[313]}));

        pages.put(126, new Page(R.drawable.b11_p10, new String[]{episode11_txt[314], episode11_txt[315],
                episode11_txt[316]}));
        pages.put(127, new Page(R.drawable.b11_p10, new String[]{episode11_txt[317], episode11_txt[318],
                episode11_txt[319]}));
        pages.put(128, new Page(R.drawable.b11_p10, new String[]{episode11_txt[320], episode11_txt[321],
                episode11_txt[322]}));
        pages.put(129, new Page(R.drawable.b11_p10, new String[]{episode11_txt[323], episode11_txt[324],
                episode11_txt[325]}));
        pages.put(130, new Page(R.drawable.b11_p10, new String[]{episode11_txt[326], episode11_txt[327],
                episode11_txt[328]}));
        pages.put(131, new Page(R.drawable.b11_p10, new String[]{episode11_txt[329], episode11_txt[330],
                episode11_txt[331]}));
        // The choice on page 132 leads to 133 to 134, which jumps to 137, or to 135 to 136, which
        // steps into 137.
        pages.put(132, new Page(R.drawable.b11_p10, new String[]{episode11_txt[332], episode11_txt[333]},
                new Choice(episode11_choice[14], episode11_choice[15], "1_11_8", 133, 135, 0, 0)));
        pages.put(133, new Page(R.drawable.b11_p10, new String[]{episode11_txt[334], episode11_txt[335],
                episode11_txt[336]}));
        pages.put(134, new Page(R.drawable.b11_p10, new String[]{episode11_txt[337], episode11_txt[338]}));
        pages.put(135, new Page(R.drawable.b11_p10, new String[]{episode11_txt[339], episode11_txt[340]}));
        pages.put(136, new Page(R.drawable.b11_p10, new String[]{episode11_txt[341], episode11_txt[342]}));
        pages.put(137, new Page(R.drawable.b11_p10, new String[]{episode11_txt[343], episode11_txt[344],
                episode11_txt[345]}));
        // Page 138 is the second route's counterpart of page 71 and triggers the same completion
        // writes.
        pages.put(138, new Page(R.drawable.b11_p10, new String[]{episode11_txt[346], episode11_txt[347],
                episode11_txt[348]}));
        pages.put(139, new Page(R.drawable.b11_p10, new String[]{episode11_txt[349], episode11_txt[350],
                episode11_txt[351]}));
        // Last page of the second route; after it, key 141 ends the episode.
        pages.put(140, new Page(R.drawable.b11_p10, new String[]{episode11_txt[352], episode11_txt[353]}));

        // Resumes at the saved page; a value past 140 restarts at 0.
        mCount = sessionManager.getCurrentPage11Session();

        if (mCount > 140)
            mCount = 0;

        // bölüm 6 daki yol ayrımında okuyucu hikayeyi sürekli okuyabilir
        Log.v("hello", "episode6 yol ayrımı: " + sessionManager.getEpisode6ChoiceSession());
        // The stored decision picks the route: false keeps the reader within 0 to 73, true within
        // 74 to 140. Example: a saved 90 with false becomes 0, and a saved 10 with true becomes
        // 74.
        if (sessionManager.getEpisode6ChoiceSession() == false) {

            Log.v("hello", "getEpisode6ChoiceSession: " + sessionManager.getEpisode6ChoiceSession());
            if (mCount > 73) {
                Log.v("hello", "güneyden devam");
                mCount = 0; // güneyden devam ettiğinde bölüm 0dan başlayacak
            }
        } else
            // diğer yolu seçen okuyucu en az 74. sayfadan başlar
            if (mCount < 74) {
                mCount = 74;
            }


        // The icon reflects the stored music setting, which the sound button toggles.
        if (sessionManager.getMusicSession() == true)
            img_sound.setImageResource(R.drawable.sound);
        else
            img_sound.setImageResource(R.drawable.nonsound);


        // Registered before the first page load, but its data arrives later, so a choice page
        // reached first may still see the empty map.
        getUserChoices();
        Intent intent = getIntent();
        if (intent != null) {
            Log.v("hello:", "intent null değil: ");
            FirebaseCrash.log("intent null değil ");

            // Defaults to 20 when the extra is missing, until the iye listener delivers the stored
            // balance.
            iye_count = intent.getIntExtra(KEY_IYE, 20);
            isFirst = intent.getBooleanExtra("isFirst", false);
            nextEpisode = intent.getBooleanExtra("nextEpisode", false);
            iye.setText(Integer.toString(iye_count));
            mUser = (User) intent.getSerializableExtra("user");
        }
        // Loads only after routing and intent extras are set, since loadPage reads isFirst and
        // nextEpisode on pages 71 and 138.
        loadPage(mCount);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each jump sends the end of a choice's first branch past the second branch to the
                // page where both meet. A jump applies only when stepping, so a choice that lands
                // directly on 11 still shows 11. Example: on page 10, 11 becomes 20.
                mCount++;
                if (mCount == 11)
                    mCount = 20;
                else if (mCount == 25)
                    mCount = 27;
                else if (mCount == 55)
                    mCount = 57;
                else if (mCount == 69)
                    mCount = 70;
                else if (mCount == 88)
                    mCount = 98;
                else if (mCount == 109)
                    mCount = 111;
                else if (mCount == 121)
                    mCount = 123;
                else if (mCount == 135)
                    mCount = 137;
                else if (mCount == 74 || mCount == 141) {
                    // Key 74 ends the first route and 141 the second; the saved page is reset to 0
                    // before leaving, so the episode starts over when opened again.
                    sessionManager.createCurrentPage11Session(0);
                    startStoryList(Episode11Activity.this);
                    return;
                }
                loadPage(mCount);
            }
        });

        btn_txt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example on a three-text page: the first tap makes 2 and shows txt2; the second
                // makes 3, which equals the length, so the buttons swap and txt3 shows.
                mTxtCount++;

                if (mTxtCount == page.getTexts().length) {
                    // Pages 73 and 140 are the last of their routes, so the end text fades in with
                    // their final line.
                    if (mCount == 73 || mCount == 140) {
                        bolum_son_text.setVisibility(View.VISIBLE);
                        bolum_son_text.startAnimation(animationFadeIn);
                    }
                    btn_txt_next.setVisibility(View.GONE);
                    btn_next.setVisibility(View.VISIBLE);
                }
                // Only slots 2 and 3 can be revealed, so any count other than 2 reveals txt3.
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
                Intent intent = new Intent(Episode11Activity.this, SettingActivity.class);
                // The current user object is handed to the settings screen as a serializable
                // extra.
                intent.putExtra("user", mUser);
                startActivity(intent);
            }
        });

        img_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the background sound service and saves the new setting so the icon
                // matches on the next start.
                if (sessionManager.getMusicSession() == false) {
                    startService(new Intent(Episode11Activity.this, BackgroundSoundService.class));
                    sessionManager.createMusicSession(true);
                    img_sound.setImageResource(R.drawable.sound);
                } else {
                    stopService(new Intent(Episode11Activity.this, BackgroundSoundService.class));
                    sessionManager.createMusicSession(false);
                    img_sound.setImageResource(R.drawable.nonsound);
                }
            }
        });

        plus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log("Reklam izleme tıklandı");
                Intent intent = new Intent(Episode11Activity.this, PurchaseActivity.class);
                // The purchase screen receives the same user object as settings.
                intent.putExtra("user", mUser);
                startActivity(intent);
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Finishing makes the reader reopen the episode, which reloads the texts in the new
        // language.
        if (!com.norveria.android.olumokyanusu.b.LocaleHelper.getLanguage(this).equals(lang)) {
            finish();
        }

        // verilen sınıf sınıf register etmek için set et
        MyApplication.getInstance().setConnectivityListener(this);

    }


    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a loss shows the dialog; a restored connection does nothing here, and recovery goes
        // through the dialog's retry button. isFinishing stops a dialog being shown on a closing
        // activity.
        if (!isConnected && !isFinishing())
            showInternetDialog();
    }

    // eğer arka planda kalırsa alertdialog yapısını kapatmak icin
    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed first.
        try {
            if (alertDialog != null && alertDialog.isShowing())
                alertDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();
        // Database listeners stay attached until removed, so without these calls they would keep
        // updating the views of a destroyed activity.
        mDatabaseReference.child("iye").removeEventListener(iyeListener);
        mDatabaseReference.child("choices").removeEventListener(choicesListener);
        super.onDestroy();
        // Replacing the image drops the reference to the last page bitmap.
        img.setImageResource(android.R.color.transparent);
    }


    /**
     * Shows page i, or, for a choice page whose texts were already shown, hands over to getChoice;
     * a key missing from the map changes nothing beyond the resets below.
     */
    private void loadPage(int i) {
        mTxtCount = 1;
        txt1.clearAnimation();
        txt2.clearAnimation();
        txt3.clearAnimation();
        page = pages.get(i);
        Log.v("hello", "page: " + page);
        Log.v("hello", "count: " + i);

        // The save of i at the end of this block runs for every existing page, after getChoice
        // too; when getChoice's nested loadPage has already saved its target, this later save
        // leaves the choice page's key stored.
        if (page != null) {
            // The second load of a choice page resolves the choice instead of showing its texts
            // again.
            if (page.getChoice() != null && firstRead == false) {
                getChoice(page.getChoice());
            } else {
                txt2.setVisibility(View.GONE);
                txt3.setVisibility(View.GONE);
                // First load of a choice page shows its texts and steps mCount back so the next
                // tap returns to this key. Example: from page 1, next loads 2 and mCount goes back
                // to 1; the next tap makes 2 again and opens the choice.
                if (page.getChoice() != null) {
                    firstRead = false;
                    mCount--;
                } else
                    firstRead = true;

                // Pages 71 and 138 write completion flags, so the page is not shown offline; the
                // early return also skips the page save, and the dialog's retry reloads mCount.
                if (i == 71 || i == 138) {
                    if (!checkInternet(Episode11Activity.this) && !isFinishing()) {
                        showInternetDialog();
                        return;
                    } else {
                        // Marks episode 11 done; episode 12 is set false only when the intent did
                        // not flag nextEpisode.
                        mDatabaseReference.child("episodes").child("11").setValue(true);
                        if (nextEpisode == false)
                            mDatabaseReference.child("episodes").child("12").setValue(false);

                        // Unless isFirst was passed, marks infos 22 to 25 and characters 23 and 24
                        // as new and raises the local notification counts to match.
                        if (isFirst == false) {
                            mDatabaseReference.child("infos").child("22").setValue(false);
                            mDatabaseReference.child("infos").child("23").setValue(false);
                            mDatabaseReference.child("infos").child("24").setValue(false);
                            mDatabaseReference.child("infos").child("25").setValue(false);

                            mDatabaseReference.child("characters").child("23").setValue(false);
                            mDatabaseReference.child("characters").child("24").setValue(false);
                            //count 4 arttır  ve karakter sessionu da 2 artır
                            sessionManager.createInfoSession(countNotifInfo + 4);
                            sessionManager.createCharacterSession(countNotifCharacter + 2);

                        }
                    }
                }
                // Disk caching and the crossfade are turned off, so each page image is loaded from
                // resources on every visit.
                com.bumptech.glide.Glide.with(this)
                        .load(page.getResId())
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .dontAnimate()
                        .into(imageViewTarget);

                if (page.getTexts() != null) {
                    txt1.setVisibility(View.VISIBLE);
                    // Texts are stored as HTML and rendered through fromHtml.
                    txt1.setText(fromHtml(page.getTexts()[0]));
                    txt1.startAnimation(animationFadeIn);

                    // With two or more texts, btn_next stays hidden until the last one is
                    // revealed; one-text pages leave the button visibility unchanged.
                    if (page.getTexts().length >= 2) {
                        btn_next.setVisibility(View.GONE);
                        btn_txt_next.setVisibility(View.VISIBLE);
                        txt2.setText(fromHtml(page.getTexts()[1]));
                    } else
                        txt2.setVisibility(View.GONE);
                    if (page.getTexts().length >= 3)
                        txt3.setText(fromHtml(page.getTexts()[2]));
                    else
                        txt3.setVisibility(View.GONE);

                } else {
                    // Image-only pages hide every text slot.
                    txt1.setVisibility(View.GONE);
                    txt2.setVisibility(View.GONE);
                    txt3.setVisibility(View.GONE);
                }
            }
            // hafızada i değişkeni currentpage olarak saklanıyor
            sessionManager.createCurrentPage11Session(i);


        }
    }

    /**
     * Replays a stored pick for this choice, or asks for a new one through a list dialog.
     */
    private void getChoice(Choice choice) {

        // A missing code and a listener that has not fired yet both give null, which leads to the
        // dialog.
        final List<Boolean> choiceValues = choices.get(choice.getChoiceKod());
        FirebaseCrash.log("seçimler: " + choiceValues);

        if (choices == null || choiceValues == null) {

            // Item order matches the indices used for which and for the stored two-item list.
            final CharSequence[] items = {fromHtml(choice.getChoice1()), fromHtml(choice.getChoice2())};

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            builder.setTitle(getString(R.string.Secim));
            // Steps mCount back to the page before the choice so a dismissed or refused dialog can
            // be reopened by the next button; a pick then sets mCount to its target.
            mCount--;
            // While offline the choice dialog is not shown, and the reader comes back through the
            // retry dialog and the next button.
            if (!checkInternet(Episode11Activity.this) && !isFinishing())
                showInternetDialog();
            else {

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A pick needs at least 5 iye. With 4, the toast appears, the list dialog
                        // closes on the click, and mCount still points before the choice page, so
                        // the next tap offers it again. Example: 12 becomes 7 after a pick.
                        if ((iye_count - 5) < 0) {
                            Toast.makeText(Episode11Activity.this, getString(R.string.SecimUyari), Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            switch (which) {
                                case 0:
                                    // None of the target pages is a choice page, so loadPage
                                    // leaves mCount alone and resets firstRead to true before
                                    // mCount is set here.
                                    loadPage(choice.getNextPageCh1());
                                    mCount = choice.getNextPageCh1();
                                    iye_count = iye_count - 5;

                                    // Writing both flags stores the pick as a true and false pair
                                    // under the choice code, which the choices listener reads back
                                    // as a two-item list.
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
                            // Writing the balance also triggers the iye listener, which shows the
                            // same value again.
                            mDatabaseReference.child(KEY_IYE).setValue(iye_count);
                            iye.setText(Integer.toString(iye_count));
                        }
                    }
                });

                builder.show();
                // Replaced right away by the save at the end of the calling loadPage, which stores
                // the choice page's own key.
                sessionManager.createCurrentPage11Session(mCount);
            }
        } else {
            if (choiceValues != null) {
                // A stored pick skips the dialog and costs no iye.
                if (choiceValues.get(0)) {
                    loadPage(choice.getNextPageCh1());
                    mCount = choice.getNextPageCh1();
                }
                if (choiceValues.get(1)) {
                    loadPage(choice.getNextPageCh2());
                    mCount = choice.getNextPageCh2();
                }
            }
        }
    }

    /**
     * Keeps the choices map in step with the user's choices node for the activity's lifetime,
     * until onDestroy removes the listener.
     */
    private void getUserChoices() {
        choicesListener = mDatabaseReference.child("choices").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {

                Log.v("hello", "datachoice");
                FirebaseCrash.log("datachoice");
                // A fresh map on each change means codes removed from the database also disappear
                // here.
                choices = new HashMap<>();
                for (com.google.firebase.database.DataSnapshot childDataSnapshot : dataSnapshot.getChildren()) {
                    String key = childDataSnapshot.getKey();

                    Log.v("hello", "key: " + key);
                    com.google.firebase.database.GenericTypeIndicator<List<Boolean>> typeIndicator =
                            new com.google.firebase.database.GenericTypeIndicator<List<Boolean>>() {
                    };
                    // Children written with keys 0 and 1 come back as a list, index 0 holding the
                    // first option.
                    List<Boolean> values = childDataSnapshot.getValue(typeIndicator);
                    Log.v("hello", "values: " + childDataSnapshot.getValue(typeIndicator));

                    choices.put(key, values);
                }
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

            }
        });
    }


    /**
     * Android 7.0 and later take the mode flag; older versions use the single-argument form.
     */
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    /**
     * Returns to the story list with lock value 2 and the current balance, then finishes this
     * activity.
     */
    private void startStoryList(Context context) {
        Intent intent = new Intent(context, StoryListActivity.class);
        intent.putExtra(KEY_ISLOCK, 2);
        intent.putExtra(KEY_IYE, iye_count);
        // With both flags, an existing story list instance is brought forward and activities above
        // it are cleared instead of a new one being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }


    /**
     * The context is not used; the answer comes from ConnectivityReceiver's static state.
     */
    private Boolean checkInternet(Context mContext) {
        return ConnectivityReceiver.isConnected();
    }

    private void showInternetDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(Episode11Activity.this);
        // Not cancelable, so the back key can't dismiss it and only its two buttons close it.
        builder.setCancelable(false);
        builder.setTitle("İnternet Bağlantısı yok")
                .setMessage("İnternet bağlantınızı kontrol ettikten sonra tekrar deneyiniz.")
                .setPositiveButton("Yeniden dene", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry checks the connection again. If it is still down a new dialog is
                        // shown; if it is back, the dialog closes and the reader continues by
                        // pressing a button again, except on page 71 or 138, which is loaded again.
                        if (!checkInternet(Episode11Activity.this) && !isFinishing())
                            showInternetDialog();
                        else if (mCount == 71 || mCount == 138)
                            loadPage(mCount);
                    }
                })
                .setNegativeButton("Vazgeç", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes this activity together with the activities below it in the task
                        // that share its affinity.
                        finishAffinity();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert);
        // Stored for onDestroy; each call replaces the reference to the previous dialog.
        alertDialog = builder.create();

        alertDialog.show();
    }

}
