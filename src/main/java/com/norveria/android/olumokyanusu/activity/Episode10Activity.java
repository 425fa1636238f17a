/*
 * Presents episode 10 of a branching picture story as 63 pages, indexed 0 to 62. Each page has a
 * background image and may also have up to three text lines and a two-way choice. onCreate builds
 * the page map from string arrays and picks the starting page from the saved session and the
 * stored episode 6 choice. loadPage then renders pages while two buttons reveal text lines and
 * advance the index with fixed skips. Two Firebase listeners on the user's node keep the iye
 * balance and the saved choices current; getChoice either follows a saved choice or charges 5 iye
 * to record a new one. Reaching page 34 or 60 writes episode and info flags, and moving past the
 * last page of a route returns to the story list.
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
 * Implements the connectivity listener so onResume can register it and a lost connection opens the
 * retry dialog.
 */
public class Episode10Activity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener{
    //Firebase
    public static final String KEY_IYE = "iye";
    public static final String KEY_ISLOCK = "isLock";
    public static final String KEY_LIFE = "life";
    private FirebaseDatabase mFirebaseDatabase;
    private FirebaseAuth auth;
    private String mUserId;
    /**
     * Points at Users/<uid>; every read and write in this activity (iye, choices, episodes, infos)
     * is a child of this node.
     */
    private com.google.firebase.database.DatabaseReference mDatabaseReference;
    /**
     * Kept so onDestroy can remove both listeners from the same child references.
     */
    private ValueEventListener iyeListener, choicesListener;
    /**
     * Maps a choice code such as 1_10_1 to a two-element list: index 0 true means the first option
     * was picked, index 1 true the second. The choices listener replaces the whole map, and it
     * stays empty until that listener first reports.
     */
    private HashMap<String, List<Boolean>> choices;
    private AlertDialog.Builder builder;

    //POJO
    private User mUser;

    //Diğer
    private boolean firstRead = true;
    private Resources res;
    private MediaPlayer mp;
    private ImageView plus_btn, img,img_settings;
    private TextView txt1, txt2, txt3, bolum_son_text;
    private Button btn_txt_next, btn_next, btn_back, btn_startOver;
    private AnimationDrawable frameAnimation;
    private AlertDialog alertDialog;

    //Sessionmanager
    private com.norveria.android.olumokyanusu.b.SessionManager sessionManager;
    /**
     * Counts read from SessionManager under the keys countInfo and countCharacter; the unboxing in
     * onCreate needs both keys present.
     */
    private HashMap<String, Integer> userNotifCount;
    private int countNotifInfo;
    private int countNotifCharacter;

    private String lang;
    GlideDrawableImageViewTarget imageViewTarget;
    private LinearLayout episode;
    private String[] episode10_txt,episode10_choice;
    private TextView iye;
    private Animation animationFadeIn;
    private Page page;
    /**
     * Page index to Page, with keys 0 to 62 and no gaps.
     */
    private HashMap<Integer, Page> pages;
    /**
     * Current iye balance: it starts from the intent extra, then follows the database listener,
     * and getChoice subtracts 5 for each new choice.
     */
    int iye_count;
    /**
     * Index of the current page. When a choice page is shown for the first time, loadPage leaves
     * this one below the page, so the next press lands on the same index again and opens the
     * choice.
     */
    int mCount = 0;
    /**
     * Number of text lines of the current page now visible, counting from 1; loadPage resets it
     * and the text-next button raises it.
     */
    private int mTxtCount = 1;
    private ImageView img_sound;

    /**
     * When true, info flags 18 to 21 and the info counter are left alone on the episode's end
     * pages.
     */
    private boolean isFirst = false;
    /**
     * When true, episodes/11 is not reset to false on the episode's end pages.
     */
    private boolean nextEpisode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the window rejects the feature
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_episode10);

        //Firebase Auth ve Database
        mFirebaseDatabase = com.norveria.android.olumokyanusu.a.DatabaseProvider.getDatabase();
        auth = FirebaseAuth.getInstance();
        // Requires a signed-in user, since getCurrentUser() is null when nobody is signed in.
        mUserId = auth.getCurrentUser().getUid();
        FirebaseCrash.log("Kullanıcı Id'si alındı: " + mUserId);
        mDatabaseReference = mFirebaseDatabase.getReference("Users").child(mUserId);

        // Mirrors the stored iye value into the counter view and into mUser on every change; it
        // keeps firing until onDestroy removes it.
        iyeListener = mDatabaseReference.child(KEY_IYE).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                // Unboxes the stored value, so the iye node is expected to hold a number.
                iye_count = dataSnapshot.getValue(Integer.class);
                iye.setText(Integer.toString(iye_count));
                if (mUser != null) {
                    mUser.setIye(iye_count);
                }

            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

            }
        });
        //Session Manager
        sessionManager = new com.norveria.android.olumokyanusu.b.SessionManager(this);
        userNotifCount = sessionManager.getUserCounts();
        // Unboxes the stored counts; both keys must be in the map.
        countNotifInfo = userNotifCount.get("countInfo");
        countNotifCharacter = userNotifCount.get("countCharacter");
        //Diğer
        lang = com.norveria.android.olumokyanusu.b.LocaleHelper.getLanguage(Episode10Activity.this);
        res = getResources();
        // Page texts and choice labels are read by position below, so Episode_10 needs at least
        // 157 entries and Episode10_Choice at least 12.
        episode10_txt = res.getStringArray(R.array.Episode_10);
        episode10_choice = res.getStringArray(R.array.Episode10_Choice);
        img = (ImageView) findViewById(R.id.img);
        plus_btn = (ImageView) findViewById(R.id.plus_btn);
        btn_txt_next = (Button) findViewById(R.id.txt_next);
        btn_startOver = (Button) findViewById(R.id.startOver);
        btn_next = (Button) findViewById(R.id.next);
        btn_back = (Button) findViewById(R.id.back);
        img_settings =(ImageView)findViewById(R.id.settings);
        img_sound  =(ImageView)findViewById(R.id.sound);
        iye=(TextView)findViewById(R.id.iye);
        txt1 = (TextView) findViewById(R.id.txt1);
        txt2 = (TextView) findViewById(R.id.txt2);
        txt3 = (TextView) findViewById(R.id.txt3);
        bolum_son_text = (TextView) findViewById(R.id.bolum_son_txt);
        imageViewTarget = new GlideDrawableImageViewTarget(img);
        animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);

        // Starts empty so getChoice can look up codes before the choices listener has reported.
        choices = new HashMap<>();
        page = new Page();
        pages = new HashMap<>();
        mp = MediaPlayer.create(this, R.raw.heartbeat);
        mp.setLooping(true);

        //Set Font
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/bell.ttf");
        txt1.setTypeface(typeface);
        txt2.setTypeface(typeface);
        txt3.setTypeface(typeface);



        // A Page takes a drawable and, optionally, its text lines and a Choice whose two page
        // numbers are where option one and option two lead. For example, page 4 sends option one
        // to 5 and option two to 15.
        pages.put(0, new Page(R.drawable.b10_p0));
        pages.put(1, new Page(R.drawable.b10_p1, new String[]{episode10_txt[0], episode10_txt[1]}));
        pages.put(2, new Page(R.drawable.b10_p1, new String[]{episode10_txt[2], episode10_txt[3], episode10_txt[4]}));
        pages.put(3, new Page(R.drawable.b10_p1, new String[]{episode10_txt[5], episode10_txt[6], episode10_txt[7]}));
        pages.put(4, new Page(R.drawable.b10_p1, new String[]{episode10_txt[8], episode10_txt[9]},
                new com.norveria.android.olumokyanusu.a.Choice(episode10_choice[0], episode10_choice[1], "1_10_1", 5, 15, 0, 0)));
        pages.put(5, new Page(R.drawable.b10_p2, new String[]{episode10_txt[10], episode10_txt[11], episode10_txt[12]}));
        pages.put(6, new Page(R.drawable.b10_p2, new String[]{episode10_txt[13], episode10_txt[14], episode10_txt[15]}));
        pages.put(7, new Page(R.drawable.b10_p2, new String[]{episode10_txt[16], episode10_txt[17]}));
        pages.put(8, new Page(R.drawable.b10_p3, new String[]{episode10_txt[18], episode10_txt[19], episode10_txt[20]}));
        pages.put(9, new Page(R.drawable.b10_p3, new String[]{episode10_txt[21], episode10_txt[22], episode10_txt[23]}));
        pages.put(10, new Page(R.drawable.b10_p3, new String[]{episode10_txt[24], episode10_txt[25], episode10_txt[26]}));
        pages.put(11, new Page(R.drawable.b10_p3, new String[]{episode10_txt[27], episode10_txt[28], episode10_txt[29]}));
        pages.put(12, new Page(R.drawable.b10_p3, new String[]{episode10_txt[30], episode10_txt[31]}));
        pages.put(13, new Page(R.drawable.b10_p3, new String[]{episode10_txt[32], episode10_txt[33], episode10_txt[34]}));
        pages.put(14, new Page(R.drawable.b10_p3, new String[]{episode10_txt[35], episode10_txt[36]}));
        pages.put(15, new Page(R.drawable.b10_p4, new String[]{episode10_txt[37], episode10_txt[38], episode10_txt[39]}));
        pages.put(16, new Page(R.drawable.b10_p4, new String[]{episode10_txt[40], episode10_txt[41]}));
        pages.put(17, new Page(R.drawable.b10_p4, new String[]{episode10_txt[42], episode10_txt[43], episode10_txt[44]}));
        pages.put(18, new Page(R.drawable.b10_p5, new String[]{episode10_txt[45], episode10_txt[46], episode10_txt[47]}));
        pages.put(19, new Page(R.drawable.b10_p5, new String[]{episode10_txt[48], episode10_txt[49], episode10_txt[50]}));
        pages.put(20, new Page(R.drawable.b10_p5, new String[]{episode10_txt[51], episode10_txt[52]}));
        pages.put(21, new Page(R.drawable.b10_p0, new String[]{episode10_txt[53], episode10_txt[54]}));
        pages.put(22, new Page(R.drawable.b10_p0, new String[]{episode10_txt[55], episode10_txt[56], episode10_txt[57]}));
        // Option one reads 24 and 25, then jumps over 26 and 27 to 28; option two reads 26, 27 and
        // 28.
        pages.put(23, new Page(R.drawable.b10_p0, new String[]{episode10_txt[58], episode10_txt[59]},
                new com.norveria.android.olumokyanusu.a.Choice(episode10_choice[2], episode10_choice[3], "1_10_2", 24, 26, 0, 0)));
        pages.put(24, new Page(R.drawable.b10_p7, new String[]{episode10_txt[60], episode10_txt[61], episode10_txt[62]}));
        pages.put(25, new Page(R.drawable.b10_p7, new String[]{episode10_txt[63], episode10_txt[64], episode10_txt[65]}));
        pages.put(26, new Page(R.drawable.b10_p7, new String[]{episode10_txt[66], episode10_txt[67], episode10_txt[68]}));
        pages.put(27, new Page(R.drawable.b10_p7, new String[]{episode10_txt[69], episode10_txt[70], episode10_txt[71]}));
        pages.put(28, new Page(R.drawable.b10_p7, new String[]{episode10_txt[72], episode10_txt[73]}));
        pages.put(29, new Page(R.drawable.b10_p7, new String[]{episode10_txt[74], episode10_txt[75], episode10_txt[76]}));
        // Option one shows 31 and the next press skips to 34; option two shows 32, 33 and 34.
        pages.put(30, new Page(R.drawable.b10_p7, new String[]{episode10_txt[77], episode10_txt[78], episode10_txt[79]},
                new com.norveria.android.olumokyanusu.a.Choice(episode10_choice[4], episode10_choice[5], "1_10_3", 31, 32, 0, 0)));
        pages.put(31, new Page(R.drawable.b10_p7, new String[]{episode10_txt[80], episode10_txt[81], episode10_txt[82]}));
        pages.put(32, new Page(R.drawable.b10_p7, new String[]{episode10_txt[83], episode10_txt[84], episode10_txt[85]}));
        pages.put(33, new Page(R.drawable.b10_p7, new String[]{episode10_txt[86], episode10_txt[87]}));
        pages.put(34, new Page(R.drawable.b10_p7, new String[]{episode10_txt[88], episode10_txt[89]}));
        // Page 35 opens the second route and has no text lines, so only its image shows.
        pages.put(35, new Page(R.drawable.b10_pa));
        pages.put(36, new Page(R.drawable.b10_pb, new String[]{episode10_txt[90], episode10_txt[91], episode10_txt[92]}));
        pages.put(37, new Page(R.drawable.b10_pb, new String[]{episode10_txt[93], episode10_txt[94], episode10_txt[95]}));
        pages.put(38, new Page(R.drawable.b10_pb, new String[]{episode10_txt[96], episode10_txt[97]}));
        // Option one shows 40 and then skips to 42; option two shows 41 and then 42.
        pages.put(39, new Page(R.drawable.b10_pb, new String[]{episode10_txt[98]},
                new com.norveria.android.olumokyanusu.a.Choice(episode10_choice[6], episode10_choice[7], "1_10_4", 40, 41, 0, 0)));
        pages.put(40, new Page(R.drawable.b10_pb, new String[]{episode10_txt[99], episode10_txt[100]}));
        pages.put(41, new Page(R.drawable.b10_pb, new String[]{episode10_txt[101], episode10_txt[102], episode10_txt[103]}));
        pages.put(42, new Page(R.drawable.b10_pc, new String[]{episode10_txt[104], episode10_txt[105]}));
        pages.put(43, new Page(R.drawable.b10_pc, new String[]{episode10_txt[106], episode10_txt[107], episode10_txt[108]}));
        pages.put(44, new Page(R.drawable.b10_pc, new String[]{episode10_txt[109], episode10_txt[110], episode10_txt[111]}));
        pages.put(45, new Page(R.drawable.b10_pc, new String[]{episode10_txt[112], episode10_txt[113], episode10_txt[114]}));
        pages.put(46, new Page(R.drawable.b10_pc, new String[]{episode10_txt[115], episode10_txt[116], episode10_txt[117]}));
        // Option one reads 48 to 50 and then jumps to 55; option two reads 51 to 55.
        pages.put(47, new Page(R.drawable.b10_pc, new String[]{episode10_txt[118], episode10_txt[119]},
                new com.norveria.android.olumokyanusu.a.Choice(episode10_choice[8], episode10_choice[9], "1_10_5", 48, 51, 0, 0)));
        pages.put(48, new Page(R.drawable.b10_pc, new String[]{episode10_txt[120], episode10_txt[121], episode10_txt[122]}));
        pages.put(49, new Page(R.drawable.b10_pc, new String[]{episode10_txt[123], episode10_txt[124]}));
        pages.put(50, new Page(R.drawable.b10_pc, new String[]{episode10_txt[125], episode10_txt[126]}));
        pages.put(51, new Page(R.drawable.b10_pc, new String[]{episode10_txt[127], episode10_txt[128]}));
        pages.put(52, new Page(R.drawable.b10_pc, new String[]{episode10_txt[129], episode10_txt[130], episode10_txt[131]}));
        pages.put(53, new Page(R.drawable.b10_pc, new String[]{episode10_txt[132], episode10_txt[133], episode10_txt[134]}));
        pages.put(54, new Page(R.drawable.b10_pc, new String[]{episode10_txt[135], episode10_txt[136]}));
        // Option one shows 56 and then 58; option two shows 57 and then 58.
        pages.put(55, new Page(R.drawable.b10_pd, new String[]{episode10_txt[137], episode10_txt[138], episode10_txt[139]},
                new com.norveria.android.olumokyanusu.a.Choice(episode10_choice[10], episode10_choice[11], "1_10_6", 56, 57, 0, 0)));
        pages.put(56, new Page(R.drawable.b10_pd, new String[]{episode10_txt[140], episode10_txt[141], episode10_txt[142]}));
        pages.put(57, new Page(R.drawable.b10_pd, new String[]{episode10_txt[143], episode10_txt[144]}));
        pages.put(58, new Page(R.drawable.b10_pe, new String[]{episode10_txt[145], episode10_txt[146], episode10_txt[147]}));
        pages.put(59, new Page(R.drawable.b10_pe, new String[]{episode10_txt[148], episode10_txt[149], episode10_txt[150]}));
        pages.put(60, new Page(R.drawable.b10_pe, new String[]{episode10_txt[151], episode10_txt[152]}));
        pages.put(61, new Page(R.drawable.b10_pa, new String[]{episode10_txt[153], episode10_txt[154]}));
        pages.put(62, new Page(R.drawable.b10_pa, new String[]{episode10_txt[155], episode10_txt[156]}));
        // Resumes at the page index last stored in the session.
        mCount = sessionManager.getCurrentPage10Session();

        if (mCount>62){
            mCount=0;

        }
        //Episode 6 seçimine göre 0-34 ya da 35-62 arasındaki sayfalardan devam ediliyor
        if (!sessionManager.getEpisode6ChoiceSession()) {
            Log.v("hello", "getEpisode6ChoiceSession: " + sessionManager.getEpisode6ChoiceSession());
            if (mCount<35){
                Log.v("hello","güneyden devam");
                mCount=35;
            }
        } else {
            if (mCount>34){
                mCount=0;

            }
        }

        if(sessionManager.getMusicSession()){
            img_sound.setImageResource(R.drawable.sound);
        }else{
            img_sound.setImageResource(R.drawable.nonsound);
        }


        // Registers the choices listener. Until it reports, getChoice finds no stored choices and
        // offers the dialog.
        getUserChoices();

        Intent intent = getIntent();
        if (intent != null) {
            Log.v("hello:", "intent null değil: ");
            FirebaseCrash.log("intent null değil ");
            // Defaults to 20 when the extra is absent; the iye listener overwrites this value
            // whenever it reports.
            iye_count = intent.getIntExtra(KEY_IYE, 20);

            isFirst = intent.getBooleanExtra("isFirst", false);
            nextEpisode = intent.getBooleanExtra("nextEpisode", false);


            iye.setText(Integer.toString(iye_count));
            // mUser may be null here; it is passed on to SettingActivity and PurchaseActivity as
            // it is.
            mUser = (User)intent.getSerializableExtra("user");


        }
        // Renders the starting page; on a choice page this first pass shows only its text.
        loadPage(mCount);


        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip table: after moving forward, indices that belong to the other branch of a
                // choice are jumped over, and 35 (end of route one) or 63 (end of route two) leave
                // the episode. Example: after reading option one's pages 24 and 25, the next press
                // gives 26, which becomes 28.
                mCount++;
                if (mCount == 26) {
                    mCount = 28;
                } else if (mCount == 32) {
                    mCount = 34;
                } else if (mCount == 41) {
                    mCount = 42;
                } else if (mCount == 51) {
                    mCount = 55;
                } else if (mCount == 57) {
                    mCount = 58;
                } else if (mCount == 35 || mCount == 63) {
                    // Stores page 0 so the next opening of episode 10 starts from the beginning,
                    // subject to the route check in onCreate.
                    sessionManager.createCurrentPage10Session(0);
                    startStoryList(Episode10Activity.this);
                    return;
                }


                loadPage(mCount);
            }
        });



        btn_txt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Reveals the next line. Example with three lines: the first press gives 2 and
               // shows txt2; the second gives 3, which equals the length, so the buttons swap and
               // txt3 shows. With two lines the single press does both.
               mTxtCount++;
                if (mTxtCount == page.getTexts().length) {
                    // On the last page of either route (34 or 62), the end-of-episode text fades
                    // in along with the final line.
                    if (mCount == 34 || mCount == 62) {
                        bolum_son_text.setVisibility(View.VISIBLE);
                        bolum_son_text.startAnimation(animationFadeIn);
                    }
                    btn_txt_next.setVisibility(View.GONE);
                    btn_next.setVisibility(View.VISIBLE);
                }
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
                Intent intent=new Intent(Episode10Activity.this, SettingActivity.class);
                intent.putExtra("user", mUser);
                startActivity(intent);
            }
        });


        img_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles background music through BackgroundSoundService and stores the on/off
                // state in the session, so the icon set in onCreate matches on the next visit.
                if(!sessionManager.getMusicSession()){
                    startService(new Intent(Episode10Activity.this,BackgroundSoundService.class));
                    sessionManager.createMusicSession(true);
                    img_sound.setImageResource(R.drawable.sound);
                }else{
                    stopService(new Intent(Episode10Activity.this,BackgroundSoundService.class));
                    sessionManager.createMusicSession(false);
                    img_sound.setImageResource(R.drawable.nonsound);
                }

            }
        });


        plus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log("Reklam izleme tıklandı");
                Intent intent = new Intent(Episode10Activity.this, PurchaseActivity.class);
                intent.putExtra("user", mUser);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        String currentLang = com.norveria.android.olumokyanusu.b.LocaleHelper.getLanguage(Episode10Activity.this);
        // A changed language closes this screen, since its texts and page table were built in the
        // previous language.
        if (!currentLang.equals(lang)) {
            finish();
        }

        // Registers this activity with the application's connectivity receiver, which calls
        // onNetworkConnectionChanged.
        MyApplication.getInstance().setConnectivityListener(this);
    }


    @Override
    protected void onDestroy() {
        try {
            // The retry dialog may still be showing; dismissing it avoids leaking its window once
            // the activity is gone.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        // Stops both Firebase listeners; without this they would keep calling back into the
        // destroyed activity.
        mDatabaseReference.child(KEY_IYE).removeEventListener(iyeListener);
        mDatabaseReference.child("choices").removeEventListener(choicesListener);
        mp.release();
        super.onDestroy();
        img.setImageResource(android.R.color.transparent);
    }


    /**
     * Renders page count. It first resets the text reveal and animations, then either hands a
     * revisited choice page to getChoice or shows the image and text, and finally stores count in
     * the session. A choice page is visited twice: first (firstRead true) as text only with mCount
     * lowered by one, then through getChoice once the next press brings mCount back to the same
     * index. Example: page 4 loads and mCount becomes 3; the next press gives 4, firstRead is now
     * false, so getChoice decides between 5 and 15.
     */
    private void loadPage(int count) {
        mTxtCount = 1;
        txt1.clearAnimation();
        txt2.clearAnimation();
        txt3.clearAnimation();

        // count must be a key of pages (0 to 62).
        page = pages.get(count);
        Log.v("hello", "page: " + page);
        Log.v("hello", "count: " + count);
        if (page.getChoice() != null && !firstRead) {
            getChoice(page.getChoice());
        } else {
            // txt2 and txt3 start hidden; the text-next button reveals them one by one.
            txt2.setVisibility(View.GONE);
            txt3.setVisibility(View.GONE);

            // firstRead is a field that starts true; a plain page sets it back to true, so the
            // next choice page again shows its text before asking.
            if (page.getChoice() == null) {
                firstRead = true;
            } else {
                firstRead = false;
                // Lowered so the next press increments back to this same choice page instead of
                // moving past it.
                mCount--;
            }

            // End-of-episode bookkeeping: the passed index 34 closes route one, and mCount 60 is
            // checked for route two. It needs a connection unless the activity is finishing;
            // otherwise the retry dialog opens and the method returns before rendering or saving
            // the index.
            if (count==34 || mCount == 60){
                if (checkInternet(Episode10Activity.this) || isFinishing()) {
                    // Marks episode 10 as finished and, unless nextEpisode is set, writes false
                    // for episode 11.
                    mDatabaseReference.child("episodes").child("10").setValue(true);
                    if(!nextEpisode){
                        mDatabaseReference.child("episodes").child("11").setValue(false);
                    }

                    // countNotifInfo is read once in onCreate. Reaching this point again in the
                    // same activity sets the counter to that same value plus 4 (7 gives 11); it
                    // never adds 4 twice.
                    if(!isFirst){
                        // Writes false for info entries 18 to 21 under the user node.
                        mDatabaseReference.child("infos").child("18").setValue(false);
                        mDatabaseReference.child("infos").child("19").setValue(false);
                        mDatabaseReference.child("infos").child("20").setValue(false);
                        mDatabaseReference.child("infos").child("21").setValue(false);

                        //Session manager'daki infoNotif Counter'ı 4 artırıyoruz.
                        sessionManager.createInfoSession(countNotifInfo+4);
                    }


                } else {
                    showInternetDialog();
                    return;
                }

            }

            // Page 0 keeps Glide's default animation; every other page swaps images without one.
            // Disk caching is off for these loads.
            if (mCount != 0) {
                com.bumptech.glide.Glide.with(Episode10Activity.this).load(page.getResId()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).dontAnimate().into(imageViewTarget);
            }else{
                com.bumptech.glide.Glide.with(Episode10Activity.this).load(page.getResId()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).into(imageViewTarget);
            }


            if (page.getTexts() != null) {
                txt1.setVisibility(View.VISIBLE);
                txt1.setText(fromHtml(page.getTexts()[0]));
                txt1.startAnimation(animationFadeIn);
                // With two or more lines, the page-advance button stays hidden until the text-next
                // button has revealed all of them. With a single line, both buttons keep their
                // previous visibility.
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
        // Saves count rather than mCount, so a choice page shown for the first time is stored
        // under its own index. This also runs after any nested loadPage made by getChoice, so the
        // outer index is the one kept.
        sessionManager.createCurrentPage10Session(count);
    }

    /**
     * Oyuncunun daha önce yaptığı seçim varsa ona göre sayfayı açıyor,
     * yoksa şıkları gösterip yapılan seçimi kaydediyor.
     *
     * @param choice sayfanın seçimi
     */
    private void getChoice(final com.norveria.android.olumokyanusu.a.Choice choice) {
        // Looks up the saved choice by its code; the result is null until the listener has stored
        // that code.
        List<Boolean> choices_list = choices.get(choice.getChoiceKod());
        FirebaseCrash.log("seçimler: " + choices_list);
        if (choices != null && choices_list != null) {
            if (choices_list != null) {
                // The two saved options are checked in order. The writes in this method always
                // store one true and one false, so one branch loads, and mCount is set after that
                // loadPage returns.
                if (choices_list.get(0)) {
                    loadPage(choice.getNextPageCh1());
                    mCount = choice.getNextPageCh1();

                }
                if (choices_list.get(1)) {
                    loadPage(choice.getNextPageCh2());
                    mCount = choice.getNextPageCh2();

                }
            }
        } else {
            final CharSequence[] items = {fromHtml(choice.getChoice1()), fromHtml(choice.getChoice2())};

            builder = new AlertDialog.Builder(Episode10Activity.this, R.style.AppCompatAlertDialogStyle);
            builder.setTitle(getString(R.string.Secim));
            // Lowered so that if the dialog is dismissed without a pick, the next press returns to
            // this page and asks again.
            mCount--;
            // A new choice needs a connection, since it is written to the database.
            if (checkInternet(Episode10Activity.this) || isFinishing()) {
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        // Each choice costs 5 iye. Example: with 3 iye, charge is -2, so only the
                        // warning shows and the dialog closes with nothing changed; with 5, the
                        // choice goes through and the balance becomes 0.
                        int charge = iye_count - 5;
                        if (charge < 0) {
                            Toast.makeText(Episode10Activity.this, getString(R.string.SecimUyari), Toast.LENGTH_LONG).show();
                        } else {
                            switch (position) {
                                case 0:
                                    loadPage(choice.getNextPageCh1());
                                    mCount = choice.getNextPageCh1();
                                    iye_count = iye_count - 5;
                                    // Stores the pick as choices/<code>/0 = true and /1 = false,
                                    // matching the list order that getChoice reads back.
                                    mDatabaseReference.child("choices").child(choice.getChoiceKod())
                                            .child("0").setValue(true);
                                    mDatabaseReference.child("choices").child(choice.getChoiceKod())
                                            .child("1").setValue(false);

                                    break;

                                case 1:
                                    loadPage(choice.getNextPageCh2());
                                    mCount = choice.getNextPageCh2();
                                    iye_count = iye_count - 5;
                                    mDatabaseReference.child("choices").child(choice.getChoiceKod())
                                            .child("0").setValue(false);
                                    mDatabaseReference.child("choices").child(choice.getChoiceKod())
                                            .child("1").setValue(true);
                                    break;
                            }
                            // Writes the reduced balance; the iye listener then reports the same
                            // value back.
                            mDatabaseReference.child("iye").setValue(iye_count);
                            iye.setText(Integer.toString(iye_count));


                        }
                    }
                });
                builder.show();
                // Saves the lowered index; the calling loadPage then saves its own count over it.
                sessionManager.createCurrentPage10Session(mCount);
            } else {

                showInternetDialog();
            }
        }
    }


    private void getUserChoices() {

        // Keeps choices in step with the user's choices node. Each report rebuilds the map from
        // scratch, so codes removed from the database disappear too. The anonymous
        // GenericTypeIndicator subclass lets each child deserialize as a List of Boolean despite
        // type erasure.
        choicesListener = mDatabaseReference.child("choices").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                Log.v("hello", "datachoice");
                FirebaseCrash.log("datachoice");
                choices = new HashMap<>();

                for (com.google.firebase.database.DataSnapshot child : dataSnapshot.getChildren()) {
                    String key = child.getKey();
                    Log.v("hello", "key: " + key);

                    com.google.firebase.database.GenericTypeIndicator<List<Boolean>> typeIndicator = new com.google.firebase.database.GenericTypeIndicator<List<Boolean>>() {
                    };
                    List<Boolean> values = child.getValue(typeIndicator);
                    Log.v("hello", "values: " + child.getValue(typeIndicator));

                    choices.put(key, values);
                }

            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

            }
        });
    }

    /**
     * HTML Spanned Fonksiyonu
     *
     * @param html çevrilecek HTML metni
     * @return Spanned
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        Spanned result;
        // Both branches use legacy parsing; the two-argument form exists only from API 24, hence
        // the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    /**
     * Returns to the story list with the current iye balance and an isLock extra of 2. CLEAR_TOP
     * with SINGLE_TOP reuses an existing StoryListActivity in the task and finishes the activities
     * above it, and finish() then closes this screen too.
     */
    private void startStoryList(Context context) {
        Intent intent = new Intent(context, StoryListActivity.class);
        intent.putExtra("isLock", 2);
        intent.putExtra("iye", iye_count);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * İnternet olup olmadığına bakıyor.
     *
     * @return internet varsa true, yoksa false döndürüyor
     */
    private Boolean checkInternet(Context context) {
        // The context argument is not consulted; the answer comes from ConnectivityReceiver's
        // static check.
        return ConnectivityReceiver.isConnected();
    }

    /**
     * Non-cancelable, so the user must choose retry or give up. The created dialog is kept in
     * alertDialog so onDestroy can dismiss it.
     */
    private void showInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Episode10Activity.this);
        builder.setCancelable(false);
        builder.setTitle("İnternet Bağlantısı yok")
                .setMessage("İnternet bağlantınızı kontrol ettikten sonra tekrar deneyiniz.")
                .setPositiveButton("Yeniden dene", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Retry reopens the dialog only while still offline. Once online it
                        // closes and reloads page 34 or 60 if the reader is on it; any other action
                        // that needed the connection runs again only when the user repeats it.
                        if (!checkInternet(Episode10Activity.this) && !isFinishing()) {
                            showInternetDialog();
                        } else if (mCount == 34 || mCount == 60) {
                            loadPage(mCount);
                        }
                    }
                })
                .setNegativeButton("Vazgeç", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Giving up calls finishAffinity, which finishes this activity and those
                        // below it in the task that share its affinity.
                        finishAffinity();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Only a lost connection is handled; regaining it does nothing here, and the open dialog waits
     * for Retry.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            if (!isFinishing()) {
                showInternetDialog();
            }
        }
    }
}
