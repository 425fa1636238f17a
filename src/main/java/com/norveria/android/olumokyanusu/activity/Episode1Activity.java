/*
 * Runs an illustrated, branching story episode. A map from page index to Page holds each page's
 * image, up to three text lines and an optional two-way Choice, and loadPage draws the page for
 * mCount. The next button advances mCount, jumps from 8 to 11 and from 18 to 21, and leaves the
 * episode at 29, while the text button reveals a page's lines one at a time. A choice page is
 * first shown as a plain page; on its next load, getChoice either follows the answer stored in the
 * choices map or asks in a dialog that costs 5 iye. Two Firebase listeners keep iye_count and
 * choices in step with the user's record, and SessionManager stores the current index so the
 * episode resumes where it was left.
 */
package com.norveria.android.olumokyanusu.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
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
 * Implements the connectivity callback so that losing the network raises the retry dialog; the
 * listener is registered in onResume.
 */
public class Episode1Activity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Intent extra keys: KEY_IYE is read in onCreate and sent back by startStoryList, and
     * KEY_ISLOCK is sent there with the value 1.
     */
    public static final String KEY_ISLOCK = "isLock";
    public static final String KEY_LIFE = "life";
    public static final String KEY_IYE = "iye";

    private ImageView plus_btn,img_sound, img_settings;
    private Button btn_txt_next,btn_next,btn_back,btn_startOver;
    private ImageView img;
    private TextView iye, txt1,txt2,txt3, bolum_son_text;
    private String [] episode1_choice;
    /**
     * The Page on screen; the text button reads its line count to know when the last line has been
     * revealed.
     */
    private Page page;
    private SessionManager sessionManager;
    private LayoutInflater li;
    private View promptsView;
    private String lang;
    private Animation animationFadeIn;
    private Resources res;
    private String[] episode1_txt;

    /**
     * While true, the next load of a choice page draws it as an ordinary page. While false, that
     * load runs getChoice instead.
     */
    private boolean firstRead = true;
    /**
     * mCount is the index of the current page and is what the session stores. mTxtCount counts the
     * lines revealed so far; loadPage resets it to 1 because the first line is shown at once.
     */
    private int mCount = 0, pageNumber=0, mTxtCount=1;

    private User mUser;
    //iye sayısı
    private int iye_count;

    private String mUserId;
    private FirebaseAuth auth;
    private FirebaseDatabase mFirebaseDatabase;
    private DatabaseReference mDatabaseReference;
    private ValueEventListener iyeListener, choicesListener;

    private GlideDrawableImageViewTarget imageViewTarget;

    /**
     * Keys 0 to 28. Any index the next button or a Choice produces must be one of these keys, or
     * loadPage gets null.
     */
    private HashMap<Integer, Page> pages;

    private AlertDialog alertDialog;

    /**
     * Choice code mapped to two flags: index 0 is true when the first option was taken, index 1
     * when the second was. It is replaced whole on every snapshot.
     */
    private HashMap<String,List<Boolean>> choices;

    private HashMap<Integer, Integer> pageRoot;

    /**
     * Both come from the intent and only matter on page 26, where they decide which remote records
     * and session counts are reset.
     */
    private boolean isFirst = false, nextEpisode = false;

    private RewardedVideoAd mAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_episode1);

        mFirebaseDatabase = DatabaseProvider.getDatabase();

        auth = FirebaseAuth.getInstance();

        FirebaseCrash.log("Kullanıcı auth: " + auth);

        // Needs a signed-in user; every database path used below hangs off Users/<uid>.
        mUserId = auth.getCurrentUser().getUid();

        FirebaseCrash.log("Kullanıcı İd'si alındı: " + mUserId);

        mDatabaseReference = mFirebaseDatabase.getReference("Users").child(mUserId);

        // Keeps iye_count and its label in step with the remote counter, including the writes this
        // screen makes after a choice.
        iyeListener = mDatabaseReference.child("iye").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Firebase delivers this on the main thread after onCreate has returned, so the
                // remote value replaces the intent value set further down.
                iye_count = snapshot.getValue(Integer.class);
                iye.setText(Integer.toString(iye_count));

                // mUser may still be null if the intent carried no user; otherwise it keeps the
                // object passed on to the settings and purchase screens current.
                if(mUser!=null)
                    mUser.setIye(iye_count);
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });

        mAd = MobileAds.getRewardedVideoAdInstance(this);

        // Session Manager
        sessionManager = new SessionManager(this);

        lang = LocaleHelper.getLanguage(this);

        res = getResources();


        plus_btn = (ImageView) findViewById(R.id.plus_btn);

        btn_txt_next = (Button) findViewById(R.id.txt_next);
        btn_next = (Button) findViewById(R.id.next);
        btn_back = (Button) findViewById(R.id.back);
        btn_startOver = (Button) findViewById(R.id.startOver);
        iye = (TextView) findViewById(R.id.iye);
        img = (ImageView) findViewById(R.id.img);

        imageViewTarget = new GlideDrawableImageViewTarget(img);

        img_settings = (ImageView) findViewById(R.id.settings);

        img_sound = (ImageView) findViewById(R.id.sound);

        txt1 = (TextView) findViewById(R.id.txt1);
        txt2 = (TextView) findViewById(R.id.txt2);
        txt3 = (TextView) findViewById(R.id.txt3);

        bolum_son_text = (TextView) findViewById(R.id.bolum_son_txt);

        animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);

        li = LayoutInflater.from(this);

        promptsView = li.inflate(R.layout.choice_background, null);

        episode1_txt = res.getStringArray(R.array.Episode_1);
        episode1_choice = res.getStringArray(R.array.Episode1_Choice);


        page = new Page();

        pages = new HashMap<Integer, Page>();
        pageRoot = new HashMap<Integer, Integer>();

        // Only the three text views get the custom font; the buttons and the counter keep the
        // default.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/bell.ttf");
        txt1.setTypeface(font);
        txt2.setTypeface(font);
        txt3.setTypeface(font);

        // Page 0 is image only. The first branch runs 5–7 or 8–10 and both rejoin at 11. In the
        // second branch, 15–17 ends in a restart, while 18–20 goes on to 21–28.
        pages.put(0, new Page(R.drawable.b1_p1));
        pages.put(1, new Page(R.drawable.b1_p2, new String[] { episode1_txt[0], episode1_txt[1], episode1_txt[2] }));
        pages.put(2, new Page(R.drawable.b1_p2, new String[] { episode1_txt[3], episode1_txt[4], episode1_txt[5] }));
        pages.put(3, new Page(R.drawable.b1_p3, new String[] { episode1_txt[6], episode1_txt[7], episode1_txt[8] }));
        // Choice code "1_1_1": the first option leads to page 5 and the second to page 8. The code
        // is also the key under "choices" in the database and in the choices map.
        pages.put(4, new Page(R.drawable.b_pa, new String[] { episode1_txt[9], episode1_txt[10], episode1_txt[11] },
                new Choice(episode1_choice[0], episode1_choice[1], "1_1_1", 5, 8, 0, 0)));

        pages.put(5, new Page(R.drawable.b1_p4, new String[] { episode1_txt[12], episode1_txt[13], episode1_txt[14] }));
        pages.put(6, new Page(R.drawable.b1_p4, new String[] { episode1_txt[15], episode1_txt[16], episode1_txt[17] }));
        pages.put(7, new Page(R.drawable.b1_p4, new String[] { episode1_txt[18], episode1_txt[19], episode1_txt[20] }));



        pages.put(8, new Page(R.drawable.b1_p5, new String[] { episode1_txt[21], episode1_txt[22] }));
        pages.put(9, new Page(R.drawable.b1_p5, new String[] { episode1_txt[23], episode1_txt[24], episode1_txt[25] }));
        pages.put(10, new Page(R.drawable.b1_p5, new String[] { episode1_txt[26], episode1_txt[27] }));

        pages.put(11, new Page(R.drawable.b1_p6, new String[] { episode1_txt[28], episode1_txt[29], episode1_txt[30] }));
        pages.put(12, new Page(R.drawable.b1_p6, new String[] { episode1_txt[31], episode1_txt[32], episode1_txt[33] }));
        pages.put(13, new Page(R.drawable.b1_p6, new String[] { episode1_txt[34], episode1_txt[35] }));

        // Choice code "1_1_2": the first option leads to 15, whose run stops at page 17 with the
        // start-over button. The second leads to 18, which continues through 21 to the end.
        pages.put(14, new Page(R.drawable.b1_p6, new String[] {episode1_txt[36], episode1_txt[37] },
                new Choice(episode1_choice[2], episode1_choice[3], "1_1_2", 15, 18,0,0)));

        pages.put(15,new Page(R.drawable.b_pa, new String[] { episode1_txt[38], episode1_txt[39], episode1_txt[40] }));
        pages.put(16, new Page(R.drawable.b_pa, new String[] { episode1_txt[41], episode1_txt[42], episode1_txt[43] }));
        pages.put(17, new Page(R.drawable.b_pa, new String[] { episode1_txt[43], episode1_txt[44] }));

        pages.put(18, new Page(R.drawable.b1_p7, new String[] { episode1_txt[45], episode1_txt[46], episode1_txt[47] }));
        pages.put(19, new Page(R.drawable.b1_p7, new String[] { episode1_txt[48], episode1_txt[49], episode1_txt[50] }));
        pages.put(20, new Page(R.drawable.b1_p7, new String[] { episode1_txt[51], episode1_txt[52], episode1_txt[53] }));

        pages.put(21, new Page(R.drawable.b_pa, new String[] { episode1_txt[54], episode1_txt[55] }));
        pages.put(22, new Page(R.drawable.b_pa, new String[] { episode1_txt[56], episode1_txt[57] }));
        pages.put(23, new Page(R.drawable.b_pa, new String[] { episode1_txt[58], episode1_txt[59], episode1_txt[60] }));

        pages.put(24, new Page(R.drawable.b1_p8, new String[] { episode1_txt[61], episode1_txt[62], episode1_txt[63] }));
        pages.put(25, new Page(R.drawable.b1_p8, new String[] { episode1_txt[64], episode1_txt[65], episode1_txt[66] }));
        pages.put(26, new Page(R.drawable.b1_p8, new String[] { episode1_txt[67], episode1_txt[68], episode1_txt[69] }));
        pages.put(27, new Page(R.drawable.b1_p8, new String[] { episode1_txt[70], episode1_txt[71], episode1_txt[72] }));

        // Last page. Revealing its final line fades in the end-of-episode text, and the next press
        // after that reaches 29 and leaves.
        pages.put(28, new Page(R.drawable.b1_p8, new String[] { episode1_txt[73], episode1_txt[74]}));



        // Resumes at the stored index. A choice page stored here is drawn as a plain page first,
        // because firstRead starts out true.
        mCount =sessionManager.getCurrentPage1Session();

        // An index past 28 has no page, so the episode restarts at 0 instead.
        if(mCount>28){
             mCount=0;
        }

        // Page 17 is the dead end of the second branch, so it never offers a next page.
        if (mCount == 17) {
                btn_next.setVisibility(View.GONE);
        }

        choices = new HashMap<>();

        if(sessionManager.getMusicSession()){
            img_sound.setImageResource(R.drawable.sound);
        }else{
            img_sound.setImageResource(R.drawable.nonsound);
        }

        // Attached before the first loadPage, but its snapshot arrives later. Until then choices
        // is the empty map, and a choice page would fall back to the dialog.
        getUserChoices();

        Intent intent = getIntent();


        if(intent!=null){

            FirebaseCrash.log("intent null değil");

            // Defaults to 0 when the extra is absent. The iye listener corrects it once its first
            // snapshot arrives.
            iye_count = intent.getIntExtra(KEY_IYE,0);

            FirebaseCrash.log("choices: " + choices);

            isFirst = intent.getBooleanExtra("isFirst",false);

            nextEpisode = intent.getBooleanExtra("nextEpisode",false);

            FirebaseCrash.log("nextEpisode: " + nextEpisode);
            mUser = (User) intent.getSerializableExtra("user");
            iye.setText(Integer.toString(iye_count));

        }

        loadPage(mCount);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From page 4, the first press on the revisit runs loadPage(4) again; mCount was
                // lowered to 3 there, and this increment lands it back on 4, so getChoice runs.
                mCount++;
                pageNumber++;

                // 8 is only reached this way from page 7, the end of the first option's run, so
                // that run skips the second option's pages 8–10. The 18→21 jump works the same way
                // for 15–17.
                if(mCount==8){
                    mCount=11;
                }
                else if(mCount==18){
                    mCount=21;
                }
                else if (mCount == 29){
                    sessionManager.createCurrentPage1Session(0);
                    startStoryList(Episode1Activity.this);
                    return;
                }

                loadPage(mCount);

            }
        });

        btn_txt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With three lines, the first tap makes mTxtCount 2 and shows txt2. The second
                // makes it 3, which equals the length, so the text button is swapped for the next
                // button and txt3 appears. With two lines, the first tap does both.
                mTxtCount++;

                if (mTxtCount == page.getTexts().length) {
                    if(mCount==28){

                        bolum_son_text.setVisibility(View.VISIBLE);
                        bolum_son_text.startAnimation(animationFadeIn);
                    }

                    btn_txt_next.setVisibility(View.GONE);

                    // On the dead-end page, finishing the text offers only the start-over button.
                    if(mCount==17){
                        btn_next.setVisibility(View.GONE);
                        btn_startOver.setVisibility(View.VISIBLE);
                        btn_startOver.startAnimation(animationFadeIn);
                    }
                    else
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

        btn_startOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting both remote answers makes the choices listener rebuild the map without
                // them, so both decisions are asked again, and charged again, on the next pass.
                mCount=0;

                mDatabaseReference.child("choices").child("1_1_2").removeValue();
                mDatabaseReference.child("choices").child("1_1_1").removeValue();

                //reset shared preference
                sessionManager.createCurrentPage1Session(0);

                btn_startOver.setVisibility(View.GONE);
                btn_next.setVisibility(View.VISIBLE);
                loadPage(mCount);

            }
        });

        img_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log("ayarlar tıklandı");
                Intent intent = new Intent(Episode1Activity.this,SettingActivity.class);
                intent.putExtra("user",mUser);
                startActivity(intent);
            }
        });

        plus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FirebaseCrash.log("reklam izleme butonu tıklandı: ");

                Intent plus_intent = new Intent(Episode1Activity.this,PurchaseActivity.class);
                plus_intent.putExtra("user",mUser);

                startActivityForResult(plus_intent, 1);
            }
        });

        img_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips both the music service and the stored preference, and the icon follows, so
                // the preference and the service stay paired.
                if(!sessionManager.getMusicSession()){
                    startService(new Intent(Episode1Activity.this, BackgroundSoundService.class));
                    sessionManager.createMusicSession(true);
                    img_sound.setImageResource(R.drawable.sound);

                }else{
                    stopService(new Intent(Episode1Activity.this, BackgroundSoundService.class));
                    sessionManager.createMusicSession(false);
                    img_sound.setImageResource(R.drawable.nonsound);

                }

            }
        });

    }

    @Override
    protected void onResume(){
        super.onResume();


        // A language change needs the string arrays reloaded, so a new instance replaces this one.
        // It gets this screen's intent, so iye_count, mUser and the episode flags carry over.
        if (!LocaleHelper.getLanguage(this).equals(lang)){
            Intent intent = getIntent();
            startActivity(intent);
            finish();
        }

        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);
    }

    /**
     * Dismissing the dialog keeps it from outliving its window. Removing both listeners stops
     * their callbacks from writing into this destroyed instance's views.
     */
    @Override
    protected void onDestroy() {
        try {

            if ((alertDialog != null) && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        System.gc();
        mDatabaseReference.child("iye").removeEventListener(iyeListener);
        mDatabaseReference.child("choices").removeEventListener(choicesListener);
        super.onDestroy();
        img.setImageResource(android.R.color.transparent);

    }

    /**
     * Shows page i: either hands a choice page on to getChoice, or draws the image, shows the
     * first line at once and arms the text button for the rest. It ends by storing i as the
     * current page.
     */
    private void loadPage(int i) {

        mTxtCount = 1;
        txt1.clearAnimation();
        txt2.clearAnimation();
        txt3.clearAnimation();

        page = pages.get(i);

        // Only a choice page that was already drawn once, with firstRead then false, goes to the
        // decision; the first load falls through and draws it normally.
        if (page.getChoice() != null && !firstRead) {

            getChoice(page.getChoice());

        } else {

            txt2.setVisibility(View.GONE);
            txt3.setVisibility(View.GONE);

            // if the page has choices, we have to be sure that the activity is
            // not reading the page for the first time, if so, we read it, show
            // the text and wait till the user taps the screen
            if (page.getChoice() != null) {

                firstRead = false;
                // Undoes the next button's increment so that the next press asks for this same
                // index again. For example, mCount 4 becomes 3, and the press makes it 4.
                mCount--;
            } else {

                // Any plain page re-arms the flag, so reaching a choice page later, or after a
                // restart, shows it plainly first.
                firstRead = true;
            }
            // Arriving at page 26 marks episode 1 as read. Offline, it returns before the image is
            // drawn and before the index is stored; the retry dialog reloads page 26 once the
            // device is back online.
            if(i==26){

                if (!checkInternet(Episode1Activity.this) && !isFinishing()) {

                    showInternetDialog();
                    return;

                }
                mDatabaseReference.child("episodes").child("1").setValue(true);
                FirebaseCrash.log("birici bölüm okundu ");
                // Episode 2 is set to false only when the intent did not flag nextEpisode, so an
                // existing true value is not overwritten in that case.
                if(!nextEpisode)
                    mDatabaseReference.child("episodes").child("2").setValue(false);

                // Unless the intent flagged isFirst, this resets the info entries 1–2 and
                // character entries 1–3 to false remotely, and stores the counts 2 and 3 in the
                // session.
                if(!isFirst){

                    mDatabaseReference.child("infos").child("1").setValue(false);
                    mDatabaseReference.child("infos").child("2").setValue(false);

                    mDatabaseReference.child("characters").child("1").setValue(false);
                    mDatabaseReference.child("characters").child("2").setValue(false);
                    mDatabaseReference.child("characters").child("3").setValue(false);

                    sessionManager.createInfoSession(2);
                    sessionManager.createCharacterSession(3);
                }
            }

            // No disk cache and no animation: pages come from local drawables, and the text
            // fade-in is the only transition.
            Glide.with(this)
                    .load(page.getResId())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontAnimate()
                    .into(imageViewTarget);

            if (page.getTexts() != null) {

                txt1.setVisibility(View.VISIBLE);

                txt1.setText(fromHtml(page.getTexts()[0]));
                txt1.startAnimation(animationFadeIn);
                // Two or more lines hide the next button until the text button has revealed the
                // last one.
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
                txt1.setVisibility(View.GONE);
                txt2.setVisibility(View.GONE);
                txt3.setVisibility(View.GONE);
            }
        }

        // Runs after getChoice returns too, so the stored index is i even when getChoice has just
        // loaded a different page or left a dialog open.
        sessionManager.createCurrentPage1Session(i);

    }

    /**
     * Settles a choice page. If choices holds an answer for the choice code, it loads that
     * option's page at no cost. Otherwise it asks in a dialog, and a taken option costs 5 iye, is
     * written under choices/<code>, and loads its page.
     */
    private void getChoice(final Choice choice) {

        List<Boolean> secimler = choices.get(choice.getChoiceKod());

        FirebaseCrash.log("seçimler: " + secimler);

        if(choices==null|| secimler==null){

            CharSequence[] items = {fromHtml(choice.getChoice1()),
                    fromHtml(choice.getChoice2())};

            AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle);
            builder.setTitle(getString(R.string.Secim));
            // The page stays unresolved until an option is taken, so mCount is lowered again. If
            // the dialog closes without a valid pick, the next press returns to this page, and
            // since firstRead is still false the dialog comes back.
            mCount--;

            // Offline, nothing is shown and nothing is stored here. The dialog only appears on a
            // later load of the page.
            if (!checkInternet(Episode1Activity.this) && !isFinishing()) {

                showInternetDialog();
                return;
            }


            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // A tap with fewer than 5 iye, for example 4, only shows the warning. No page
                    // loads and nothing is written, so mCount still points one before the choice
                    // page.
                    if(iye_count-5<0){
                        Toast.makeText(Episode1Activity.this,
                                getString(R.string.SecimUyari), Toast.LENGTH_LONG).show();
                        return;
                    }

                    switch (which) {
                        case 0:
                            // loadPage runs first and stores that page. Because the target has no
                            // choice, it also sets firstRead back to true.
                            loadPage(choice.getNextPageCh1());
                            mCount = choice.getNextPageCh1();

                            iye_count = iye_count -5;

                            // Both flags are written so the record has the two-entry shape the
                            // choices listener reads back into the list used in the else branch
                            // below.
                            mDatabaseReference.child("choices").child(choice.getChoiceKod()).child("0").setValue(true);
                            mDatabaseReference.child("choices").child(choice.getChoiceKod()).child("1").setValue(false);

                            break;

                        case 1:

                            loadPage(choice.getNextPageCh2());
                            mCount = choice.getNextPageCh2();

                            iye_count = iye_count -5;
                            mDatabaseReference.child("choices").child(choice.getChoiceKod()).child("0").setValue(false);
                            mDatabaseReference.child("choices").child(choice.getChoiceKod()).child("1").setValue(true);

                            break;
                        default:
                            break;
                    }

                    // Writing the new balance also fires the iye listener, which sets the same
                    // value again.
                    mDatabaseReference.child("iye").setValue(iye_count);
                    iye.setText(Integer.toString(iye_count));

                }
            });

            builder.show();

        }
        else {

            FirebaseCrash.log("secimler null değil: " + secimler.get(0));
            FirebaseCrash.log("choices null değil: " + choice.getNextPageCh1());

            if(secimler!=null){

                // Both flags are checked separately. A record in which both were true would load
                // the second option's page last.
                if(secimler.get(0)){
                    loadPage(choice.getNextPageCh1());
                    mCount = choice.getNextPageCh1();
                }

                if(secimler.get(1)){
                    loadPage(choice.getNextPageCh2());
                    mCount = choice.getNextPageCh2();
                }

            }

        }
        // In the dialog case, this stores the lowered mCount before any option is tapped. The
        // calling loadPage then stores its own index right after.
        sessionManager.createCurrentPage1Session(mCount);



    }

    /**
     * Keeps choices as a mirror of Users/<uid>/choices. The listener is kept in choicesListener so
     * that onDestroy can detach it.
     */
    private void getUserChoices(){
        // Attach a listener to read the user's saved choices
        choicesListener = mDatabaseReference.child("choices").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                FirebaseCrash.log("datachoice: Kullanıcı seçimleri alınıyor");

                // A fresh map on every snapshot means answers deleted remotely, such as by start
                // over, disappear here too.
                choices = new HashMap<String, List<Boolean>>();

                for (DataSnapshot childDataSnapshot : dataSnapshot.getChildren()) {

                    String key = childDataSnapshot.getKey();

                    Log.v("hello", "key: " + key);

                    GenericTypeIndicator<List<Boolean>> typeIndicator = new GenericTypeIndicator<List<Boolean>>() {};

                    // Each child's "0" and "1" entries arrive as a two-element list, which lines
                    // up with the get(0) and get(1) checks in getChoice.
                    List<Boolean> values = childDataSnapshot.getValue(typeIndicator);

                    Log.v("hello", "values: " + childDataSnapshot.getValue(typeIndicator));

                    choices.put(key, values);

                }

                FirebaseCrash.log("Kullanıcı seçimleri: " + choices.values());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Turns the HTML markup in the story strings into styled text. From Android N on, the flag
     * selects the legacy parsing that the one-argument call applies on older versions.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String text) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(text);
        }
    }

    /**
     * Goes back to the story list with the current iye count. The clear-top and single-top flags
     * reuse an existing list screen below this one in the task, and finish() removes this screen.
     */
    private void startStoryList(Context context){

        Intent intent = new Intent(context, StoryListActivity.class);
        intent.putExtra(KEY_ISLOCK,1);
        intent.putExtra(KEY_IYE,iye_count);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The context is not used; the answer comes from ConnectivityReceiver's static connection
     * state.
     */
    private Boolean checkInternet(Context context) {
        return ConnectivityReceiver.isConnected();

    }

    /**
     * Retry shows the dialog again while still offline. Once online it reloads page 26 if the
     * reader is on it, so a load stopped there offline still marks the episode read. The other
     * button closes every activity in the task. alertDialog keeps only the most recent dialog,
     * which onDestroy dismisses.
     */
    private void showInternetDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so back or an outside tap cannot close it; the user must retry or quit.
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.InternetYok)).setMessage(getString(R.string.InternetYokUyari))
                .setPositiveButton(getString(R.string.TekrarDene), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // check again and keep asking while offline
                        if (!checkInternet(Episode1Activity.this) && !isFinishing()) {

                            // Each retry while still offline builds a new dialog, and alertDialog
                            // then refers to that newest one.
                            showInternetDialog();
                        }
                        else if (mCount == 26)
                            loadPage(mCount);

                    }
                }).setNegativeButton(getString(R.string.Vazgec), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // close the app
                finishAffinity();

            }
        }).setIcon(android.R.drawable.ic_dialog_alert);

        // Kept in a field so that onDestroy can dismiss it if it is still showing.
        alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Callback will be triggered when there is change in
     * network connection
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

        // Only a lost connection is handled here. A restored connection changes nothing until the
        // dialog's retry button is pressed.
        if (!isConnected) {

            if(!isFinishing()){

                showInternetDialog();
            }

        }
    }
}
