/*
 * Plays episode 7 as a map of 72 pages (0 to 71), each an image with up to three paragraphs
 * revealed one click at a time, some of them ending in a two-option choice. onCreate builds the
 * pages, picks the path from the episode 6 choice flag (pages 0 to 37 or 38 to 71) and resumes the
 * saved page. loadPage draws a page and saves its index, btn_next moves between pages and skips
 * the branch not taken, and getChoice either asks a choice or replays the one saved before. The
 * iye value and the saved choices come from the user's Firebase node through two listeners, and
 * each new choice costs iye and writes both back. Reaching page 37, 61 or 69 writes episode
 * progress to the database, which needs a connection, and without one a blocking dialog waits for
 * it.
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

public class Episode7Activity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Extra keys shared with StoryListActivity; startStoryList sends KEY_ISLOCK and KEY_IYE, and
     * onCreate also reads KEY_IYE from the incoming intent.
     */
    public static final String KEY_ISLOCK = "isLock";
    public static final String KEY_IYE = "iye";
    public static final String KEY_LIFE = "life";

    private ImageView img, img_sound, img_settings, plus_btn;
    private Button btn_next, btn_back, btn_startOver, btn_txt_next;
    private TextView iye, txt1, txt2, txt3, bolum_son_text;
    private Animation animationFadeIn;
    private LinearLayout episode;
    /**
     * The page currently shown; btn_txt_next compares its paragraph count against mTxtCount, so it
     * must always be the page loadPage last drew.
     */
    private Page page;
    /**
     * Page index to its content, filled once in onCreate and only read afterwards; every index
     * loadPage receives must be a key here.
     */
    private HashMap<Integer, Page> pages;

    private AlertDialog.Builder builder;
    private AlertDialog alertDialog;

    boolean choice;
    /**
     * Choice code such as "1_7_1" mapped to the two saved booleans, one per option. The choices
     * listener replaces the whole map on each database change, so it stays empty until the first
     * callback arrives.
     */
    private HashMap<String, List<Boolean>> choices;
    private String[] episode7_txt, episode7_choice;

    /**
     * Notification counts read from the session at start; loadPage stores them raised by the
     * number of newly reset info and character entries.
     */
    private int countNotifInfo, countNotifCharacter;

    private FirebaseAuth auth;
    private FirebaseDatabase mFirebaseDatabase;
    private com.google.firebase.database.DatabaseReference mDatabaseReference;
    private ValueEventListener iyeListener, choicesListener;
    private String mUserId;

    private User mUser; //Kullanıcı bilgilerinin alınacağı class

    private HashMap<String, Integer> userNotifCount;
    private com.norveria.android.olumokyanusu.b.SessionManager sessionManager;

    private AnimationDrawable frameAnimation;

    /**
     * Stays true until a page carrying a choice has been shown once as plain text. loadPage clears
     * it on that first showing so the next load of the same page opens the choice, and sets it
     * again on any page without a choice.
     */
    private boolean firstRead = true;
    /**
     * Index of the current page. loadPage and getChoice can leave it one below a choice page, so
     * the next btn_next click lands on that same page again.
     */
    int mCount = 0;
    /**
     * Number of paragraphs of the current page already visible; loadPage resets it to 1 because
     * txt1 is shown at once.
     */
    private int mTxtCount = 1;

    private String lang;
    private Resources res;

    /**
     * Both come from the intent. isFirst skips the info and character writes at the end pages, and
     * nextEpisode stops episode 8's flag from being set to false.
     */
    private boolean isFirst = false;
    private boolean nextEpisode = false;

    GlideDrawableImageViewTarget imageViewTarget;

    /**
     * The reader's iye, first taken from the intent (20 when the extra is missing) and then
     * replaced each time the database listener delivers a value.
     */
    int iye_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removing Action Bar and make it full screen

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_episode7);

        mFirebaseDatabase = com.norveria.android.olumokyanusu.a.DatabaseProvider.getDatabase();
        auth = FirebaseAuth.getInstance();
        // A signed-in user is expected here; the id selects the node Users/<uid> that every read
        // and write in this screen goes through.
        mUserId = auth.getCurrentUser().getUid();
        FirebaseCrash.log("Kullanıcı Id'si alındı: " + mUserId);

        mDatabaseReference = mFirebaseDatabase.getReference("Users").child(mUserId);

        // Kept in a field so onDestroy can detach it. Each update also copies the value into mUser
        // when a user was passed in, so the object handed to the settings and purchase screens
        // carries the current iye.
        iyeListener = mDatabaseReference.child("iye").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {

                iye_count = dataSnapshot.getValue(Integer.class);
                iye.setText(Integer.toString(iye_count));

                //iye miktarı değiştiğinde de user bilgisi güncellenmeli
                if (mUser != null)
                    mUser.setIye(iye_count);

            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
            }
        });


        sessionManager = new com.norveria.android.olumokyanusu.b.SessionManager(this);

        userNotifCount = sessionManager.getUserCounts();
        // Both values are unboxed from the session map under the keys "countInfo" and
        // "countCharacter".
        countNotifInfo = userNotifCount.get("countInfo");
        countNotifCharacter = userNotifCount.get("countCharacter");

        lang = com.norveria.android.olumokyanusu.b.LocaleHelper.getLanguage(this);
        res = getResources();

        // Page texts are taken in order from this array, two or three consecutive entries per
        // page, and each choice uses a consecutive pair from the choice array, e.g. the second
        // choice uses entries 2 and 3.
        episode7_txt = res.getStringArray(R.array.Episode_7);
        episode7_choice = res.getStringArray(R.array.Episode7_Choice);

        img = (ImageView) findViewById(R.id.img);
        plus_btn = (ImageView) findViewById(R.id.plus_btn);
        btn_txt_next = (Button) findViewById(R.id.txt_next);
        btn_next = (Button) findViewById(R.id.next);
        btn_back = (Button) findViewById(R.id.back);
        btn_startOver = (Button) findViewById(R.id.startOver);
        img_settings = (ImageView) findViewById(R.id.settings);
        img_sound = (ImageView) findViewById(R.id.sound);
        episode = (LinearLayout) findViewById(R.id.episode);

        iye = (TextView) findViewById(R.id.iye); //yaşam barı
        txt1 = (TextView) findViewById(R.id.txt1);
        txt2 = (TextView) findViewById(R.id.txt2);
        txt3 = (TextView) findViewById(R.id.txt3);

        bolum_son_text = (TextView) findViewById(R.id.bolum_son_txt);

        imageViewTarget = new GlideDrawableImageViewTarget(img);

        animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);

        choices = new HashMap<>();
        page = new Page();
        pages = new HashMap<>();

        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/bell.ttf");
        txt1.setTypeface(custom_font);
        txt2.setTypeface(custom_font);
        txt3.setTypeface(custom_font);

        // Starts the choices listener before any page can ask for a choice; a choice reached
        // before its first callback finds no saved entry and is asked.
        getUserChoices();

        // Page 0 has an image and no texts, so loadPage hides all three text views for it.
        pages.put(0, new Page(R.drawable.b7_p1));
        pages.put(1, new Page(R.drawable.b7_p2, new String[] {episode7_txt[0],episode7_txt[1],episode7_txt[2]}));
        pages.put(2, new Page(R.drawable.b7_p2, new String[] {episode7_txt[3],episode7_txt[4],episode7_txt[5] }));
        pages.put(3, new Page(R.drawable.b7_p2, new String[] {episode7_txt[6],episode7_txt[7],episode7_txt[8]}));
        pages.put(4, new Page(R.drawable.b7_p3, new String[] {episode7_txt[9],episode7_txt[10],episode7_txt[11]}));
        pages.put(5, new Page(R.drawable.b7_p3, new String[] {episode7_txt[12],episode7_txt[13],episode7_txt[14] }));
        pages.put(6, new Page(R.drawable.b7_p4, new String[] {episode7_txt[15],episode7_txt[16],episode7_txt[17]}));
        pages.put(7,new Page(R.drawable.b7_p4, new String[] {episode7_txt[18],episode7_txt[19],episode7_txt[20]}));
        pages.put(8,new Page(R.drawable.b7_p5, new String[] {episode7_txt[21],episode7_txt[22],episode7_txt[23]}));
        pages.put(9,new Page(R.drawable.b7_p6, new String[] {episode7_txt[24],episode7_txt[25],episode7_txt[26]}));
        pages.put(10,new Page(R.drawable.b7_p6, new String[] {episode7_txt[27],episode7_txt[28],episode7_txt[29]}));

        // Pages 11 to 17 share one image; page 17 and several later pages have two paragraphs, so
        // btn_txt_next finishes them after one click.
        pages.put(11,new Page(R.drawable.b_pa, new String[] {episode7_txt[30],episode7_txt[31],episode7_txt[32]}));
        pages.put(12,new Page(R.drawable.b_pa, new String[] {episode7_txt[33],episode7_txt[34],episode7_txt[35]}));
        pages.put(13,new Page(R.drawable.b_pa, new String[] {episode7_txt[36],episode7_txt[37],episode7_txt[38]}));
        pages.put(14,new Page(R.drawable.b_pa, new String[] {episode7_txt[39],episode7_txt[40],episode7_txt[41]}));
        pages.put(15,new Page(R.drawable.b_pa, new String[] {episode7_txt[42],episode7_txt[43],episode7_txt[44]}));
        pages.put(16,new Page(R.drawable.b_pa, new String[] {episode7_txt[45],episode7_txt[46],episode7_txt[47]}));
        pages.put(17,new Page(R.drawable.b_pa, new String[] {episode7_txt[48],episode7_txt[49]}));
        // Choice pages hold two option texts, a choice code, the two pages it can lead to and two
        // point values. Here pages 19 and 20 are the two branches, and btn_next moves from 19 past
        // 20 to 21 so both branches meet again.
        pages.put(18,new Page(R.drawable.b7_p7, new String[] {episode7_txt[50],episode7_txt[51],episode7_txt[52]},new com.norveria.android.olumokyanusu.a.Choice(episode7_choice[0],episode7_choice[1],"1_7_1",19,20,3,0)));
        pages.put(19,new Page(R.drawable.b7_p7, new String[] {episode7_txt[53],episode7_txt[54],episode7_txt[55]}));
        pages.put(20,new Page(R.drawable.b7_p7, new String[] {episode7_txt[56],episode7_txt[57],episode7_txt[58]}));
        pages.put(21,new Page(R.drawable.b7_p7, new String[] {episode7_txt[59],episode7_txt[60],episode7_txt[61]}));
        pages.put(22,new Page(R.drawable.b7_p7, new String[] {episode7_txt[62],episode7_txt[63]}));
        pages.put(23,new Page(R.drawable.b7_p7, new String[] {episode7_txt[64],episode7_txt[65]},new com.norveria.android.olumokyanusu.a.Choice(episode7_choice[2],episode7_choice[3],"1_7_2",24,25,0,3)));
        pages.put(24,new Page(R.drawable.b7_p7, new String[] {episode7_txt[66],episode7_txt[67],episode7_txt[68]}));
        pages.put(25,new Page(R.drawable.b7_p7, new String[] {episode7_txt[69],episode7_txt[70]}));
        pages.put(26,new Page(R.drawable.b7_p7, new String[] {episode7_txt[71],episode7_txt[72],episode7_txt[73]}));
        pages.put(27,new Page(R.drawable.b7_p7, new String[] {episode7_txt[74],episode7_txt[75],episode7_txt[76]},new com.norveria.android.olumokyanusu.a.Choice(episode7_choice[4],episode7_choice[5],"1_7_3",28,29,0,3)));
        pages.put(28,new Page(R.drawable.b7_p7, new String[] {episode7_txt[77],episode7_txt[78]}));
        pages.put(29,new Page(R.drawable.b7_p7, new String[] {episode7_txt[79],episode7_txt[80]}));
        pages.put(30,new Page(R.drawable.b7_p7, new String[] {episode7_txt[81],episode7_txt[82],episode7_txt[83]}));
        pages.put(31,new Page(R.drawable.b7_p7, new String[] {episode7_txt[84],episode7_txt[85],episode7_txt[86]}));
        pages.put(32,new Page(R.drawable.b7_p7, new String[] {episode7_txt[87],episode7_txt[88]},new com.norveria.android.olumokyanusu.a.Choice(episode7_choice[6],episode7_choice[7],"1_7_4",33,35,0,3)));
        pages.put(33,new Page(R.drawable.b7_p7, new String[] {episode7_txt[89],episode7_txt[90]}));
        pages.put(34,new Page(R.drawable.b7_p7, new String[] {episode7_txt[91],episode7_txt[92]}));
        pages.put(35,new Page(R.drawable.b7_p7, new String[] {episode7_txt[93],episode7_txt[94],episode7_txt[95]}));
        pages.put(36,new Page(R.drawable.b7_p7, new String[] {episode7_txt[96],episode7_txt[97],episode7_txt[98]}));
        pages.put(37,new Page(R.drawable.b7_p7, new String[] {episode7_txt[99],episode7_txt[100]}));

        // Pages 38 to 71 form the other path, which onCreate opens when the episode 6 flag is
        // false.
        pages.put(38,new Page(R.drawable.b7_pa, new String[] {episode7_txt[101],episode7_txt[102]}));
        pages.put(39,new Page(R.drawable.b7_pa, new String[] {episode7_txt[103],episode7_txt[104],episode7_txt[105]}));
        pages.put(40,new Page(R.drawable.b7_pa, new String[] {episode7_txt[106],episode7_txt[107]},new com.norveria.android.olumokyanusu.a.Choice(episode7_choice[8],episode7_choice[9],"1_7_5",41,42,0,0)));
        pages.put(41,new Page(R.drawable.b7_pa, new String[] {episode7_txt[108],episode7_txt[109],episode7_txt[110]}));
        pages.put(42,new Page(R.drawable.b7_pa, new String[] {episode7_txt[111],episode7_txt[112],episode7_txt[113]}));
        pages.put(43,new Page(R.drawable.b7_pa, new String[] {episode7_txt[114],episode7_txt[115],episode7_txt[116]}));
        pages.put(44,new Page(R.drawable.b7_pa, new String[] {episode7_txt[117],episode7_txt[118],episode7_txt[119]}));
        pages.put(45,new Page(R.drawable.b7_pb, new String[] {episode7_txt[120],episode7_txt[121],episode7_txt[122],}));
        pages.put(46,new Page(R.drawable.b7_pb, new String[] {episode7_txt[123],episode7_txt[124],episode7_txt[125]}));
        pages.put(47,new Page(R.drawable.b7_pc, new String[] {episode7_txt[126],episode7_txt[127],episode7_txt[128]}));
        pages.put(48,new Page(R.drawable.b7_pc, new String[] {episode7_txt[129],episode7_txt[130],}));
        pages.put(49,new Page(R.drawable.b7_pc, new String[] {episode7_txt[131],episode7_txt[132],episode7_txt[133]}));
        pages.put(50,new Page(R.drawable.b7_pc, new String[] {episode7_txt[134],episode7_txt[135],episode7_txt[136]}));
        pages.put(51,new Page(R.drawable.b7_pc, new String[] {episode7_txt[137],episode7_txt[138],episode7_txt[139]}));
        pages.put(52,new Page(R.drawable.b7_pc, new String[] {episode7_txt[140],episode7_txt[141],episode7_txt[142]},new com.norveria.android.olumokyanusu.a.Choice(episode7_choice[10],episode7_choice[11],"1_7_6",53,54,3,0)));
        pages.put(53,new Page(R.drawable.b7_pc, new String[] {episode7_txt[143],episode7_txt[144],episode7_txt[145]}));
        pages.put(54,new Page(R.drawable.b7_pc, new String[] {episode7_txt[146],episode7_txt[147]}));
        pages.put(55,new Page(R.drawable.b7_pc, new String[] {episode7_txt[148],episode7_txt[149]}));
        pages.put(56,new Page(R.drawable.b7_pc, new String[] {episode7_txt[150],episode7_txt[151]}));
        pages.put(57,new Page(R.drawable.b7_pc, new String[] {episode7_txt[152],episode7_txt[153]}));
        pages.put(58,new Page(R.drawable.b7_pc, new String[] {episode7_txt[154],episode7_txt[155]}));
        pages.put(59,new Page(R.drawable.b7_pc, new String[] {episode7_txt[156],episode7_txt[157]},new com.norveria.android.olumokyanusu.a.Choice(episode7_choice[12],episode7_choice[13],"1_7_7",60,68,3,0)));
        pages.put(60,new Page(R.drawable.b7_pc, new String[] {episode7_txt[158],episode7_txt[159]}));
        pages.put(61,new Page(R.drawable.b7_pc, new String[] {episode7_txt[160],episode7_txt[161],episode7_txt[162]}));
        pages.put(62,new Page(R.drawable.b7_pc, new String[] {episode7_txt[163],episode7_txt[164],episode7_txt[165]}));
        pages.put(63,new Page(R.drawable.b7_pc, new String[] {episode7_txt[166],episode7_txt[167]}));
        pages.put(64,new Page(R.drawable.b7_pc, new String[] {episode7_txt[168],episode7_txt[169],episode7_txt[170]}));
        pages.put(65,new Page(R.drawable.b7_pc, new String[] {episode7_txt[171],episode7_txt[172],episode7_txt[173]}));
        pages.put(66,new Page(R.drawable.b7_pc, new String[] {episode7_txt[174],episode7_txt[175]}));
        pages.put(67,new Page(R.drawable.b7_pc, new String[] {episode7_txt[176],episode7_txt[177]}));
        pages.put(68,new Page(R.drawable.b7_pc, new String[] {episode7_txt[178],episode7_txt[179]}));
        pages.put(69,new Page(R.drawable.b7_pc, new String[] {episode7_txt[180],episode7_txt[181],episode7_txt[182]}));
        pages.put(70,new Page(R.drawable.b7_pc, new String[] {episode7_txt[183],episode7_txt[184],episode7_txt[185]}));
        pages.put(71,new Page(R.drawable.b7_pc, new String[] {episode7_txt[186],episode7_txt[187]}));

        // Resumes the saved page; a value above 71 is out of range and restarts at 0.
        mCount = sessionManager.getCurrentPage7Session();

        if (mCount > 71)
            mCount = 0;

        //1. yol için
        Log.v("hello:", "Yol ayrımı " + sessionManager.getEpisode6ChoiceSession());

        // With a false flag the path is 38 to 71, so a saved 0 or any page below 38 moves to 38,
        // e.g. a saved 12 becomes 38, and the second case is also written to the session here.
        // With a true flag the path is 0 to 37, so a saved page above 37 restarts at 0.
        if (sessionManager.getEpisode6ChoiceSession() == false) {

            if (mCount == 0)
                mCount = 38;

            if (mCount < 38 && mCount != 0) {
                mCount = 38;
                sessionManager.createCurrentPage7Session(mCount);
            }

        } else { /* 2. yol*/

            if (mCount > 37) {
                mCount = 0;
            }
        }

        // The sound icon follows the stored music flag, which the sound button also toggles.
        if (sessionManager.getMusicSession()) {
            img_sound.setImageResource(R.drawable.sound);
        } else {
            img_sound.setImageResource(R.drawable.nonsound);
        }

        //intentten iye değeri ve user değeri alınır.
        Intent intent = getIntent();
        if (intent != null) {

            Log.v("hello:", "intent null değil: ");
            FirebaseCrash.log("intent null değil ");
            // The database listener replaces this value later with the stored one.
            iye_count = intent.getIntExtra(KEY_IYE, 20);
            isFirst = intent.getBooleanExtra("isFirst", false);
            nextEpisode = intent.getBooleanExtra("nextEpisode", false); //sonraki bölüm kilit açıldı mı bilgisi
            iye.setText(Integer.toString(iye_count));
            mUser = (User) intent.getSerializableExtra("user");
        }

        // After the extras, so that an end page resumed here knows isFirst and nextEpisode.
        loadPage(mCount);

        /* Sonraki mesaja geçme butonu işlemleri  */
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only increments reach these checks. The skipped values are the first page of the
                // branch not taken, so they jump to where the branches meet, e.g. from 34 the
                // count becomes 35 and then 37. The values 38, 68 and 72 are past the end of a
                // path or branch, so the saved page goes back to 0 and the story list opens
                // instead of a page.
                mCount++;

                if (mCount == 20)
                    mCount = 21;
                else if (mCount == 25)
                    mCount = 26;
                else if (mCount == 29)
                    mCount = 30;
                else if (mCount == 35)
                    mCount = 37;
                else if (mCount == 42)
                    mCount = 43;
                else if (mCount == 54)
                    mCount = 56;
                else if (mCount == 38 || mCount == 68 || mCount == 72) { //tekrar 7. bölümde 0. index başlayacak
                    sessionManager.createCurrentPage7Session(0);

                    startStoryList(Episode7Activity.this);
                    return;
                }
                loadPage(mCount);
            }
        });

        /* Sonraki paragraf geçme butonu işlemleri  */
        btn_txt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trace for three paragraphs: the first click makes the count 2 and shows txt2;
                // the second makes it 3, equal to the length, so this button hides, btn_next
                // appears and txt3 shows. With two paragraphs one click does both.
                mTxtCount++;
                if (mTxtCount == page.getTexts().length) {

                    // Pages 37 and 67 are the last pages of a path or branch, so the end text
                    // fades in with the last paragraph.
                    if (mCount == 37 || mCount == 67) {
                        bolum_son_text.setVisibility(View.VISIBLE);
                        bolum_son_text.startAnimation(animationFadeIn);

                    }

                    btn_txt_next.setVisibility(View.GONE);

                    // Page 71 ends the second path, so instead of btn_next only the start-over
                    // button is offered.
                    if (mCount == 71) { //bölüm sonu
                        btn_next.setVisibility(View.GONE);
                        btn_startOver.setText("7. bölümden tekrar başla");
                        btn_startOver.setVisibility(View.VISIBLE);
                        btn_startOver.startAnimation(animationFadeIn);
                    } else {
                        btn_next.setVisibility(View.VISIBLE);
                    }
                }

                // Any count other than 2 reveals txt3, which is only reached on the third
                // paragraph because the button hides once the count equals the length.
                if (mTxtCount == 2) {
                    txt2.setVisibility(View.VISIBLE);
                    txt2.startAnimation(animationFadeIn);

                } else {
                    txt3.setVisibility(View.VISIBLE);
                    txt3.startAnimation(animationFadeIn);
                }
            }
        });

        /* Bölüm başından başla onclick  */
        btn_startOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears the seven choice codes of this episode (1_7_1 to 1_7_7) so every choice
                // is asked again, then restarts this path at its first page, 38 (page 0 begins
                // the other path, the one onCreate never opens for this episode 6 choice).
                mCount = 38;
                //veri tabanında kaydedilmiş seçimleri sıfırlama
                mDatabaseReference.child("choices").child("1_7_1").removeValue();
                mDatabaseReference.child("choices").child("1_7_2").removeValue();
                mDatabaseReference.child("choices").child("1_7_3").removeValue();
                mDatabaseReference.child("choices").child("1_7_4").removeValue();
                mDatabaseReference.child("choices").child("1_7_5").removeValue();
                mDatabaseReference.child("choices").child("1_7_6").removeValue();
                mDatabaseReference.child("choices").child("1_7_7").removeValue();

                sessionManager.createCurrentPage7Session(0);

                btn_startOver.setVisibility(View.GONE);
                btn_next.setVisibility(View.VISIBLE);
                loadPage(mCount);
            }
        });

        img_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FirebaseCrash.log("Ayarlar tıklandı");
                Intent intent = new Intent(Episode7Activity.this, SettingActivity.class);
                intent.putExtra("user", mUser);
                startActivity(intent);
            }
        });

        img_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The service, the stored flag and the icon change together so they always match.
                if (!sessionManager.getMusicSession()) {
                    startService(new Intent(Episode7Activity.this, BackgroundSoundService.class));
                    sessionManager.createMusicSession(true);
                    img_sound.setImageResource(R.drawable.sound);
                } else {
                    stopService(new Intent(Episode7Activity.this, BackgroundSoundService.class));
                    sessionManager.createMusicSession(false);
                    img_sound.setImageResource(R.drawable.nonsound);
                }
            }
        });

        //Reklam Tıklandığı zamman alacağı işlemler
        plus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FirebaseCrash.log("Reklam izleme tıklandı");
                Intent intent = new Intent(Episode7Activity.this, PurchaseActivity.class);
                intent.putExtra("user", mUser);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        String currentLanguage = com.norveria.android.olumokyanusu.b.LocaleHelper.getLanguage(this);

        //Dilde bir değişiklik olup olmadığını kontrol ediyoruz eğer olursa recreate ettiriyoruz activity i
        if (!currentLanguage.equals(lang)) {
            // The relaunch carries this screen's intent, so iye, isFirst, nextEpisode and the user
            // reach the new instance.
            Intent refresh = getIntent();
            startActivity(refresh);
            finish();
        }

        // Registers this screen for connectivity changes while it is in front;
        // onNetworkConnectionChanged opens the internet dialog when the connection drops.
        MyApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onDestroy() {


        try {
            // A dialog still showing when the activity is destroyed would leak its window, so it
            // is dismissed first.
            if (alertDialog != null && alertDialog.isShowing())
                alertDialog.dismiss();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        System.gc();
        // Detaches both database listeners so their callbacks no longer reach this screen's views
        // after it is gone.
        mDatabaseReference.child("iye").removeEventListener(iyeListener);
        mDatabaseReference.child("choices").removeEventListener(choicesListener);
        super.onDestroy();
        img.setImageResource(android.R.color.transparent);


    }

    /**
     * Sayfanın yüklemek için kullanılan method
     *
     * @param mCount yüklenecek sayfanın indeksi
     */
    private void loadPage(final int mCount) {

        // Resets the paragraph count and stops fade-ins still running from the previous page
        // before the new one is drawn.
        mTxtCount = 1;
        txt1.clearAnimation();
        txt2.clearAnimation();
        txt3.clearAnimation();

        page = pages.get(mCount);

        Log.v("hello", "page: " + page);
        Log.v("hello", "count: " + mCount);

        // Choice pages load twice. The first load shows the page as plain text, clears firstRead
        // and lowers the field count by one, e.g. page 18 leaves the count at 17. The next
        // btn_next click raises it back to 18 and reloads the page, which now goes to getChoice.
        if (page.getChoice() != null && !firstRead) { //seçim varsa ve uygulama açılışı değilse seçim yapma işlemi başlayacak

            getChoice(page.getChoice());

        } else {

            txt2.setVisibility(View.GONE);
            txt3.setVisibility(View.GONE);

            if (page.getChoice() != null) {
                firstRead = false;
                // The parameter shadows the field; this lowers the field so the next click returns
                // here, while the page saved at the end stays the parameter.
                this.mCount--;
            } else {
                firstRead = true;
            }

            // Pages 37, 61 and 69 write episode progress, which needs a connection; episode 8 is
            // set to false only on 37 and 61, and only when nextEpisode is false.
            if (mCount == 37 || mCount == 61 || mCount == 69) { //bölüm atlatma işlemleri yapılacak
                if (checkInternet(this) || isFinishing()) {

                    mDatabaseReference.child("episodes").child("7").setValue(true);

                    if (mCount != 69 && !nextEpisode) {
                        mDatabaseReference.child("episodes").child("8").setValue(false);
                    }

                    if (!isFirst) {
                        mDatabaseReference.child("infos").child("11").setValue(false);
                        mDatabaseReference.child("infos").child("12").setValue(false);
                        mDatabaseReference.child("characters").child("13").setValue(false);
                        mDatabaseReference.child("characters").child("14").setValue(false);
                        mDatabaseReference.child("characters").child("15").setValue(false);
                        mDatabaseReference.child("characters").child("16").setValue(false);

                        // The increases of 2 and 4 match the two info and four character entries
                        // set to false just above.
                        sessionManager.createInfoSession(countNotifInfo + 2);
                        sessionManager.createCharacterSession(countNotifCharacter + 4);
                    }

                } else {
                    showInternetDialog();
                    // Returning here skips the image, the text and the page save. The dialog's
                    // retry loads the page again once online.
                    return;
                }

            }

            // The field count decides: only when it is 0 does Glide load with its default
            // animation, and other pages show without one; the disk cache is off for these
            // resources.
            if (this.mCount != 0) {
                com.bumptech.glide.Glide.with(this).load(page.getResId()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).dontAnimate().into(imageViewTarget);

            } else {
                com.bumptech.glide.Glide.with(this).load(page.getResId()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).into(imageViewTarget);
            }

            // txt1 fades in at once, while txt2 and txt3 only receive their text here and stay
            // hidden until btn_txt_next reveals them; with two or more texts the paragraph button
            // replaces btn_next.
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
                txt1.setVisibility(View.GONE);
                txt2.setVisibility(View.GONE);
                txt3.setVisibility(View.GONE);
            }
        }

        // Saves the requested page on both branches, including a choice page that opened its
        // dialog, so reopening the screen resumes there.
        sessionManager.createCurrentPage7Session(mCount);
    }

    private void getChoice(final com.norveria.android.olumokyanusu.a.Choice choice) {

        // The saved entry for this choice code decides whether the reader is asked or sent
        // straight to the branch chosen before.
        List<Boolean> list = choices.get(choice.getChoiceKod());
        final int pointCh1 = choice.getPointCh1(), pointCh2 = choice.getPointCh2();

        FirebaseCrash.log("seçimler: " + list);
        if (choices == null || list == null) { //kaydedilmiş seçim yok

            final CharSequence[] items = {fromHtml(choice.getChoice1()), fromHtml(choice.getChoice2())};

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            builder.setTitle(getString(R.string.Secim));

            // Lowering the count means that if the dialog closes without a pick, or a pick is
            // refused for low iye, the next btn_next click comes back to this page and asks again.
            mCount--;

            if (checkInternet(this) || isFinishing()) {

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Each pick costs 5 and then adds that option's points, e.g. 20 with
                        // pointCh1 3 gives 20 - 5 + 3 = 18. Below 5 the pick is refused with a
                        // warning and nothing is written.
                        if ((iye_count - 5) < 0) {
                            Toast.makeText(Episode7Activity.this, getString(R.string.SecimUyari), Toast.LENGTH_LONG).show();
                        } else {

                            switch (which) {
                                case 0:

                                    // The branch page loads while the field is still one below the
                                    // choice page, then the field moves to that page. Both entries
                                    // under the choice code are written, one true and one false,
                                    // and the choices listener reads them back as the saved
                                    // choice.
                                    loadPage(choice.getNextPageCh1());
                                    mCount = choice.getNextPageCh1();

                                    // ekle eksil işlemi
                                    iye_count = iye_count - 5; //seçim başınadüşülen değer
                                    iye_count = iye_count + pointCh1;

                                    mDatabaseReference.child("choices").child(choice.getChoiceKod()).child("0").setValue(true);
                                    mDatabaseReference.child("choices").child(choice.getChoiceKod()).child("1").setValue(false);
                                    break;

                                case 1:

                                    loadPage(choice.getNextPageCh2());
                                    mCount = choice.getNextPageCh2();

                                    // ekle eksil işlemi
                                    iye_count = iye_count - 5;
                                    iye_count = iye_count + pointCh2;

                                    mDatabaseReference.child("choices").child(choice.getChoiceKod()).child("0").setValue(false);
                                    mDatabaseReference.child("choices").child(choice.getChoiceKod()).child("1").setValue(true);

                                    break;
                            }

                            // The new total goes to the database, and the iye listener then
                            // delivers it back as the stored value.
                            mDatabaseReference.child("iye").setValue(iye_count);
                            iye.setText(Integer.toString(iye_count));
                        }
                    }
                });

                builder.show();

                sessionManager.createCurrentPage7Session(mCount);
            } else {
                showInternetDialog();
            }

        } else {

            // kaydedilminiş seçim var
            if (list != null) {
                // A saved choice loads the recorded branch directly, with no dialog and no iye
                // cost.
                if (list.get(0)) {
                    loadPage(choice.getNextPageCh1());
                    this.mCount = choice.getNextPageCh1();
                }
                if (list.get(1)) {
                    loadPage(choice.getNextPageCh2());
                    this.mCount = choice.getNextPageCh2();
                }
            }
        }

    }

    /**
     * Firebase realtime databaseden seçimleri almak için callback(geri dönüm) metodu
     */
    private void getUserChoices() {

        // Rebuilds the whole map on every change under choices. The GenericTypeIndicator is needed
        // because a generic List<Boolean> cannot be passed as a plain class, and the children
        // keyed 0 and 1 come back as a two-item list.
        choicesListener = mDatabaseReference.child("choices").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {

                Log.v("hello", "datachoice");
                FirebaseCrash.log("datachoice");

                choices = new HashMap<String, List<Boolean>>();

                for (com.google.firebase.database.DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    String key = postSnapshot.getKey();
                    Log.v("hello", "key: " + key);
                    com.google.firebase.database.GenericTypeIndicator<List<Boolean>> typeIndicator = new com.google.firebase.database.GenericTypeIndicator<List<Boolean>>() {
                    };
                    List<Boolean> values = postSnapshot.getValue(typeIndicator);
                    Log.v("hello", "values: " + postSnapshot.getValue(typeIndicator));
                    choices.put(key, values);
                }
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
            }
        });
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html,
                    Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }

        return result;
    }

    /**
     * With CLEAR_TOP and SINGLE_TOP an existing StoryListActivity in the task has the activities
     * above it removed and receives this intent, and this screen then finishes.
     */
    private void startStoryList(Context context) {
        Intent intent = new Intent(context, StoryListActivity.class);

        intent.putExtra(KEY_ISLOCK, 2);
        intent.putExtra(KEY_IYE, iye_count);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Returns the connection state held by ConnectivityReceiver.
     */
    private Boolean checkInternet(Context context) {
        return ConnectivityReceiver.isConnected();
    }

    /**
     * Internet bağlantısı yoksa açılan dialog
     */
    private void showInternetDialog() {

        // The dialog cannot be cancelled, so the reader has to retry or leave, and leaving closes
        // every activity of this task through finishAffinity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("İnternet Bağlantısı yok")
                .setMessage("İnternet bağlantınızı kontrol ettikten sonra tekrar deneyiniz.")
                .setPositiveButton("Yeniden dene", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The retry button checks again, and reopens this dialog while there is
                        // still no connection. Once online it reloads page 37, 61 or 69 if the
                        // reader is on it, so a load stopped there offline still marks the episode.
                        if (!checkInternet(Episode7Activity.this) && !isFinishing()) {
                            showInternetDialog();
                        } else if (mCount == 37 || mCount == 61 || mCount == 69) {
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

        // Kept in a field so onDestroy can dismiss it; each call replaces it with the newest
        // dialog.
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Interneti kontrol eden Broadcast receiver callback metodu.
     *
     * @param isConnected INternet bağlantısı durumu
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

        //Internet gittiyse dialog açacağız
        if (!isConnected && !isFinishing()) {
            showInternetDialog();
        }
    }
}
