/*
 * Runs the third episode of an illustrated story as a full-screen reader. onCreate builds a map of
 * 37 pages (index 0 to 36), each an image with up to three text lines, and pages 4, 9, 15 and 32
 * also carry a two-way choice. Navigation moves the mCount index forward through loadPage, which
 * shows one text line at a time, sends choice pages to getChoice and saves the position through
 * SessionManager. Choices and the user's iye balance live under Users/<uid> in Firebase Realtime
 * Database, kept current by two value listeners that onDestroy removes. Reaching the last page
 * records the episode as read, and pressing next there returns to StoryListActivity.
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

/**
 * Implements the connectivity listener so that losing the network while reading raises the
 * blocking retry dialog; the listener is registered in onResume.
 */
public class Episode3Activity extends com.norveria.android.olumokyanusu.activity.BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Extra keys shared with StoryListActivity: startStoryList sends isLock as 2 and the current
     * iye balance under iye, and onCreate reads iye from its own starting intent.
     */
    public static final String KEY_ISLOCK = "isLock";
    public static final String KEY_IYE = "iye";
    private ImageView img;
    private TextView txt1, txt2, txt3, bolum_son_text;
    private Button btn_back, btn_next, btn_txt_next;
    private ImageView img_settings, plus_btn;

    private ImageView img_sound;
    private TextView iye;

    private Resources res;
    private AnimationDrawable frameAnimation;
    GlideDrawableImageViewTarget imageViewTarget;

    /**
     * Two-step flag for choice pages. While it is true, the next choice page reached is shown as
     * text first; loadPage then clears it and steps mCount back one, so the next press of btn_next
     * lands on the same page again and opens the choice. Loading any page without a choice sets it
     * back to true.
     */
    private boolean firstRead = true;
    /**
     * Index of the current page in pages, 0 to 36; it sits one below a choice page while that
     * page's text is shown or its dialog is open.
     */
    int mCount = 0;
    /**
     * Number of text lines of the current page that are visible, from 1 up to the page's text
     * count; loadPage resets it to 1 and btn_txt_next raises it.
     */
    private int mTxtCount = 1;
    private Animation animationFadeIn;

    private String[] episode3_txt, episode3_choice;
    private Page page;
    /**
     * Maps each page index to its Page. It is filled once in onCreate, so the indices into
     * episode3_txt and episode3_choice must match the Episode_3 and Episode3_Choice string arrays.
     */
    private HashMap<Integer, Page> pages;
    /**
     * Iye balance shown in the counter. It starts from the intent extra and is then replaced by
     * every database update; each choice costs 5.
     */
    int iye_count;
    private String lang;
    private com.norveria.android.olumokyanusu.b.SessionManager sessionManager;
    /**
     * Intent flags read in onCreate. If nextEpisode is true, the last page does not write
     * episodes/4 as false. If isFirst is true, it skips the info and character writes and the
     * notification count increase.
     */
    private boolean isFirst = false;

    private boolean nextEpisode = false;
    private AlertDialog.Builder builder;
    private AlertDialog alertDialog;
    private User mUser;

    //Firebase Realtime Database
    private com.google.firebase.database.DatabaseReference mDatabaseReference;
    private ValueEventListener iyeListener, choicesListener;
    private FirebaseDatabase mFirebaseDatabase;
    private FirebaseAuth auth;
    private String mUserId;

    /**
     * Stored choices keyed by choice code, such as 1_3_1. Each value is a two-element boolean list
     * where index 0 true means the first option was taken and index 1 true means the second; the
     * map is rebuilt on every database change.
     */
    private HashMap<String, List<Boolean>> choices;
    private HashMap<String, Integer> userNotifCount;

    /**
     * Notification counters read once in onCreate; the last page adds 2 to each when it writes two
     * infos and two characters.
     */
    private int countNotifInfo, countNotifCharacter;
    boolean choice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //fullscreen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hides the status bar; requestWindowFeature above has to run before setContentView, or
        // the framework throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_episode3);

        mFirebaseDatabase = com.norveria.android.olumokyanusu.a.DatabaseProvider.getDatabase();

        auth = FirebaseAuth.getInstance();
        // getCurrentUser is dereferenced directly, so this needs a signed-in user, and every
        // database path below is built from this id.
        mUserId = auth.getCurrentUser().getUid();
        FirebaseCrash.log("Kullanıcı id'si alındı: " + mUserId);
        mDatabaseReference = mFirebaseDatabase.getReference("Users").child(mUserId);

        // Keeps the counter in step with Users/<uid>/iye. The value is unboxed into an int, and
        // mUser receives the same number once it has been read from the intent.
        iyeListener = mDatabaseReference.child("iye").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                iye_count = snapshot.getValue(Integer.class);
                iye.setText(Integer.toString(iye_count));

                if (mUser != null) {
                    mUser.setIye(iye_count);
                }
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {

            }
        });

        //session oluşturuyoruz
        sessionManager = new com.norveria.android.olumokyanusu.b.SessionManager(Episode3Activity.this);

        // Both counts are read only here and used only when the last page is reached, so any
        // change made to them in the meantime is not seen.
        userNotifCount = sessionManager.getUserCounts();
        countNotifInfo = userNotifCount.get("countInfo");
        countNotifCharacter = userNotifCount.get("countCharacter");

        // Kept so onResume can detect a language change and recreate the activity with strings in
        // the new locale.
        lang = com.norveria.android.olumokyanusu.b.LocaleHelper.getLanguage(this);
        res = getResources();
        episode3_txt = res.getStringArray(R.array.Episode_3);
        episode3_choice = res.getStringArray(R.array.Episode3_Choice);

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

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/bell.ttf");
        txt1.setTypeface(typeface);
        txt2.setTypeface(typeface);
        txt3.setTypeface(typeface);

        // Page 0 is an image with no text. Choice pages carry the two option texts, their choice
        // code and the two target pages; for example, page 4 leads to page 5 or page 7.
        pages.put(0, new Page(R.drawable.b3_p1));

        pages.put(1, new Page(R.drawable.b2_p7, new String[]{episode3_txt[0], episode3_txt[1], episode3_txt[2]}));
        pages.put(2, new Page(R.drawable.b2_p7, new String[]{episode3_txt[3], episode3_txt[4], episode3_txt[5]}));
        pages.put(3, new Page(R.drawable.b_pa, new String[]{episode3_txt[6], episode3_txt[7]}));

        pages.put(4, new Page(R.drawable.b2_p7, new String[]{episode3_txt[8], episode3_txt[9]},
                new com.norveria.android.olumokyanusu.a.Choice(episode3_choice[0], episode3_choice[1], "1_3_1", 5, 7, 0, 0)));

        pages.put(5, new Page(R.drawable.b2_p7, new String[]{episode3_txt[10], episode3_txt[11]}));
        pages.put(6, new Page(R.drawable.b2_p7, new String[]{episode3_txt[12], episode3_txt[13]}));
        pages.put(7, new Page(R.drawable.b2_p7, new String[]{episode3_txt[14], episode3_txt[15]}));

        pages.put(8, new Page(R.drawable.b3_p2, new String[]{episode3_txt[16], episode3_txt[17], episode3_txt[18]}));
        pages.put(9, new Page(R.drawable.b3_p2, new String[]{episode3_txt[19], episode3_txt[20], episode3_txt[21]},
                new com.norveria.android.olumokyanusu.a.Choice(episode3_choice[2], episode3_choice[3], "1_3_2", 10, 11, 0, 0)));

        pages.put(10, new Page(R.drawable.b2_p7, new String[]{episode3_txt[22], episode3_txt[23], episode3_txt[24]}));
        pages.put(11, new Page(R.drawable.b2_p7, new String[]{episode3_txt[25], episode3_txt[26], episode3_txt[27]}));
        pages.put(12, new Page(R.drawable.b2_p7, new String[]{episode3_txt[28], episode3_txt[29], episode3_txt[30]}));

        pages.put(13, new Page(R.drawable.b3_p3, new String[]{episode3_txt[31], episode3_txt[32]}));
        pages.put(14, new Page(R.drawable.b3_p3, new String[]{episode3_txt[33], episode3_txt[34], episode3_txt[35]}));
        pages.put(15, new Page(R.drawable.b3_p3, new String[]{episode3_txt[36], episode3_txt[37], episode3_txt[38]},
                new com.norveria.android.olumokyanusu.a.Choice(episode3_choice[4], episode3_choice[5], "1_3_3", 16, 17, 0, 0)));

        pages.put(16, new Page(R.drawable.b3_p4, new String[]{episode3_txt[39], episode3_txt[40], episode3_txt[41]}));
        pages.put(17, new Page(R.drawable.b3_p4, new String[]{episode3_txt[42], episode3_txt[43], episode3_txt[44]}));
        pages.put(18, new Page(R.drawable.b3_p4, new String[]{episode3_txt[45], episode3_txt[46], episode3_txt[47]}));

        pages.put(19, new Page(R.drawable.b3_p5, new String[]{episode3_txt[48], episode3_txt[49]}));
        pages.put(20, new Page(R.drawable.b3_p5, new String[]{episode3_txt[50], episode3_txt[51]}));
        pages.put(21, new Page(R.drawable.b3_p5, new String[]{episode3_txt[52], episode3_txt[53], episode3_txt[54]}));

        pages.put(22, new Page(R.drawable.b3_p6, new String[]{episode3_txt[55], episode3_txt[56], episode3_txt[57]}));
        pages.put(23, new Page(R.drawable.b3_p6, new String[]{episode3_txt[58], episode3_txt[59], episode3_txt[60]}));

        pages.put(24, new Page(R.drawable.b3_p7, new String[]{episode3_txt[61], episode3_txt[62], episode3_txt[63]}));
        pages.put(25, new Page(R.drawable.b3_p7, new String[]{episode3_txt[64], episode3_txt[65], episode3_txt[66]}));
        pages.put(26, new Page(R.drawable.b3_p7, new String[]{episode3_txt[67], episode3_txt[68], episode3_txt[69]}));

        pages.put(27, new Page(R.drawable.b3_p8, new String[]{episode3_txt[70], episode3_txt[71], episode3_txt[72]}));

        pages.put(28, new Page(R.drawable.b3_p9, new String[]{episode3_txt[73], episode3_txt[74], episode3_txt[75]}));
        pages.put(29, new Page(R.drawable.b3_p9, new String[]{episode3_txt[76], episode3_txt[77]}));

        pages.put(30, new Page(R.drawable.b3_p9, new String[]{episode3_txt[78], episode3_txt[79]}));
        pages.put(31, new Page(R.drawable.b3_p9, new String[]{episode3_txt[80], episode3_txt[81], episode3_txt[82]}));
        pages.put(32, new Page(R.drawable.b3_p9, new String[]{episode3_txt[83], episode3_txt[84], episode3_txt[85]},
                new com.norveria.android.olumokyanusu.a.Choice(episode3_choice[6], episode3_choice[7], "1_3_4", 33, 34, 0, 0)));

        pages.put(33, new Page(R.drawable.b3_p9, new String[]{episode3_txt[86], episode3_txt[87], episode3_txt[88]}));
        pages.put(34, new Page(R.drawable.b3_p9, new String[]{episode3_txt[89], episode3_txt[90], episode3_txt[91]}));
        pages.put(35, new Page(R.drawable.b3_p9, new String[]{episode3_txt[92], episode3_txt[93]}));
        pages.put(36, new Page(R.drawable.b3_p10, new String[]{episode3_txt[94], episode3_txt[95]}));

        //Hangi sayfadaysa
        mCount = sessionManager.getCurrentPage3Session();
        // A saved index beyond the last page restarts the episode at page 0. A saved choice page
        // is reopened as text first, because firstRead starts true.
        if (mCount > 36) {
            mCount = 0;
        }

        if (sessionManager.getMusicSession()) {
            img_sound.setImageResource(R.drawable.sound);
        } else {
            img_sound.setImageResource(R.drawable.nonsound);
        }

        // Starts listening before the first page loads, but the map stays empty until the first
        // callback, so a choice reached before then is treated as not yet made.
        getUserChoices();

        Intent intent = getIntent();

        if (intent != null) {
            FirebaseCrash.log("intent null değil ");

            // Defaults to 20 when the extra is missing; the iye listener later overwrites this
            // with the stored value.
            iye_count = intent.getIntExtra(KEY_IYE, 20);
            FirebaseCrash.log("iye sayısı: " + iye_count);

            isFirst = intent.getBooleanExtra("isFirst", false);
            nextEpisode = intent.getBooleanExtra("nextEpisode", false);
            iye.setText(Integer.toString(iye_count));

            mUser = (User) intent.getSerializableExtra("user");
        }

        // Shows the restored page; if that is the last page, this also performs the end-of-episode
        // writes.
        loadPage(mCount);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips pages that belong to the other branch. Option one of page 4 reads pages 5
                // and 6 and then jumps past 7 to 8, while option two reads 7 and then 8. In the
                // same way 10 skips 11, 16 skips 17 and 33 skips 34, so both branches of each
                // choice rejoin at 8, 12, 18 and 35.
                mCount++;

                if (mCount == 7) {
                    mCount = 8;
                } else if (mCount == 11) { //bu else if'ler üstünde bastıgımız yere göre sayfa degisme durumu
                    mCount = 12;
                } else if (mCount == 17) {
                    mCount = 18;
                } else if (mCount == 34) {
                    mCount = 35;
                }
                else if (mCount == 37) {
                    // Past the last page, the saved position is reset so the episode opens from
                    // the start next time, and control passes to the story list without loading a
                    // page.
                    sessionManager.createCurrentPage3Session(0);
                    startStoryList(Episode3Activity.this);
                    return;
                }

                loadPage(mCount);
            }
        });

        btn_txt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reveals the next text line. On a three-line page the first press shows txt2, and
                // the second shows txt3 and swaps in btn_next; on a two-line page the first press
                // does both. On page 36 the end-of-episode label also fades in.
                mTxtCount++;

                if (mTxtCount == page.getTexts().length) {
                    if (mCount == 36) {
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
            public void onClick(View view) {
                FirebaseCrash.log("ayarlar tıklandı ");

                Intent intent = new Intent(Episode3Activity.this, SettingActivity.class);
                // Passes the user object along; it is null if the starting intent carried none.
                intent.putExtra("user", mUser);
                startActivity(intent);
            }

        });

        img_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the background music service and stores the new state, which onCreate
                // reads to pick the sound icon.
                if (!sessionManager.getMusicSession()) {
                    startService(new Intent(Episode3Activity.this, BackgroundSoundService.class));
                    sessionManager.createMusicSession(true);
                    img_sound.setImageResource(R.drawable.sound);
                } else {
                    stopService(new Intent(Episode3Activity.this, BackgroundSoundService.class));
                    sessionManager.createMusicSession(false);
                    img_sound.setImageResource(R.drawable.nonsound);
                }
            }
        });

        plus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log("Reklam izleme tıklandı ");

                // Opens the purchase screen with the same user object that the settings screen
                // receives.
                Intent intent = new Intent(Episode3Activity.this, PurchaseActivity.class);
                intent.putExtra("user", mUser);

                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the stored language differs from the one used in onCreate, the activity restarts with
        // its own intent so the page texts reload; the page index carries over through the
        // session.
        if (!com.norveria.android.olumokyanusu.b.LocaleHelper.getLanguage(this).equals(lang)) {
            this.startActivity(getIntent());
            finish();
        }
        // Registered on every resume so that connectivity changes reach this activity while it is
        // in front.
        MyApplication.getInstance().setConnectivityListener(this);
    }


    @Override
    protected void onDestroy() {

        try {

            // Dismisses a still-open internet dialog before the window goes away.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        System.gc();
        // Detaches both listeners so that later database updates no longer write to this
        // activity's views or fields.
        mDatabaseReference.child("iye").removeEventListener(iyeListener);
        mDatabaseReference.child("choices").removeEventListener(choicesListener);
        super.onDestroy();
        // Clears the image after super.onDestroy so the view no longer holds the last loaded
        // drawable.
        img.setImageResource(android.R.color.transparent);
    }

    /**
     * Shows one page, or hands a choice page over to getChoice. A choice page reached with
     * firstRead true shows its text and steps mCount back one; reached again with firstRead false,
     * it opens the choice instead. The method ends by saving the position, unless the last page
     * returns early because the device is offline.
     */
    private void loadPage(int position) {

        // Resets the text state so a fade-in from the previous page cannot continue on the new
        // lines.
        mTxtCount = 1;
        txt1.clearAnimation();
        txt2.clearAnimation();
        txt3.clearAnimation();

        page = pages.get(position);

        if (page.getChoice() != null && !firstRead) {
            getChoice(page.getChoice());
        } else {
            txt2.setVisibility(View.GONE);
            txt3.setVisibility(View.GONE);

            if (page.getChoice() != null) {
                firstRead = false;
                // Example: arriving at page 4 leaves mCount at 3, so the next btn_next press
                // computes 4 and reloads this page with firstRead false.
                mCount--;
            } else {
                firstRead = true;
            }

            // The last page records completion in the database. When offline, it stops here,
            // without loading the image or saving the position, until the retry dialog reloads it.
            if (position == 36) {
                if (!checkInternet(this) && !this.isFinishing()){
                    showInternetDialog();
                    return;
                }else {
                    mDatabaseReference.child("episodes").child("3").setValue(true);
                    FirebaseCrash.log("3.bölüm okundu ");

                    if (!nextEpisode) {
                        mDatabaseReference.child("episodes").child("4").setValue(false);
                    }
                    // Writes false under infos/5, infos/6, characters/5 and characters/6, and
                    // raises each stored notification count by 2.
                    if (!isFirst) {

                        mDatabaseReference.child("infos").child("5").setValue(false);
                        mDatabaseReference.child("infos").child("6").setValue(false);
                        mDatabaseReference.child("characters").child("5").setValue(false);
                        mDatabaseReference.child("characters").child("6").setValue(false);

                        sessionManager.createInfoSession(countNotifInfo + 2);
                        sessionManager.createCharacterSession(countNotifCharacter + 2);
                    }
                }
            }

            // Every page except the first loads without Glide's fade, so the image swaps
            // instantly; disk caching is off in both cases.
            if (mCount != 0) {
                com.bumptech.glide.Glide
                        .with(this)
                        .load(page.getResId())
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .dontAnimate()
                        .into(imageViewTarget);
            } else {
                com.bumptech.glide.Glide
                        .with(this)
                        .load(page.getResId())
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .into(imageViewTarget);
            }

            //eğer text var ise
            if (page.getTexts() != null) {
                txt1.setVisibility(View.VISIBLE);
                txt1.setText(fromHtml(page.getTexts()[0]));
                txt1.startAnimation(animationFadeIn);

                //icindeki text dizisinin uzunluguna göre göstermek için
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
        sessionManager.createCurrentPage3Session(position);
    }

    /**
     * Resolves a choice page. With no stored answer for the choice code, it offers both options in
     * a dialog; with a stored answer, it jumps straight to the page that answer leads to, so each
     * choice is paid for and made once.
     */
    private void getChoice(final com.norveria.android.olumokyanusu.a.Choice choice) {

        final List<Boolean> choicesList = choices.get(choice.getChoiceKod());
        FirebaseCrash.log("seçimler: " + choicesList);
        if (choices == null || choicesList == null) {

            final CharSequence[] dialog_list = {
                    fromHtml(choice.getChoice1()),
                    fromHtml(choice.getChoice2())};

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            builder.setTitle(getString(R.string.Secim));

            // Puts mCount one below the choice page, so closing the dialog without picking and
            // then pressing btn_next comes back to this choice.
            mCount--;

            if (!checkInternet(this) && !this.isFinishing()){
                showInternetDialog();
            }else {
                builder.setItems(dialog_list, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Each choice costs 5 iye. With fewer than 5, for example 3, a toast is
                        // shown, nothing is written and the current page stays as it was.
                        if (iye_count - 5 < 0) {
                            Toast.makeText(Episode3Activity.this, getString(R.string.SecimUyari), Toast.LENGTH_LONG).show();
                            return;
                        }

                        switch (which) {
                            case 0:
                                // loadPage runs before mCount is set, so the target page is shown
                                // first and mCount then matches it. Both indices 0 and 1 are
                                // written, so the stored list holds two entries.
                                loadPage(choice.getNextPageCh1());
                                mCount = choice.getNextPageCh1();
                                iye_count = iye_count - 5;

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
                        // Writes the new balance back; the iye listener then echoes the same value
                        // into the counter and mUser.
                        mDatabaseReference.child("iye").setValue(iye_count);
                        iye.setText(Integer.toString(iye_count));
                    }
                });

                builder.show();
                // Saves mCount, which at this point is one below the choice page, before any
                // option is picked.
                sessionManager.createCurrentPage3Session(mCount);
            }

        } else {
            // Replays a stored answer without a dialog or any cost: [true, false] goes to the
            // first target and [false, true] to the second.
            if (choicesList != null) {

                if (choicesList.get(0)) {
                    loadPage(choice.getNextPageCh1());
                    mCount = choice.getNextPageCh1();
                }

                if (choicesList.get(1)) {
                    loadPage(choice.getNextPageCh2());
                    mCount = choice.getNextPageCh2();
                }
            }
        }
    }

    /**
     * Mirrors Users/<uid>/choices into the choices map, replacing the map on each change so that
     * removed entries disappear too; the listener is kept so onDestroy can remove it.
     */
    private void getUserChoices() {

        choicesListener = mDatabaseReference.child("choices").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                Log.v("hello", "datachoice");
                choices = new HashMap<>();
                String key;
                List<Boolean> value;

                for (com.google.firebase.database.DataSnapshot child : dataSnapshot.getChildren()) {
                    key = child.getKey();
                    // A GenericTypeIndicator subclass is needed because a List<Boolean> type
                    // cannot be named with a Class literal under erasure.
                    value = child.getValue(new com.google.firebase.database.GenericTypeIndicator<List<Boolean>>() {
                    });

                    choices.put(key, value);
                }
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

            }
        });
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    /**
     * Returns to the story list, reusing an existing instance through CLEAR_TOP and SINGLE_TOP,
     * and hands over the current iye balance with isLock set to 2 before finishing.
     */
    private void startStoryList(Context context) {

        Intent intent = new Intent(context, StoryListActivity.class);
        intent.putExtra(KEY_ISLOCK, 2);
        intent.putExtra(KEY_IYE, iye_count);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The context argument is ignored; connectivity comes from ConnectivityReceiver's static
     * check.
     */
    private Boolean checkInternet(Context context) {
       return ConnectivityReceiver.isConnected();
    }

    private void showInternetDialog() {
        AlertDialog.Builder builder  = new AlertDialog.Builder(this);
        // This dialog cannot be dismissed by back or by touching outside. Retry checks again and
        // reopens the dialog if the device is still offline; once online it reloads the last page
        // if the reader is on it, so a load stopped there offline still marks the episode read.
        // Giving up closes every activity in this task.
        builder.setCancelable(false)
                .setTitle(getString(R.string.InternetYok))
                .setMessage(getString(R.string.InternetYokUyari))
                .setPositiveButton(getString(R.string.TekrarDene), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (!checkInternet(Episode3Activity.this) && !Episode3Activity.this.isFinishing()){
                            showInternetDialog();
                        } else if (mCount == 36) {
                            loadPage(mCount);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.Vazgec), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finishAffinity();
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert);

        // Kept in a field so onDestroy can dismiss it; each call replaces the reference with the
        // newest dialog.
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Only a lost connection triggers anything here; regaining the connection leaves any open
     * dialog for the user to retry.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected && !this.isFinishing()){
            showInternetDialog();
        }
    }


    public static final String KEY_LIFE = "life";
}
