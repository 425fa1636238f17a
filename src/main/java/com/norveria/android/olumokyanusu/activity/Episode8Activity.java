/*
 * Plays episode 8 of a branching illustrated story and keeps the reader's progress in the session
 * and in Firebase under Users/<uid>. onCreate builds a table of 59 numbered pages, each an image,
 * up to three text lines and an optional two-way Choice, then picks one of two routes (pages 0–31
 * or 32–58) from the episode 6 session flag and resumes at the saved page. The two buttons reveal
 * a page's lines one by one and then advance, skipping the pages of the branch not taken. At a
 * choice page the stored answer from the choices listener is replayed, or a dialog charges 5 iye
 * and writes the pick back. Two Firebase listeners keep the iye balance and the choices map
 * current until onDestroy removes them, and losing the connection raises a blocking retry dialog.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;
import com.norveria.android.olumokyanusu.R;
import com.norveria.android.olumokyanusu.a.Choice;
import com.norveria.android.olumokyanusu.a.DatabaseProvider;
import com.norveria.android.olumokyanusu.a.Page;
import com.norveria.android.olumokyanusu.a.User;
import com.norveria.android.olumokyanusu.b.LocaleHelper;
import com.norveria.android.olumokyanusu.b.SessionManager;
import com.norveria.android.olumokyanusu.internet.ConnectivityReceiver;
import com.norveria.android.olumokyanusu.internet.MyApplication;
import com.norveria.android.olumokyanusu.services.BackgroundSoundService;

import java.util.HashMap;
import java.util.List;

/**
 * Implements the connectivity callback so that, once onResume registers this activity with
 * MyApplication, a lost connection shows the retry dialog.
 */
public class Episode8Activity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    TextView txt1, txt2, txt3, bolum_son_text,iye;
    Button btn_txt_next, btn_next, btn_back;
    ImageView plus_btn, img_sound, img_settings;
    ImageView img;
    private String lang;
    private String[] episode8_choice ,episode8_txt;
    Resources res;
    /**
     * Key of the current page in pages; stays within 0–58, except briefly one below a choice page
     * while that page's text is shown or its dialog is open.
     */
    int mCount = 0;
    /**
     * mTxtCount is how many text lines of the current page are visible; loadPage resets it to 1.
     * The two notification counts are read once from the session in onCreate.
     */
    private int mTxtCount = 1,countNotifInfo,countNotifCharacter;
    private Page page;
    private HashMap<Integer, Page> pages;
    Animation animationFadeIn;
    private SessionManager sessionManager;
    private HashMap<String,Integer>userNotifCount;
    /**
     * Balance shown in the iye label; starts from the intent extra, is overwritten by the database
     * listener and drops by 5 per new choice.
     */
    int iye_count;
    /**
     * Both come from intent extras and only affect which Firebase flags are written when page 27
     * or 57 loads.
     */
    private boolean isFirst =false,nextEpisode=false;
    private AlertDialog alertDialog;
    private AlertDialog.Builder builder;

    private LinearLayout episode;
    private AnimationDrawable frameAnimation;
    GlideDrawableImageViewTarget imageViewTarget;
    boolean choice;

    // Loads the user's saved choices from Firebase
    private void getUserChoices() {

        // Each update rebuilds the map from scratch, so the keys match the database exactly; until
        // the first callback arrives, choices is the empty map made in onCreate and every choice
        // page falls back to the dialog.
        choicesListener = mDatabaseReference.child("choices").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Log.v("hello", "datachoice");
                FirebaseCrash.log("datachoice");

                choices = new HashMap<String, List<Boolean>>();

                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    String key = child.getKey();
                    Log.v("hello", "key: " + key);

                    // The anonymous subclass keeps the generic List<Boolean> type at runtime so
                    // Firebase can turn each stored array into a list of two booleans, index 0 for
                    // the first option and 1 for the second.
                    GenericTypeIndicator<List<Boolean>> typeIndicator = new GenericTypeIndicator<List<Boolean>>() {
                    };
                    List<Boolean> values = child.getValue(typeIndicator);
                    Log.v("hello", "values: " + child.getValue(typeIndicator));

                    choices.put(key, values);

                }

            }

            // On cancellation the previous map stays in place.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }



    private String mUserId;
    private FirebaseDatabase mFirebaseDatabase;
    private DatabaseReference mDatabaseReference;
    private ValueEventListener iyeListener, choicesListener;
    /**
     * Maps a choice code such as "1_8_1" to the saved pair of booleans; read only by getChoice.
     */
    private HashMap<String, List<Boolean>> choices;
    private FirebaseAuth auth;
    User mUser;
    /**
     * Two-step flag for choice pages: true means the next load of a choice page shows its text,
     * false means it opens the choice instead.
     */
    private boolean firstRead=true;

    /**
     * KEY_ISLOCK names the extra sent to the story list when the episode ends.
     */
    public static final String KEY_IYE = "iye", KEY_LIFE = "life", KEY_ISLOCK = "isLock";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_episode8);

        mFirebaseDatabase = DatabaseProvider.getDatabase();
        auth = FirebaseAuth.getInstance();
        mUserId = auth.getCurrentUser().getUid();
        FirebaseCrash.log("Kullanıcı Id'si alındı: "+mUserId);
        mDatabaseReference = mFirebaseDatabase.getReference("Users").child(mUserId);
        // Each update overwrites iye_count and the label, replacing the balance taken from the
        // intent, and copies it into mUser so the settings and purchase screens receive the
        // current figure.
        iyeListener = mDatabaseReference.child("iye").addValueEventListener(new ValueEventListener() { //İYE bakiyesini göstermek için
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                iye_count = dataSnapshot.getValue(Integer.class);
                iye.setText(Integer.toString(iye_count));
                if (mUser != null) {
                    mUser.setIye(iye_count);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        sessionManager = new SessionManager(this);

        // The values are unboxed into ints, so both keys must be present in the session map.
        userNotifCount = sessionManager.getUserCounts();
        countNotifInfo = userNotifCount.get("countInfo");
        countNotifCharacter = userNotifCount.get("countCharacter");

        // Kept so onResume can tell whether the app language changed after the page texts were
        // loaded.
        lang = LocaleHelper.getLanguage(this);

        res = getResources();
        // The page table below reads episode8_txt indexes 0–147 and episode8_choice indexes 0–13,
        // so the resource arrays need at least 148 and 14 entries.
        episode8_txt = res.getStringArray(R.array.Episode_8);
        episode8_choice = res.getStringArray(R.array.Episode8_Choice);




        img = (ImageView) findViewById(R.id.img);

        plus_btn = (ImageView) findViewById(R.id.plus_btn);
        btn_txt_next = (Button) findViewById(R.id.txt_next);
        btn_next = (Button) findViewById(R.id.next);
        btn_back = (Button) findViewById(R.id.back);
        img_settings = (ImageView) findViewById(R.id.settings);
        img_sound = (ImageView) findViewById(R.id.sound);
        iye = (TextView)findViewById(R.id.iye);

        txt1 = (TextView) findViewById(R.id.txt1);
        txt2 = (TextView) findViewById(R.id.txt2);
        txt3 = (TextView) findViewById(R.id.txt3);

        bolum_son_text = (TextView) findViewById(R.id.bolum_son_txt);


        //Glide with temp image target.
        imageViewTarget = new GlideDrawableImageViewTarget(img);

        //Fade in
        animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);

        choices = new HashMap<>();
        page = new Page();
        pages = new HashMap<>();

        Typeface font = Typeface.createFromAsset( getAssets(), "fonts/bell.ttf" );

        txt1.setTypeface(font);
        txt2.setTypeface(font);
        txt3.setTypeface(font);


        // Pages 0–31 form one route and 32–58 the other; pages 0 and 32 are image-only openings.
        // Each Choice gives the two option labels, the code stored in Firebase and the page each
        // option leads to.
        pages.put(0, new Page(R.drawable.b8_p0));
        pages.put(1, new Page(R.drawable.b8_p2, new String[]{episode8_txt[0], episode8_txt[1], episode8_txt[2]}));
        // Page 2 leads to 3 or 7; btn_next jumps from 7 to 10, so the first branch (3–6) rejoins
        // at 10 without running into the second branch's pages 7–9.
        pages.put(2, new Page(R.drawable.b8_p2, new String[]{episode8_txt[3], episode8_txt[4], episode8_txt[5]},
                new Choice(episode8_choice[0], episode8_choice[1], "1_8_1", 3, 7,0,0)));
        pages.put(3, new Page(R.drawable.b8_p2, new String[]{episode8_txt[6], episode8_txt[7], episode8_txt[8]}));
        pages.put(4, new Page(R.drawable.b8_p2, new String[]{episode8_txt[9], episode8_txt[10], episode8_txt[11]}));
        pages.put(5, new Page(R.drawable.b8_p2, new String[]{episode8_txt[12], episode8_txt[13], episode8_txt[14]}));
        pages.put(6, new Page(R.drawable.b8_p2, new String[]{episode8_txt[15], episode8_txt[16], episode8_txt[17]}));
        pages.put(7, new Page(R.drawable.b8_p2, new String[]{episode8_txt[18], episode8_txt[19], episode8_txt[20]}));
        pages.put(8, new Page(R.drawable.b8_p2, new String[]{episode8_txt[21], episode8_txt[22], episode8_txt[23]}));
        pages.put(9, new Page(R.drawable.b8_p2, new String[]{episode8_txt[24], episode8_txt[25], episode8_txt[26]}));
        pages.put(10, new Page(R.drawable.b8_p2, new String[]{episode8_txt[27]},
                new Choice(episode8_choice[2], episode8_choice[3], "1_8_2", 11, 12,0,0)));
        pages.put(11, new Page(R.drawable.b8_p2, new String[]{episode8_txt[28]}));
        pages.put(12, new Page(R.drawable.b8_p2, new String[]{episode8_txt[29]}));
        pages.put(13, new Page(R.drawable.b8_p2, new String[]{episode8_txt[30], episode8_txt[31], episode8_txt[32]}));
        pages.put(14, new Page(R.drawable.b8_p3, new String[]{episode8_txt[33], episode8_txt[34], episode8_txt[35]}));
        pages.put(15, new Page(R.drawable.b8_p3, new String[]{episode8_txt[36], episode8_txt[37], episode8_txt[38]}));
        // Here the first option leads to 17–19 and the second to 20; stepping past 19 lands on 20,
        // which btn_next turns into 21.
        pages.put(16, new Page(R.drawable.b8_p4, new String[]{episode8_txt[39], episode8_txt[40], episode8_txt[41]},
                new Choice(episode8_choice[4], episode8_choice[5], "1_8_3", 17, 20,0,0)));
        pages.put(17, new Page(R.drawable.b8_p4, new String[]{episode8_txt[42], episode8_txt[43]}));
        pages.put(18, new Page(R.drawable.b8_p4, new String[]{episode8_txt[44], episode8_txt[45], episode8_txt[46]}));
        pages.put(19, new Page(R.drawable.b8_p4, new String[]{episode8_txt[47], episode8_txt[48]}));
        pages.put(20, new Page(R.drawable.b8_p4, new String[]{episode8_txt[49], episode8_txt[50], episode8_txt[51]}));
        pages.put(21, new Page(R.drawable.b8_p4, new String[]{episode8_txt[52]},
                new Choice(episode8_choice[6], episode8_choice[7], "1_8_4", 22, 23,0,0)));
        pages.put(22, new Page(R.drawable.b8_p4, new String[]{episode8_txt[53], episode8_txt[54]}));
        pages.put(23, new Page(R.drawable.b8_p4, new String[]{episode8_txt[55], episode8_txt[56], episode8_txt[57]}));
        pages.put(24, new Page(R.drawable.b8_p4, new String[]{episode8_txt[58], episode8_txt[59], episode8_txt[60]}));
        pages.put(25, new Page(R.drawable.b8_p4, new String[]{episode8_txt[61], episode8_txt[62], episode8_txt[63]}));
        pages.put(26, new Page(R.drawable.b8_p5, new String[]{episode8_txt[64], episode8_txt[65]}));
        pages.put(27, new Page(R.drawable.b8_p5, new String[]{episode8_txt[66], episode8_txt[67],episode8_txt[68]}));
        pages.put(28, new Page(R.drawable.b8_p5, new String[]{episode8_txt[69], episode8_txt[70], episode8_txt[71]}));
        pages.put(29, new Page(R.drawable.b8_p5, new String[]{episode8_txt[72], episode8_txt[73], episode8_txt[74]}));
        pages.put(30, new Page(R.drawable.b8_p5, new String[]{episode8_txt[75], episode8_txt[76], episode8_txt[77]}));
        pages.put(31, new Page(R.drawable.b8_p5, new String[]{episode8_txt[78], episode8_txt[79]}));
        pages.put(32, new Page(R.drawable.b8_p1));


        // The second route starts here, after the image-only page 32.
        pages.put(33, new Page(R.drawable.b8_pa, new String[]{episode8_txt[80], episode8_txt[81]}));
        pages.put(34, new Page(R.drawable.b8_pa, new String[]{episode8_txt[82], episode8_txt[83], episode8_txt[84]}));
        pages.put(35, new Page(R.drawable.b8_pa, new String[]{episode8_txt[85], episode8_txt[86], episode8_txt[87]}));
        pages.put(36, new Page(R.drawable.b8_pb, new String[]{episode8_txt[88], episode8_txt[89]}));
        pages.put(37, new Page(R.drawable.b8_pb, new String[]{episode8_txt[90], episode8_txt[91], episode8_txt[92]}));
        pages.put(38, new Page(R.drawable.b8_pb, new String[]{episode8_txt[93], episode8_txt[94], episode8_txt[95]}));
        pages.put(39, new Page(R.drawable.b8_pb, new String[]{episode8_txt[96], episode8_txt[97], episode8_txt[98]}));
        pages.put(40, new Page(R.drawable.b_pa, new String[]{episode8_txt[99], episode8_txt[100], episode8_txt[101]}));
        pages.put(41, new Page(R.drawable.b_pa, new String[]{episode8_txt[102], episode8_txt[103], episode8_txt[104]}));
        pages.put(42, new Page(R.drawable.b_pa, new String[]{episode8_txt[105], episode8_txt[106], episode8_txt[107]}));
        pages.put(43, new Page(R.drawable.b8_pd, new String[]{episode8_txt[108], episode8_txt[109]},
                new Choice(episode8_choice[8], episode8_choice[9], "1_8_5", 44, 45,0,0)));
        pages.put(44, new Page(R.drawable.b8_pd, new String[]{episode8_txt[110], episode8_txt[111], episode8_txt[112]}));
        pages.put(45, new Page(R.drawable.b8_pd, new String[]{episode8_txt[113], episode8_txt[114]}));
        pages.put(46, new Page(R.drawable.b8_pd, new String[]{episode8_txt[115], episode8_txt[116], episode8_txt[117]}));
        pages.put(47, new Page(R.drawable.b8_pd, new String[]{episode8_txt[118], episode8_txt[119], episode8_txt[120]}));
        pages.put(48, new Page(R.drawable.b8_pd, new String[]{episode8_txt[121], episode8_txt[122]}));
        pages.put(49, new Page(R.drawable.b8_pd, new String[]{episode8_txt[123], episode8_txt[124]},new Choice(episode8_choice[10], episode8_choice[11],"1_8_6", 50, 52,0,0)));
        pages.put(50, new Page(R.drawable.b8_pd, new String[]{episode8_txt[125], episode8_txt[126], episode8_txt[127]}));
        pages.put(51, new Page(R.drawable.b8_pd, new String[]{episode8_txt[128], episode8_txt[129]}));
        pages.put(52, new Page(R.drawable.b8_pd, new String[]{episode8_txt[130], episode8_txt[131], episode8_txt[132]}));

        pages.put(53, new Page(R.drawable.b8_pd, new String[]{episode8_txt[133], episode8_txt[134],episode8_txt[135]},new Choice(episode8_choice[12], episode8_choice[13],
                "1_8_7", 54, 55,0,0)));

        pages.put(54, new Page(R.drawable.b8_pd, new String[]{episode8_txt[136], episode8_txt[137]}));
        pages.put(55, new Page(R.drawable.b8_pd, new String[]{episode8_txt[138], episode8_txt[139]}));
        pages.put(56, new Page(R.drawable.b8_pd, new String[]{episode8_txt[140], episode8_txt[141], episode8_txt[142]}));
        pages.put(57, new Page(R.drawable.b8_pd, new String[]{episode8_txt[143], episode8_txt[144], episode8_txt[145]}));
        pages.put(58, new Page(R.drawable.b8_pd, new String[]{episode8_txt[146], episode8_txt[147]}));

        // A stored page above 58 has no table entry, so it falls back to 0.
        mCount= sessionManager.getCurrentPage8Session();

        if(mCount > 58){
            mCount=0;
        }
        Log.v("hello","episode6 yol ayrımı: "+sessionManager.getEpisode6ChoiceSession());


        // A false episode 6 flag selects the second route, and any saved page below 32 moves to
        // its start. Otherwise a saved page from the second route restarts the first at 0.
        if (!sessionManager.getEpisode6ChoiceSession()) {
            Log.v("hello","getEpisode6ChoiceSession: "+sessionManager.getEpisode6ChoiceSession());

            if(mCount<32){
                Log.v("hello","güneyden devam");
                 mCount=32;

            }

        }else {
             if(mCount>31){
                 mCount=0;
             }
        }


        // The sound icon mirrors the stored music setting rather than the service's actual state.
        if(sessionManager.getMusicSession()){
            img_sound.setImageResource(R.drawable.sound);
        }else{
            img_sound.setImageResource(R.drawable.nonsound);
        }

        // Starts listening before the first page loads; loadPage from onCreate never opens a
        // choice because firstRead is still true.
        getUserChoices();


        Intent intent = getIntent();

        if (intent != null) {
            Log.v("hello:", "intent null değil: ");
            FirebaseCrash.log("intent null değil ");
            // Without an extra the balance starts at 20 until the database listener reports the
            // stored value.
            iye_count = intent.getIntExtra("iye", 20);
            isFirst = intent.getBooleanExtra("isFirst",false);
            nextEpisode = intent.getBooleanExtra("nextEpisode",false);
            iye.setText(Integer.toString(iye_count)) ;

            // mUser stays null when no user extra was sent; the iye listener checks for that.
            mUser = (User)intent.getSerializableExtra("user");

        }

        // After the extras, so that an end page resumed here knows isFirst and nextEpisode.
        loadPage(mCount);

        // Advances one page, then redirects landings that belong to the other branch: 7→10, 12→13,
        // 20→21, 23→24, 45→46, 52→53, 55→56. For example, finishing branch page 11 gives 12, which
        // becomes 13 and skips the alternative page 12.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCount++;


                if (mCount == 7) {
                    mCount = 10;

                } else if (mCount == 12) {

                    mCount = 13;

                } else if (mCount == 20) {

                    mCount = 21;

                } else if (mCount == 23) {

                    mCount = 24;

                }else if(mCount ==45){
                    mCount = 46;
                }else if(mCount ==52){
                    mCount = 53;
                }else if(mCount ==55){
                    mCount = 56;
                }
                else if (mCount == 32||mCount == 59) {


                    sessionManager.createCurrentPage8Session(0);

                    startStoryList(Episode8Activity.this);

                    return;

                }


                loadPage(mCount);

            }

        });

        // Reveals the next line. On a three-line page the first press shows txt2; the second makes
        // mTxtCount 3, equal to the length, so the buttons swap and txt3 appears. On a two-line
        // page one press does both.
        btn_txt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTxtCount++;
                if (mTxtCount == page.getTexts().length) {

                    // Pages 31 and 58 are the last of each route, so their last line also fades in
                    // the episode-end text.
                    if (mCount == 31 || mCount == 58) {

                        bolum_son_text.setVisibility(View.VISIBLE);
                        bolum_son_text.startAnimation(animationFadeIn);
                    }
                    btn_txt_next.setVisibility(View.GONE);
                    btn_next.setVisibility(View.VISIBLE);
                }

                if(mTxtCount == 2) {
                    txt2.setVisibility(View.VISIBLE);
                    txt2.startAnimation(animationFadeIn);

                }else {
                    txt3.setVisibility(View.VISIBLE);
                    txt3.startAnimation(animationFadeIn);
                }
            }
        });

        img_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FirebaseCrash.log("Ayarlar tıklandı");

                // mUser may be null here if the starting intent carried no user.
                Intent intent = new Intent(Episode8Activity.this,SettingActivity.class);
                intent.putExtra("user",mUser);
                startActivity(intent);
            }

        });

        img_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session flag decides whether the press starts or stops the background sound
                // service, and the flag and icon are flipped together.
                if(!sessionManager.getMusicSession()) {
                    startService(new Intent(Episode8Activity.this, BackgroundSoundService.class));
                    sessionManager.createMusicSession(true);
                    img_sound.setImageResource(R.drawable.sound);
                }else{
                    stopService(new Intent(Episode8Activity.this, BackgroundSoundService.class));
                    sessionManager.createMusicSession(false);
                    img_sound.setImageResource(R.drawable.nonsound);
                }
            }
        });

        plus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FirebaseCrash.log("Reklam izleme tıklandı");

                Intent intent = new Intent(Episode8Activity.this, PurchaseActivity.class);
                intent.putExtra("user",mUser);
                startActivity(intent);
            }
        });


    }



    @Override
    protected void onResume() {
        super.onResume();
        // Page texts were read from resources in the old language, so a changed language closes
        // the activity.
        if(!LocaleHelper.getLanguage(this).equals(lang)){
            finish();
        }

        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onDestroy() {
        try {
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Hafıza temizliği
        System.gc();
        // Removes the same listener instances added in onCreate and getUserChoices, so database
        // updates stop reaching this destroyed activity.
        mDatabaseReference.child("iye").removeEventListener(iyeListener);
        mDatabaseReference.child("choices").removeEventListener(choicesListener);
        super.onDestroy();
        img.setImageResource(android.R.color.transparent);
    }

    /**
     * Shows page count or, for a choice page on its second visit, hands off to getChoice; in every
     * case except an early return for a missing connection it stores count as the resume page.
     */
    private void loadPage(int count) {

        mTxtCount = 1;

        // Stops any fade still running from the previous page before the views get new text.
        txt1.clearAnimation();
        txt2.clearAnimation();
        txt3.clearAnimation();
        page = pages.get(count); // sayfa count degerine göre yüklenir

        Log.v("hello", "page: " + page);
        Log.v("hello", "count: " + count);

        // A choice page on its second visit goes straight to the choice; its text is not redrawn.
        if (page.getChoice() != null && !firstRead) {

            getChoice(page.getChoice());

        } else {

             // txt2 and txt3 start hidden; their text is set below but btn_txt_next reveals them
             // one at a time.
             txt2.setVisibility(View.GONE);
             txt3.setVisibility(View.GONE);



            // On the first visit to a choice page mCount is lowered by one, so the next btn_next
            // press lands on the same page again and, with firstRead false, opens the choice.
            if(page.getChoice() != null){

                 firstRead = false;

                 mCount--;

            }else {

                firstRead = true;

            }
            // Pages 27 and 57 mark the episode as finished, so they need a connection; without one
            // loadPage returns before drawing or saving, and the retry dialog reloads the page.
            if (count == 27 || count == 57) {

                if(!checkInternet(this) && !isFinishing()) {
                    showInternetDialog();
                    return;
                }

                mDatabaseReference.child("episodes").child("8").setValue(true);

                // Episode 9 is set to false unless the starting intent said it was already
                // available.
                if(!nextEpisode) {
                    mDatabaseReference.child("episodes").child("9").setValue(false);
                }
                // Unless this is marked as a replay with isFirst, infos 13–14 and characters 17–18
                // are written as false and both badge counters grow by 2; the base counts come
                // from onCreate, so repeat visits in one instance write the same totals.
                if(!isFirst){

                    mDatabaseReference.child("infos").child("13").setValue(false);
                    mDatabaseReference.child("infos").child("14").setValue(false);
                    mDatabaseReference.child("characters").child("17").setValue(false);
                    mDatabaseReference.child("characters").child("18").setValue(false);
                    sessionManager.createInfoSession(countNotifInfo+2);
                    sessionManager.createCharacterSession(countNotifCharacter+2);
                }

            }


            // The opening image of either route (mCount 0 or 32) appears without the cross-fade
            // used for later pages.
            if (mCount == 0 || mCount == 32) {

                Glide.with(this).load(page.getResId())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imageViewTarget);
            } else {
                Glide.with(this).load(page.getResId())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .crossFade()
                        .into(imageViewTarget);
            }


            // Pages with no texts, such as 0 and 32, hide all three lines.
            if (page.getTexts() != null) {
                txt1.setVisibility(View.VISIBLE);
                txt1.setText(fromHtml(page.getTexts()[0]));
                txt1.startAnimation(animationFadeIn);



            // With two or more lines the next-line button replaces btn_next until the last line is
            // shown.
            if (page.getTexts().length >= 2) {
                    btn_next.setVisibility(View.GONE);
                    btn_txt_next.setVisibility(View.VISIBLE);

                    txt2.setText(fromHtml(page.getTexts()[1]));
                }else{
                    txt2.setVisibility(View.GONE);
                }


                if (page.getTexts().length >= 3) {
                    txt3.setText(fromHtml(page.getTexts()[2]));
                }else{
                    txt3.setVisibility(View.GONE);
                }


            }else {

                txt1.setVisibility(View.GONE);
                txt2.setVisibility(View.GONE);
                txt3.setVisibility(View.GONE);
            }





            }


        // Runs after either branch, so when getChoice has already loaded a branch page this still
        // records the choice page count passed in.
        sessionManager.createCurrentPage8Session(count);

    }

    /**
     * Replays a stored answer by loading its branch, or otherwise asks the reader with a dialog
     * that costs 5 iye.
     */
    private void getChoice(final Choice choice) {

        List<Boolean> choiceResult = choices.get(choice.getChoiceKod());

        FirebaseCrash.log("seçimler: "+choiceResult);

        if (choices != null && choiceResult != null) {
            if (choiceResult != null) {

                // If both stored entries were true, the second branch would be the one left
                // loaded.
                if (choiceResult.get(0)) {
                    loadPage(choice.getNextPageCh1());
                    mCount = choice.getNextPageCh1();
                }
                if (choiceResult.get(1)) {
                    loadPage(choice.getNextPageCh2());
                    mCount = choice.getNextPageCh2();
                }
            }

        } else {

            // Option labels go through fromHtml like the page texts.
            final CharSequence[] items = {fromHtml(choice.getChoice1()), fromHtml(choice.getChoice2())};

            builder = new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle);
            builder.setTitle(getString(R.string.Secim));
            // mCount drops below the choice page again, so if the dialog is closed without a valid
            // pick, the next btn_next press reopens it.
            mCount--;
            // Offline, the retry dialog replaces the choice; its retry button only reloads pages
            // 27 and 57, so the choice comes back with the next btn_next press.
            if(!checkInternet(this) && !isFinishing()) {
                showInternetDialog();
            }
            else {
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // A pick needs at least 5 iye; with 4, 4 - 5 = -1, so only the warning
                        // toast is shown and nothing is loaded or charged.
                        if((iye_count - 5)<0){

                            Toast.makeText(Episode8Activity.this, getString(R.string.SecimUyari), Toast.LENGTH_LONG).show();


                        }else {

                            // Branch target pages never carry a choice, so loadPage resets
                            // firstRead to true for them.
                            switch (item) {
                                case 0:
                                    loadPage(choice.getNextPageCh1());
                                    mCount = choice.getNextPageCh1();
                                    iye_count = iye_count - 5;

                                    // Both indexes are written so the list read back by the
                                    // choices listener always has entries 0 and 1 for getChoice.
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

                            // The database listener will report this same value back, keeping
                            // mUser in step.
                            mDatabaseReference.child("iye").setValue(iye_count);
                            iye.setText(Integer.toString(iye_count));
                        }
                    }
                });
                builder.show();

                // Saves the lowered mCount as the resume page while the dialog is open.
                sessionManager.createCurrentPage8Session(mCount);

            }
        }
    }


    /**
     * Android N and later need a mode flag; older versions only have the one-argument form.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    /**
     * Returns to the story list with the current balance and closes this activity.
     */
    private void startStoryList(final Context context) {

        Intent intent = new Intent(context, StoryListActivity.class);
        intent.putExtra(KEY_ISLOCK, 2);
        intent.putExtra("iye", iye_count);
        // CLEAR_TOP with SINGLE_TOP reuses an existing story list already in the task and clears
        // the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();

    }

    // CheckInternet
    private Boolean checkInternet(final Context context) {
        // The context argument is not used; the result comes only from
        // ConnectivityReceiver.isConnected().
        if (ConnectivityReceiver.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    // Show Dialog when Internet connection is not availabe
    private void showInternetDialog() {
        builder = new AlertDialog.Builder(this);
        // Not cancelable, so only the two buttons can close it.
        builder.setCancelable(false);
        builder.setTitle("İnternet Bağlantısı yok")
                .setMessage("İnternet bağlantınızı kontrol ettikten sonra tekrar deneyiniz.")
                .setPositiveButton("Yeniden dene", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Still offline: the dialog is shown again. Back online: only pages 27 and
                        // 57 need reloading, since only their loadPage call returned early.
                        if(!checkInternet(Episode8Activity.this) && !isFinishing()) {
                            showInternetDialog();
                        }else if(mCount == 27 || mCount == 57) {
                            loadPage(mCount);
                        }
                    }
                }).setNegativeButton("Vazgeç", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Giving up closes this activity and the activities below it in the same task.
                Episode8Activity.this.finishAffinity();

            }
        }).setIcon(android.R.drawable.ic_dialog_alert);
        // Kept in alertDialog so onDestroy can dismiss it if it is still showing.
        alertDialog = builder.create();
        alertDialog.show();

    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

        // Only a lost connection raises the dialog; regaining one changes nothing here.
        if (!isConnected && !isFinishing()) {
            showInternetDialog();
        }
    }
}
