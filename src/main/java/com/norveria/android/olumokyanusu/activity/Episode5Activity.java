/*
 * Plays episode 5 of an illustrated story as a sequence of 35 pages, each an image with up to
 * three text lines that are revealed one tap at a time. The pages live in a map built once in
 * onCreate. loadPage draws a page and saves its index in the session so the reader resumes there,
 * and the next button advances mCount with fixed jumps that rejoin the branches. Three pages carry
 * a choice, which getChoice either takes from the choices already stored in Firebase or offers in
 * a dialog that costs 5 iye. Two Firebase listeners keep the iye balance and the stored choices
 * current until onDestroy removes them, and page 30 writes the episode's unlock flags and needs a
 * connection.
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
 * Registers itself as the connectivity listener in onResume, so losing the network while reading
 * raises the retry dialog.
 */
public class Episode5Activity extends com.norveria.android.olumokyanusu.activity.BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Page now on screen; btn_txt_next compares mTxtCount against its number of lines.
     */
    private Page page;
    /**
     * Story pages keyed 0 to 34; mCount, the saved session page and every Choice target refer to
     * these keys.
     */
    private HashMap<Integer, Page> pages;
    private Resources res;
    /**
     * Indexed directly by the page table, so Episode_5 needs at least 87 entries and
     * Episode5_Choice at least 7, or onCreate throws.
     */
    private String[] episode5_txt, episode5_choice;
    private ImageView img, plus_btn, img_settings, img_sound;
    private AnimationDrawable frameAnimation;
    private Button btn_txt_next, btn_next, btn_back;
    private TextView txt1, txt2, txt3, iye, bolum_son_text;
    /**
     * Two-step gate for choice pages. True means the next load of a choice page shows its text;
     * false means the next load goes to the choice. loadPage sets it false after showing a choice
     * page's text, and true on any page without a choice.
     */
    private boolean firstRead = true;
    /**
     * Index of the current page, which btn_next increments; while a choice is pending it is held
     * one below the choice page, so the next press returns to that page.
     */
    int mCount = 0;
    /**
     * Number of lines shown on the current page; it restarts at 1 on every loadPage.
     */
    private int mTxtCount = 1;
    /**
     * Both come from intent extras and decide which Firebase flags page 30 writes.
     */
    private boolean isFirst = false, nextEpisode = false;
    com.bumptech.glide.request.target.GlideDrawableImageViewTarget imageViewTarget;
    // Dialog ve Alert Packages
    private AlertDialog alertDialog;
    private AlertDialog.Builder builder;
    // Kullanıcı ıya için
    int iye_count;
    // Firebase ve database
    private FirebaseAuth auth;
    private FirebaseDatabase mFirebaseDatabase;
    private com.google.firebase.database.DatabaseReference mDatabaseReference;
    /**
     * Kept so onDestroy can detach exactly these listeners.
     */
    private ValueEventListener iyeListener, choicesListener;
    private String mUserId, lang;
    public static final String KEY_LIFE = "life";
    /**
     * Names both the intent extra and the Firebase child that hold the balance.
     */
    public static final String KEY_IYE = "iye";
    public static final String KEY_ISLOCK = "isLock";
    private Animation animationFadeIn;
    boolean choice;
    /**
     * Stored picks keyed by choice code, such as "1_5_1", each a list of flags with true at the
     * option taken; the whole map is replaced on every Firebase update.
     */
    private HashMap<String, List<Boolean>> choices;
    private com.norveria.android.olumokyanusu.b.SessionManager sessionManager;
    /**
     * Read once in onCreate; page 30 saves these values plus 2.
     */
    private HashMap<String, Integer> userNotifCount;
    private int countNotifInfo, countNotifCharacter;
    /**
     * Comes from the intent, is passed on to the settings and purchase screens, and gets the live
     * balance from the iye listener.
     */
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_episode5);

        //Firebase tanımlamaları
        mFirebaseDatabase = com.norveria.android.olumokyanusu.a.DatabaseProvider.getDatabase();
        auth = FirebaseAuth.getInstance();
        // Needs a signed-in user; the uid scopes every database path below to Users/<uid>.
        mUserId = auth.getCurrentUser().getUid();
        FirebaseCrash.log("Kullanıcı Id'si alındı: " + mUserId);
        mDatabaseReference = mFirebaseDatabase.getReference("Users").child(mUserId);

        // Fires once with the current value and again on each change, so Firebase overrides the
        // balance that came in the intent and keeps the label and mUser in step.
        iyeListener = mDatabaseReference.child(KEY_IYE).addValueEventListener(new ValueEventListener() {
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

        sessionManager = new com.norveria.android.olumokyanusu.b.SessionManager(this);
        userNotifCount = sessionManager.getUserCounts();
        countNotifInfo = userNotifCount.get("countInfo");
        countNotifCharacter = userNotifCount.get("countCharacter");

        lang = com.norveria.android.olumokyanusu.b.LocaleHelper.getLanguage(this);

        res = getResources();
        episode5_txt = res.getStringArray(R.array.Episode_5);
        episode5_choice = res.getStringArray(R.array.Episode5_Choice);

        img = findViewById(R.id.img);
        plus_btn = findViewById(R.id.plus_btn);
        btn_txt_next = findViewById(R.id.txt_next);
        btn_next = findViewById(R.id.next);
        btn_back = findViewById(R.id.back);
        img_settings = findViewById(R.id.settings);
        img_sound = findViewById(R.id.sound);
        iye = findViewById(R.id.iye);
        txt1 = findViewById(R.id.txt1);
        txt2 = findViewById(R.id.txt2);
        txt3 = findViewById(R.id.txt3);
        bolum_son_text = findViewById(R.id.bolum_son_txt);
        imageViewTarget = new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(img);

        animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        choices = new HashMap<>();
        page = new Page();
        pages = new HashMap<>();
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/bell.ttf");
        txt1.setTypeface(tf);
        txt2.setTypeface(tf);
        txt3.setTypeface(tf);
        // Page 0 has an image only. Pages 1, 12 and 18 carry choices whose page arguments give the
        // targets: page 1 leads to 2 or 5, page 12 to 13, 14 or 17, and page 18 to 19 or 23.
        pages.put(0, new Page(R.drawable.b5_p1));
        pages.put(1, new Page(R.drawable.b5_p2, new String[] {episode5_txt[0], episode5_txt[1]}, new com.norveria.android.olumokyanusu.a.Choice(episode5_choice[0], episode5_choice[1], "1_5_1", 2, 5, 0, 0)));
        pages.put(2, new Page(R.drawable.b5_p2, new String[] {episode5_txt[2], episode5_txt[3], episode5_txt[4]}));
        pages.put(3, new Page(R.drawable.b5_p2, new String[] {episode5_txt[5], episode5_txt[6]}));
        pages.put(4, new Page(R.drawable.b5_p2, new String[] {episode5_txt[7], episode5_txt[8]}));
        pages.put(5, new Page(R.drawable.b5_p2, new String[] {episode5_txt[9], episode5_txt[10]}));
        pages.put(6, new Page(R.drawable.b5_p2, new String[] {episode5_txt[11], episode5_txt[12]}));
        pages.put(7, new Page(R.drawable.b5_p2, new String[] {episode5_txt[13], episode5_txt[14], episode5_txt[15]}));
        pages.put(8, new Page(R.drawable.b5_p2, new String[] {episode5_txt[16], episode5_txt[17], episode5_txt[18]}));
        pages.put(9, new Page(R.drawable.b5_p4, new String[] {episode5_txt[19], episode5_txt[20], episode5_txt[21]}));
        pages.put(10, new Page(R.drawable.b5_p4, new String[] {episode5_txt[22], episode5_txt[23], episode5_txt[24]}));
        pages.put(11, new Page(R.drawable.b5_p4, new String[] {episode5_txt[25], episode5_txt[26], episode5_txt[27]}));
        pages.put(12, new Page(R.drawable.b5_p4, new String[] {episode5_txt[28], episode5_txt[29], episode5_txt[30]}, new com.norveria.android.olumokyanusu.a.Choice(episode5_choice[2], episode5_choice[3], episode5_choice[4], "1_5_2", 13, 14, 17, 0, 0, 0)));
        pages.put(13, new Page(R.drawable.b5_p9, new String[] {episode5_txt[31], episode5_txt[32]}));
        pages.put(14, new Page(R.drawable.b5_p9, new String[] {episode5_txt[33], episode5_txt[34], episode5_txt[35]}));
        pages.put(15, new Page(R.drawable.b5_p9, new String[] {episode5_txt[36], episode5_txt[37], episode5_txt[38]}));
        pages.put(16, new Page(R.drawable.b5_p9, new String[] {episode5_txt[39], episode5_txt[40]}));
        pages.put(17, new Page(R.drawable.b5_p9, new String[] {episode5_txt[41], episode5_txt[42]}));
        pages.put(18, new Page(R.drawable.b_pa, new String[] {episode5_txt[43], episode5_txt[44]}, new com.norveria.android.olumokyanusu.a.Choice(episode5_choice[5], episode5_choice[6], "1_5_3", 19, 23, 0, 0)));
        pages.put(19, new Page(R.drawable.b5_p5, new String[] {episode5_txt[45], episode5_txt[46], episode5_txt[47]}));
        pages.put(20, new Page(R.drawable.b5_p5, new String[] {episode5_txt[48], episode5_txt[49], episode5_txt[50]}));
        pages.put(21, new Page(R.drawable.b5_p5, new String[] {episode5_txt[51], episode5_txt[52], episode5_txt[53]}));
        pages.put(22, new Page(R.drawable.b5_p5, new String[] {episode5_txt[54], episode5_txt[55]}));
        pages.put(23, new Page(R.drawable.b5_p6, new String[] {episode5_txt[56], episode5_txt[57], episode5_txt[58]}));
        pages.put(24, new Page(R.drawable.b5_p6, new String[] {episode5_txt[59], episode5_txt[60]}));
        pages.put(25, new Page(R.drawable.b5_p6, new String[] {episode5_txt[61], episode5_txt[62]}));
        pages.put(26, new Page(R.drawable.b5_p9, new String[] {episode5_txt[63], episode5_txt[64], episode5_txt[65]}));
        pages.put(27, new Page(R.drawable.b5_p9, new String[] {episode5_txt[66], episode5_txt[67]}));
        pages.put(28, new Page(R.drawable.b5_p9, new String[] {episode5_txt[68], episode5_txt[69], episode5_txt[70]}));
        pages.put(29, new Page(R.drawable.b5_p8, new String[] {episode5_txt[71], episode5_txt[72], episode5_txt[73]}));
        pages.put(30, new Page(R.drawable.b5_p8, new String[] {episode5_txt[74], episode5_txt[75], episode5_txt[76]}));
        pages.put(31, new Page(R.drawable.b5_p7, new String[] {episode5_txt[77], episode5_txt[78], episode5_txt[79]}));
        pages.put(32, new Page(R.drawable.b5_p7, new String[] {episode5_txt[80], episode5_txt[81]}));
        pages.put(33, new Page(R.drawable.b5_p3, new String[] {episode5_txt[82], episode5_txt[83]}));
        pages.put(34, new Page(R.drawable.b5_p4, new String[] {episode5_txt[84], episode5_txt[85], episode5_txt[86]}));

        // Resume from the saved page; an index above 34 has no Page, so reading restarts at 0.
        mCount = sessionManager.getCurrentPage5Session();
        Log.v("hello", "mCount: " + mCount);
        if (mCount > 34)
            mCount = 0;
        if (sessionManager.getMusicSession()) {
            img_sound.setImageResource(R.drawable.sound);
        } else {
            img_sound.setImageResource(R.drawable.nonsound);
        }

        // Until the listener's first callback, choices is the empty map above, so a choice page
        // reached before then offers the dialog.
        getUserChoices();

        Intent intent = getIntent();
        if (intent != null) {
            Log.v("hello:", "intent null değil: ");
            FirebaseCrash.log("intent null değil ");
            // The default of 20 applies only when the extra is absent, and the iye listener
            // replaces it once Firebase answers.
            iye_count = intent.getIntExtra(KEY_IYE, 20);
            isFirst = intent.getBooleanExtra("isFirst", false);
            nextEpisode = intent.getBooleanExtra("nextEpisode", false);
            iye.setText(Integer.toString(iye_count));
            mUser = (User) intent.getSerializableExtra("user");
        }

        // After the extras, so that an end page resumed here knows isFirst and nextEpisode.
        loadPage(mCount);

        btn_next.setOnClickListener(new View.OnClickListener() {// sonraki sayfaya geçiren buton
            @Override
            public void onClick(View v) {
                // The jumps rejoin the branches. From page 4 it skips the other branch at 5 and 6.
                // Pages 13, 16 and 17 all lead to 18. Page 22 skips to 26. Leaving page 34 ends
                // the episode. For example, on page 13 mCount becomes 14, which maps to 18.
                mCount++;
                if(mCount == 5)
                    mCount = 7;
                else if(mCount == 14)
                    mCount = 18;
                else if(mCount == 17)
                    mCount = 18;
                else if(mCount == 23)
                    mCount = 26;
                else if(mCount == 35) {
                    // Returns before loadPage because index 35 has no Page, and the saved page
                    // stays 0 for the next visit.
                    sessionManager.createCurrentPage5Session(0);
                    startStoryList(Episode5Activity.this);
                    return;
                }
                loadPage(mCount);
            }
        });

        btn_txt_next.setOnClickListener(new View.OnClickListener() {// sayfadaki sonraki metni gösteren buton
            @Override
            public void onClick(View v) {
                // mTxtCount 2 shows txt2 and any higher value shows txt3. When the count reaches
                // the page's number of lines, the reveal button gives way to btn_next, and on page
                // 34 the episode-end text also fades in. For example, a three-line page takes two
                // taps: the first shows txt2, the second shows txt3 and swaps the buttons.
                mTxtCount++;
                if(mTxtCount == page.getTexts().length){
                    if(mCount == 34){
                        bolum_son_text.setVisibility(View.VISIBLE);
                        bolum_son_text.startAnimation(animationFadeIn);
                    }
                    btn_txt_next.setVisibility(View.GONE);
                    btn_next.setVisibility(View.VISIBLE);
                }
                if(mTxtCount == 2){
                    txt2.setVisibility(View.VISIBLE);
                    txt2.startAnimation(animationFadeIn);
                } else{
                    txt3.setVisibility(View.VISIBLE);
                    txt3.startAnimation(animationFadeIn);
                }
            }
        });

        img_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log("Ayarlar tıklandı");
                Intent intent = new Intent(Episode5Activity.this, SettingActivity.class);
                intent.putExtra("user", mUser);
                startActivity(intent);
            }
        });

        img_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The session flag, not the service itself, decides which way to toggle, and it is
                // updated together with the service and the icon.
                if (!sessionManager.getMusicSession()) {
                    startService(new Intent(Episode5Activity.this, BackgroundSoundService.class));
                    sessionManager.createMusicSession(true);
                    img_sound.setImageResource(R.drawable.sound);
                } else {
                    stopService(new Intent(Episode5Activity.this, BackgroundSoundService.class));
                    sessionManager.createMusicSession(false);
                    img_sound.setImageResource(R.drawable.nonsound);
                }
            }
        });

        // Opens the purchase screen with the current user.
        plus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log("Reklam izleme tıklandı");
                Intent intent = new Intent(Episode5Activity.this, PurchaseActivity.class);
                intent.putExtra("user", mUser);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // lang was captured in onCreate. If the language has changed since, the screen restarts
        // with the same intent so the string arrays reload, and the saved page returns the reader
        // to the same spot.
        if(!com.norveria.android.olumokyanusu.b.LocaleHelper.getLanguage(this).equals(lang)) {
            startActivity(getIntent());
            finish();
        }

        // Registered on every resume so connection changes reach onNetworkConnectionChanged.
        MyApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onDestroy() {
        try {
            // A dialog still showing when the activity is destroyed would leak its window.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        // Without these calls both listeners would keep writing into this destroyed activity's
        // views.
        mDatabaseReference.child(KEY_IYE).removeEventListener(iyeListener);
        mDatabaseReference.child("choices").removeEventListener(choicesListener);
        super.onDestroy();
        img.setImageResource(android.R.color.transparent);
    }

    /**
     * Draws page count, or, on the second visit to a choice page, hands over to getChoice, then
     * saves count as the resume point. Resetting mTxtCount means every page starts with one line
     * shown.
     */
    private void loadPage(int count) {
        mTxtCount = 1;
        txt1.clearAnimation();
        txt2.clearAnimation();
        txt3.clearAnimation();
        page = pages.get(count);
        Log.v("hello", "page: " + page);
        Log.v("hello", "count: " + count);
        // Trace for page 1. The first load has firstRead true, shows the text, sets firstRead
        // false and lowers mCount to 0. Pressing next makes mCount 1 again, and this load goes to
        // getChoice.
        if(page.getChoice() == null || firstRead){
            txt2.setVisibility(View.GONE);
            txt3.setVisibility(View.GONE);
            if (page.getChoice() != null) {
                firstRead = false;
                mCount--;//mCount buttona bastığı için bir artıyor, seçim tetiklenirken artmaması için
            } else {
                firstRead = true;
            }
            // Page 30 marks episode 5 as read. Offline, it shows the retry dialog and returns
            // before drawing or saving, so the previous page stays on screen while mCount is
            // already 30.
            if(count == 30) {
                if (!checkInternet(this) && !this.isFinishing()) {//internet yoksa
                    showInternetDialog();
                    return;
                } else {
                    mDatabaseReference.child("episodes").child("5").setValue(true);
                    // Episode 6 is set false only when nextEpisode was not passed. The info and
                    // character flags and the counter increases apply only when isFirst was not
                    // passed.
                    if (!nextEpisode)
                        mDatabaseReference.child("episodes").child("6").setValue(false);

                    if(!isFirst) {
                        mDatabaseReference.child("infos").child("8").setValue(false);
                        mDatabaseReference.child("infos").child("9").setValue(false);
                        mDatabaseReference.child("characters").child("7").setValue(false);
                        mDatabaseReference.child("characters").child("8").setValue(false);

                        // Adds 2 to each counter, one for each info or character entry just
                        // written.
                        sessionManager.createInfoSession(countNotifInfo + 2);
                        sessionManager.createCharacterSession(countNotifCharacter + 2);
                    }

                }
            }
            // Only the mCount 0 case keeps Glide's default fade. The test uses mCount, not count,
            // so page 1 on its first read also fades, because mCount was just lowered to 0 above.
            if (mCount != 0) {
                com.bumptech.glide.Glide.with(this).load(page.getResId()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).dontAnimate().into(imageViewTarget);
            } else {
                com.bumptech.glide.Glide.with(this).load(page.getResId()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).into(imageViewTarget);
            }
            if (page.getTexts() != null) {
                txt1.setVisibility(View.VISIBLE);
                txt1.setText(fromHtml(page.getTexts()[0]));
                txt1.startAnimation(animationFadeIn);
                // With two or more lines, the reveal button replaces btn_next until every line is
                // shown.
                if(page.getTexts().length >= 2) {
                    btn_next.setVisibility(View.GONE);
                    btn_txt_next.setVisibility(View.VISIBLE);
                    txt2.setText(fromHtml(page.getTexts()[1]));
                } else txt2.setVisibility(View.GONE);
                if(page.getTexts().length >= 3)
                    txt3.setText(fromHtml(page.getTexts()[2]));
                else txt3.setVisibility(View.GONE);
            } else {
                txt1.setVisibility(View.GONE);
                txt2.setVisibility(View.GONE);
                txt3.setVisibility(View.GONE);
            }
        } else getChoice(page.getChoice());
        // Also runs after getChoice, so a choice page saves its own index even when getChoice has
        // moved on to another page.
        sessionManager.createCurrentPage5Session(count);
    }

    /**
     * If stored flags exist for the choice code, jumps straight to the chosen target; otherwise
     * offers the options in a dialog that charges 5 iye and writes the pick to Firebase.
     */
    private void getChoice(com.norveria.android.olumokyanusu.a.Choice choice){
        List<Boolean> list = choices.get(choice.getChoiceKod());
        FirebaseCrash.log("seçimler: " + list);
        // Each true flag triggers a jump, checked in the order 0, 1, 2, so if several are true the
        // last one decides the page; flag 2 is read only when the list has three entries.
        if(choices != null && list != null){// Dialog gösterilmeyecek çünkü zaten kayıtlı seçim var
            if (list != null){
                if (list.get(0)) {//bu seçim daha önce yapıldı (sıfırıncı index)
                    loadPage(choice.getNextPageCh1());
                    mCount = choice.getNextPageCh1();
                }
                if (list.get(1)) {//bu seçim daha önce yapıldı (birinci index)
                    loadPage(choice.getNextPageCh2());
                    mCount = choice.getNextPageCh2();
                }
                if (list.size() == 3)
                    if (list.get(2)) {//bu seçim daha önce yapıldı(ikinci index)
                        loadPage(choice.getNextPageCh3());
                        mCount = choice.getNextPageCh3();
                    }
            }
        } else {
            // This local array hides the choices field inside this branch.
            CharSequence choices[];
            if(choice.getChoice3() != null)
                choices = new CharSequence[] {fromHtml(choice.getChoice1()), fromHtml(choice.getChoice2()), fromHtml(choice.getChoice3())};
            else
                choices = new CharSequence[] {fromHtml(choice.getChoice1()), fromHtml(choice.getChoice2())};
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            dialogBuilder.setTitle(getString(R.string.Secim));
            // If the dialog closes without a pick, mCount stays one below the choice page and
            // firstRead stays false, so the next press of btn_next offers the dialog again.
            mCount--;// seçim yapılacağı için mcount un geri alınması lazım ki seçim yapıldığında tekrar artsın ( mcount, loadpage in içinde sessioan kaydedilirken kullanılıyor)
            // Offline, no choice dialog is built; mCount stays lowered, so btn_next leads back
            // here once the retry dialog is gone.
            if (!checkInternet(this) && !this.isFinishing()) {//internet yoksa
                showInternetDialog();
            } else {
                dialogBuilder.setItems(choices, new DialogInterface.OnClickListener() {//Bu sonraki sayfaya geçiş için seçimler, bu seçimi daha önce yapmamış kullanıcılara gösterilecek sadece**
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Checked after the item tap has closed the dialog, so the reader sees the
                        // warning and must press next to be offered the choice again. For example,
                        // a balance of 4 gives -1 here, and nothing is written.
                        if (iye_count - 5 < 0) {
                            Toast.makeText(Episode5Activity.this, getString(R.string.SecimUyari), Toast.LENGTH_LONG).show();
                            return;
                        }
                        switch (which) {
                            case 0://ilk seçenek
                                // The targets carry no choice, so loadPage sets firstRead true and
                                // saves the target before mCount is set to it.
                                loadPage(choice.getNextPageCh1());
                                mCount = choice.getNextPageCh1();
                                iye_count = iye_count - 5;
                                // Flags 0 to 2 are written for every pick, including two-option
                                // choices, so each stored list has three entries with one true.
                                mDatabaseReference.child("choices").child(choice.getChoiceKod()).child("0").setValue(true);
                                mDatabaseReference.child("choices").child(choice.getChoiceKod()).child("1").setValue(false);
                                mDatabaseReference.child("choices").child(choice.getChoiceKod()).child("2").setValue(false);
                                break;
                            case 1://ikinci seçenek
                                loadPage(choice.getNextPageCh2());
                                mCount = choice.getNextPageCh2();
                                iye_count = iye_count - 5;
                                mDatabaseReference.child("choices").child(choice.getChoiceKod()).child("0").setValue(false);
                                mDatabaseReference.child("choices").child(choice.getChoiceKod()).child("1").setValue(true);
                                mDatabaseReference.child("choices").child(choice.getChoiceKod()).child("2").setValue(false);
                                break;
                            case 2://üçüncü seçenek
                                loadPage(choice.getNextPageCh3());
                                mCount = choice.getNextPageCh3();
                                iye_count = iye_count - 5;
                                mDatabaseReference.child("choices").child(choice.getChoiceKod()).child("0").setValue(false);
                                mDatabaseReference.child("choices").child(choice.getChoiceKod()).child("1").setValue(false);
                                mDatabaseReference.child("choices").child(choice.getChoiceKod()).child("2").setValue(true);
                                break;
                        }
                        // This write also fires the iye listener, which sets the same value in the
                        // label and mUser.
                        mDatabaseReference.child("iye").setValue(iye_count);
                        iye.setText(Integer.toString(iye_count));
                    }
                });
                dialogBuilder.show();
                // The calling loadPage saves its own count after this returns, which replaces the
                // value saved here.
                sessionManager.createCurrentPage5Session(mCount);
            }
        }
    }

    /**
     * Mirrors Users/<uid>/choices: each child key is a choice code, and its value, keyed 0, 1 and
     * 2, is read as a list of Booleans.
     */
    private void getUserChoices(){
        choicesListener = mDatabaseReference.child("choices").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot   dataSnapshot) {
                Log.v("hello", "datachoice");
                FirebaseCrash.log("datachoice");
                // A fresh map on each update, so codes removed from the database also vanish here.
                choices = new HashMap<>();
                for(com.google.firebase.database.DataSnapshot choice : dataSnapshot.getChildren()){
                    String key = choice.getKey();
                    Log.v("hello", "key: " + key);
                    com.google.firebase.database.GenericTypeIndicator<List<Boolean>> typeIndicator = new com.google.firebase.database.GenericTypeIndicator<List<Boolean>>() {};
                    List<Boolean> values = choice.getValue(typeIndicator);
                    Log.v("hello", "values: " + choice.getValue(typeIndicator));
                    choices.put(key, values);
                }
            }
            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {}
        });
    }

    /**
     * The one-argument Html.fromHtml is deprecated from API 24, where the flag form with legacy
     * mode is used instead; older versions only offer the one-argument form.
     */
    public static Spanned fromHtml(String htmlString){
        Spanned result;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            result = Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY);
        }else{
            result = Html.fromHtml(htmlString);
        }
        return result;
    }

    /**
     * Sends isLock 2 and the current balance. CLEAR_TOP with SINGLE_TOP reuses an existing story
     * list already in the back stack instead of stacking a new one, and finish closes this
     * episode.
     */
    private void startStoryList(Context context) {// bölüm seçimine gönderiyor
        Intent intent = new Intent(context, StoryListActivity.class);
        intent.putExtra(KEY_ISLOCK, 2);
        intent.putExtra(KEY_IYE, iye_count);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Reports the connection state kept by ConnectivityReceiver.
     */
    private Boolean checkInternet(Context context) {
        return ConnectivityReceiver.isConnected();
    }

    /**
     * Not cancelable, so the reader must either retry or quit. Each call builds a new dialog and
     * stores it in alertDialog, which onDestroy dismisses.
     */
    private void showInternetDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle("İnternet Bağlantısı yok")
                .setMessage("İnternet bağlantınızı kontrol ettikten sonra tekrar deneyiniz.")
                .setPositiveButton("Yeniden dene", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry shows the dialog again while still offline. Once online, the
                        // dialog closes, and page 30 is loaded again if the reader is on it, so a
                        // load stopped there offline still marks the episode read.
                        if (!checkInternet(Episode5Activity.this) && !Episode5Activity.this.isFinishing()) {
                            showInternetDialog();
                        } else if (mCount == 30) {
                            loadPage(mCount);
                        }
                    }
                }).setNegativeButton("Vazgeç", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes this activity and the activities below it in the task that share its
                // affinity.
                finishAffinity();
            }
        }).setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection raises the dialog; regaining the connection is handled through
        // the retry button.
        if (!isConnected && !this.isFinishing()) {
            showInternetDialog();
        }
    }
}
