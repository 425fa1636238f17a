/*
 * Runs a paged, illustrated story screen: onCreate builds a fixed map of pages keyed 0 to 27, each
 * an image with up to three text lines and some with a two-way choice, then resumes at the page
 * saved in SessionManager. The next button moves mCount forward through loadPage, and the text
 * button reveals a page's second and third lines one at a time. Choice pages hand off to
 * getChoice, which either replays a choice already stored under the user's Firebase node or shows
 * a dialog that costs 5 iye. Two Firebase listeners keep iye_count and the choices map in step
 * with the database until onDestroy removes them. Loading page 27 writes the episode flags and
 * needs a connection, and a reported loss of connection brings up a blocking retry dialog.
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
 * Implements the connectivity callback so that, once onResume registers this screen with
 * MyApplication, a lost connection reaches onNetworkConnectionChanged.
 */
public class Episode4Activity extends com.norveria.android.olumokyanusu.activity.BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    /**
     * Extra keys: startStoryList writes KEY_ISLOCK and KEY_IYE, and onCreate reads KEY_IYE back
     * from the incoming intent.
     */
    public static final String KEY_ISLOCK = "isLock";
    public static final String KEY_IYE = "iye";
    public static final String KEY_LIFE = "life";
    private ImageView img;
    private TextView txt1, txt2, txt3;
    private TextView iye;
    private Button btn_next, btn_back, btn_txt_next;
    private ImageView img_settings, img_sound, plus_btn;
    GlideDrawableImageViewTarget imageViewTarget;
    private TextView bolum_son_text;
    private Animation animationFadeIn;
    /**
     * True when the next visit to a choice page should show its text. loadPage clears it on that
     * visit so the following visit opens the choice, and sets it again on any page without a
     * choice.
     */
    private boolean firstRead = true;
    /**
     * Current key into pages and the value btn_next advances. While a choice is pending it sits
     * one below the choice page's key, so the next press lands on that page again.
     */
    int mCount = 0;
    /**
     * Number of text lines revealed on the current page; loadPage resets it to 1 and btn_txt_next
     * raises it.
     */
    private int mTxtCount = 1;
    private AlertDialog.Builder builder;
    private Resources res;
    boolean choice;
    private Page page;
    private String lang;
    private HashMap<Integer, Page> pages;
    /**
     * Copy of the user's choices node, keyed by choice code. Each value is a two-item list in
     * which index 0 or 1 is true for the option picked; getUserChoices replaces the whole map on
     * every database change.
     */
    private HashMap<String, List<Boolean>> choices;
    /**
     * Balance shown in the iye view. It comes from the intent extra (default 20) and from the
     * database listener, so whichever is delivered last wins; each new choice lowers it by 5.
     */
    int iye_count;
    /**
     * Intent flags: isFirst stops page 27 from writing the info flag, and nextEpisode stops it
     * from writing the episode 5 flag.
     */
    private boolean isFirst = false;
    private boolean nextEpisode = false;

    private String[] episode4_txt, episode4_choice;
    private AnimationDrawable frameAnimation;
    private AlertDialog alertDialog;

    private FirebaseAuth auth;
    private FirebaseDatabase mFirebaseDatabase;
    private com.google.firebase.database.DatabaseReference mDatabaseReference;
    private ValueEventListener iyeListener, choicesListener;
    private String mUserId;
    private User mUser;

    private com.norveria.android.olumokyanusu.b.SessionManager sessionManager;
    private HashMap<String, Integer> userNotifCount;
    private int countNotifCharacter;
    private int countNotifInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_episode4);

        mFirebaseDatabase = com.norveria.android.olumokyanusu.a.DatabaseProvider.getDatabase();
        auth = FirebaseAuth.getInstance();
        // The screen needs a signed-in Firebase user here; the uid scopes every read and write
        // below under Users/<uid>.
        mUserId = auth.getCurrentUser().getUid();
        FirebaseCrash.log("Kullanıcı Id'si alındı: " + mUserId);

        mDatabaseReference = mFirebaseDatabase.getReference("Users").child(mUserId);

        //veri tabnından iye değerini al
        iyeListener = mDatabaseReference.child("iye").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                // Runs once with the stored value and again on every change. The value is unboxed
                // to int, so the node must exist and hold a number. mUser is kept in step so
                // SettingActivity and PurchaseActivity receive the current balance.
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

        //kullanıcı-dil kontrolü
        userNotifCount = sessionManager.getUserCounts();
        // countNotifInfo is needed later: page 27 saves it plus one as the info count.
        countNotifInfo = userNotifCount.get("countInfo");
        countNotifCharacter = userNotifCount.get("countCharacter");

        // Kept so onResume can detect a language change and rebuild the screen.
        lang = com.norveria.android.olumokyanusu.b.LocaleHelper.getLanguage(this);
        res = getResources();
        // Page texts index straight into these arrays, so Episode_4 needs at least 70 entries and
        // Episode4_Choice at least 8.
        episode4_txt = res.getStringArray(R.array.Episode_4);
        episode4_choice = res.getStringArray(R.array.Episode4_Choice);

        img = (ImageView) findViewById(R.id.img);
        plus_btn = (ImageView) findViewById(R.id.plus_btn);

        btn_txt_next = (Button) findViewById(R.id.txt_next);
        btn_next = (Button) findViewById(R.id.next);
        btn_back = (Button) findViewById(R.id.back);

        img_settings = (ImageView) findViewById(R.id.settings);
        img_sound = (ImageView) findViewById(R.id.sound);

        iye = (TextView) findViewById(R.id.iye);

        //txtbox
        txt1 = (TextView) findViewById(R.id.txt1);
        txt2 = (TextView) findViewById(R.id.txt2);
        txt3 = (TextView) findViewById(R.id.txt3);

        bolum_son_text = (TextView) findViewById(R.id.bolum_son_txt);

        imageViewTarget = new GlideDrawableImageViewTarget(img);

        animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        choices = new HashMap<>();
        // Placeholder until loadPage picks a real page from pages.
        page = new Page();
        pages = new HashMap<>();

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/bell.ttf");
        txt1.setTypeface(font);
        txt2.setTypeface(font);
        txt3.setTypeface(font);
        //text: bolum4

        //---------------episode 4 bolumleri-------------------



        pages.put(0, new Page(R.drawable.b4_p1));
        pages.put(1, new Page(R.drawable.b4_p2,
                new String[]{episode4_txt[0], episode4_txt[1], episode4_txt[2]}));
        pages.put(2, new Page(R.drawable.b4_p2,
                new String[]{episode4_txt[3], episode4_txt[4]}));
        pages.put(3, new Page(R.drawable.b4_p2,
                new String[]{episode4_txt[5], episode4_txt[6]}));
        pages.put(4, new Page(R.drawable.b4_p3,
                new String[]{episode4_txt[7], episode4_txt[8], episode4_txt[9]}));
        pages.put(5, new Page(R.drawable.b4_p3,
                new String[]{episode4_txt[10], episode4_txt[11], episode4_txt[12]}));
        pages.put(6, new Page(R.drawable.b4_p4,
                new String[]{episode4_txt[13], episode4_txt[14]},
                new com.norveria.android.olumokyanusu.a.Choice(episode4_choice[0], episode4_choice[1], "1_4_1", 7, 9, 0, 0)));
        pages.put(7, new Page(R.drawable.b4_p4,
                new String[]{episode4_txt[15], episode4_txt[16]}));
        pages.put(8, new Page(R.drawable.b4_p4,
                new String[]{episode4_txt[17], episode4_txt[18]}));
        pages.put(9, new Page(R.drawable.b4_p4,
                new String[]{episode4_txt[19], episode4_txt[20], episode4_txt[21]}));
        pages.put(10, new Page(R.drawable.b4_p5,
                new String[]{episode4_txt[22], episode4_txt[23], episode4_txt[24]}));
        pages.put(11, new Page(R.drawable.b4_p5,
                new String[]{episode4_txt[25], episode4_txt[26]}));
        pages.put(12, new Page(R.drawable.b4_p5,
                new String[]{episode4_txt[27], episode4_txt[28]}));

        pages.put(13, new Page(R.drawable.b4_p6,
                new String[]{episode4_txt[29], episode4_txt[30], episode4_txt[31]}));
        pages.put(14, new Page(R.drawable.b4_p6,
                new String[]{episode4_txt[32], episode4_txt[33], episode4_txt[34]},
                new com.norveria.android.olumokyanusu.a.Choice(episode4_choice[2], episode4_choice[3], "1_4_2", 15, 17, 0, 0)));
        pages.put(15, new Page(R.drawable.b4_p7,
                new String[]{episode4_txt[35], episode4_txt[36], episode4_txt[37]}));
        pages.put(16, new Page(R.drawable.b4_p7,
                new String[]{episode4_txt[38], episode4_txt[39], episode4_txt[40]}));
        pages.put(17, new Page(R.drawable.b4_p7,
                new String[]{episode4_txt[41], episode4_txt[42]}));
        pages.put(18, new Page(R.drawable.b4_p8,
                new String[]{episode4_txt[43], episode4_txt[44]}));
        pages.put(19, new Page(R.drawable.b4_p8,
                new String[]{episode4_txt[45], episode4_txt[46]},
                new com.norveria.android.olumokyanusu.a.Choice(episode4_choice[4], episode4_choice[5], "1_4_3", 20, 22, 0, 0)));
        pages.put(20, new Page(R.drawable.b4_p8,
                new String[]{episode4_txt[47], episode4_txt[48], episode4_txt[49]}));
        pages.put(21, new Page(R.drawable.b4_p8,
                new String[]{episode4_txt[50], episode4_txt[51], episode4_txt[52]}));
        pages.put(22, new Page(R.drawable.b4_p8,
                new String[]{episode4_txt[53], episode4_txt[54], episode4_txt[55]}));
        pages.put(23, new Page(R.drawable.b4_p9,
                new String[]{episode4_txt[56], episode4_txt[57], episode4_txt[58]},
                new com.norveria.android.olumokyanusu.a.Choice(episode4_choice[6], episode4_choice[7], "1_4_4", 24, 25, 0, 0)));
        pages.put(24, new Page(R.drawable.b4_p9,
                new String[]{episode4_txt[59], episode4_txt[60], episode4_txt[61]}));
        pages.put(25, new Page(R.drawable.b4_p9,
                new String[]{episode4_txt[62], episode4_txt[63], episode4_txt[64]}));
        pages.put(26, new Page(R.drawable.b4_p9,
                new String[]{episode4_txt[65], episode4_txt[66], episode4_txt[67]}));
        pages.put(27, new Page(R.drawable.b4_p9,
                new String[]{episode4_txt[68], episode4_txt[69]}));


        // Any saved value above the last key, 27, restarts the episode at 0.
        mCount = sessionManager.getCurrentPage4Session();

        //mCount null değil ise ( bir önce uygulamada yarım bıraktıysa)
        //..kaldığı yerden devam edecek
        if (mCount > 27)
            mCount = 0;

        //ayarlardan ses için kontrol
        if (sessionManager.getMusicSession())
            img_sound.setImageResource(R.drawable.sound);
        else
            img_sound.setImageResource(R.drawable.nonsound);

        //kullanıcı seçimleri kontrolü yapılıyor.
        getUserChoices();

        // The iye listener registered above overwrites the extra whenever it delivers, and mUser
        // stays null if the caller passed no user.
        Intent intent = getIntent();
        if (intent != null) {
            Log.v("hello:", "intent null değil: ");
            FirebaseCrash.log("intent null değil ");

            iye_count = intent.getIntExtra(KEY_IYE, 20);
            isFirst = intent.getBooleanExtra("isFirst", false);
            nextEpisode = intent.getBooleanExtra("nextEpisode", false);
            iye.setText(Integer.toString(iye_count));

            mUser = (User) intent.getSerializableExtra("user");
        }

        // First display. A resumed choice page shows its text first, because firstRead starts
        // true.
        loadPage(mCount);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps to the next key, but 9, 17, 22 and 25 are never reached by stepping:
                // landing on one moves one page further. Example: on page 8, mCount becomes 9 and
                // is remapped to 10, so the page that follows 8 is 10.
                mCount += 1;
                if (mCount == 9) {
                    mCount = 10;
                } else if (mCount == 17) {
                    mCount = 18;
                } else if (mCount == 22) {
                    mCount = 23;
                } else if (mCount == 25) {
                    mCount = 26;
                } else if (mCount == 28) {
                    sessionManager.createCurrentPage4Session(0);
                    startStoryList(Episode4Activity.this);
                    return;
                }
                loadPage(mCount);
            }
        });

        btn_txt_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Example with three lines: the first press gives 2, which shows txt2; the second
                // gives 3, which equals the length, so the buttons swap and txt3 shows. With two
                // lines, the single press gives 2: the buttons swap and txt2 shows.
                mTxtCount += 1;

                if (mTxtCount == page.getTexts().length) {
                    if (mCount == 27) {
                        // The end-of-episode text appears only once every line of page 27 has been
                        // revealed.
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
                Intent intent = new Intent(Episode4Activity.this, SettingActivity.class);
                // mUser may still be null if neither the intent nor the listener has supplied a
                // user.
                intent.putExtra("user", mUser);
                startActivity(intent);
            }
        });

        img_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The music session flag decides the direction, and the service and icon are
                // changed to match it.
                if (!sessionManager.getMusicSession()) {
                    startService(new Intent(Episode4Activity.this, BackgroundSoundService.class));
                    sessionManager.createMusicSession(true);
                    img_sound.setImageResource(R.drawable.sound);
                } else {
                    stopService(new Intent(Episode4Activity.this, BackgroundSoundService.class));
                    sessionManager.createMusicSession(false);
                    img_sound.setImageResource(R.drawable.nonsound);
                }
            }
        });
        plus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log("Reklam izleme tıklandı");
                Intent intent = new Intent(Episode4Activity.this, PurchaseActivity.class);
                intent.putExtra("user", mUser);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the language changed while away, the activity relaunches with the same intent so the
        // string arrays reload in the new locale.
        if (!com.norveria.android.olumokyanusu.b.LocaleHelper.getLanguage(Episode4Activity.this).equals(lang)) {
            Intent intent = getIntent();
            startActivity(intent);
            finish();
        }
        // The listener is registered on every resume, so network callbacks only start after the
        // first onResume.
        MyApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onDestroy() {
        try {
            // alertDialog holds only the internet dialog from showInternetDialog; a dialog still
            // showing when its activity is destroyed would leak its window.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();

        // Both listeners are removed so their callbacks no longer touch the views of a destroyed
        // activity; this assumes onCreate has assigned them.
        mDatabaseReference.child("iye").removeEventListener(iyeListener);
        mDatabaseReference.child("choices").removeEventListener(choicesListener);
        super.onDestroy();
        img.setImageResource(android.R.color.transparent);
    }

    //--------------sayfa yükleniyor----------------------
    private void loadPage(int count) {
        mTxtCount = 1;
        txt1.clearAnimation();
        txt2.clearAnimation();
        txt3.clearAnimation();

        page = pages.get(count);

        Log.v("hello", "page: " + page);

        Log.v("hello", "count: " + count);

        // A choice page shows its text on the first visit and its choice on the next. Example: on
        // page 5, next gives 6, page 6's text shows and mCount drops to 5; the next press gives 6
        // again, firstRead is now false, so getChoice runs.
        if (page.getChoice() != null && !firstRead)
            getChoice(page.getChoice());
        else {
            txt2.setVisibility(View.GONE);
            txt3.setVisibility(View.GONE);
            if (page.getChoice() != null) {//ilk okuma seçim olduğunda count arttırılmaz
                firstRead = false;
                mCount -= 1;
            } else
                firstRead = true;

            if (count == 27) //son bolum okunduğunda sonraki bölüme kapı açılır.
            {
                // Offline on the last page, it returns before the database writes and before
                // saving the resume point; the retry button loads page 27 again once connected.
                if (!checkInternet(Episode4Activity.this) && !isFinishing()) {
                    showInternetDialog();
                    return;
                }
                // These writes repeat on every load of page 27, including each retry and each
                // return to the page.
                mDatabaseReference.child("episodes").child("4").setValue(true);
                if (!nextEpisode)
                    mDatabaseReference.child("episodes").child("5").setValue(false);
                if (!isFirst) {
                    mDatabaseReference.child("infos").child("7").setValue(false);
                    sessionManager.createInfoSession(countNotifInfo + 1);
                }
            }
            // Glide's default crossfade is kept only when mCount is 0; every other page is shown
            // without animation. The disk cache is bypassed for all pages.
            if (mCount != 0)
                com.bumptech.glide.Glide.with(this)
                        .load(page.getResId())
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .dontAnimate()
                        .into(imageViewTarget);
            else
                com.bumptech.glide.Glide.with(this)
                        .load(page.getResId())
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)

                        .into(imageViewTarget);

            //txt kontrolü
            if (page.getTexts() != null) {
                txt1.setVisibility(View.VISIBLE);
                txt1.setText(fromHtml(page.getTexts()[0]));
                txt1.startAnimation(animationFadeIn);

                // With two or more lines, btn_txt_next replaces btn_next until all lines are
                // revealed. txt2 and txt3 get their text now but stay hidden from the step above
                // until that button shows them.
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
        // This runs on both branches and after getChoice, so after a choice visit the saved resume
        // point is the choice page's own key.
        sessionManager.createCurrentPage4Session(count);
    }

    private void getChoice(final com.norveria.android.olumokyanusu.a.Choice choice) {
        List ch = choices.get(choice.getChoiceKod());

        FirebaseCrash.log("seçimler: " + ch);
        if (choices == null || ch == null) {//daha önce seçim yapılmamış
            // No stored answer for this code, so the user is asked and the choice costs iye.
            final CharSequence[] item = {fromHtml(choice.getChoice1()), fromHtml(choice.getChoice2())};
            final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            builder.setTitle(getString(R.string.Secim));
            // Because mCount is lowered, the next btn_next press returns to this choice page,
            // which lets a refused or dismissed choice be reopened.
            mCount -= 1; //dikkat. sayfa tekrarlanmaması için

            // Offline, no choice dialog appears; after reconnecting the user presses next again to
            // return here.
            if (!checkInternet(Episode4Activity.this) && !isFinishing()) {
                showInternetDialog();
            } else {
                builder.setItems(item, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // the user clicked on item[which]

                        //eğer iye sıfır olursa devam etmesi için sebep göster!
                        if (iye_count - 5 < 0) {
                            // Example: with 4 iye, 4 - 5 = -1, so only the warning shows; the list
                            // dialog closes and mCount stays lowered, so next reopens the choice.
                            // With 5 iye the choice goes through and the balance ends at 0.
                            Toast.makeText(Episode4Activity.this, getString(R.string.SecimUyari), Toast.LENGTH_LONG).show();
                        } else {
                            switch (which) {
                                case 0:
                                    // loadPage runs while mCount still holds the lowered value,
                                    // and mCount is then set to the target so btn_next continues
                                    // from there. The two writes record index 0 as the picked
                                    // option, the form getUserChoices reads back.
                                    loadPage(choice.getNextPageCh1());
                                    mCount = choice.getNextPageCh1();
                                    iye_count = iye_count - 5;
                                    mDatabaseReference.child("choices").child(choice.getChoiceKod()).child("0").setValue(true);
                                    mDatabaseReference.child("choices").child(choice.getChoiceKod()).child("1").setValue(false);
                                    break;
                                case 1:
                                    // Same as the first option, except index 1 is stored as true.
                                    loadPage(choice.getNextPageCh2());
                                    mCount = choice.getNextPageCh2();
                                    iye_count = iye_count - 5;
                                    mDatabaseReference.child("choices").child(choice.getChoiceKod()).child("0").setValue(false);
                                    mDatabaseReference.child("choices").child(choice.getChoiceKod()).child("1").setValue(true);
                                    break;
                            }

                            //iye update
                            mDatabaseReference.child("iye").setValue(iye_count);
                            // The database write also fires iyeListener, which sets the same value
                            // again and updates mUser.
                            iye.setText(Integer.toString(iye_count));
                        }


                    }
                });

                // This dialog is not kept in alertDialog, so onDestroy does not dismiss it.
                builder.show();

                // loadPage overwrites this saved value right after getChoice returns.
                sessionManager.createCurrentPage4Session(mCount);
            }
        } else { //daha önce seçilmiş, direkt sonraki sahneye geçiriyor.
            // A stored answer jumps straight to its target page with no dialog and no cost. If
            // neither entry is true, nothing loads and mCount stays on the choice page.
            if (ch != null) {
                if ((boolean) ch.get(0)) {
                    loadPage(choice.getNextPageCh1());
                    mCount = choice.getNextPageCh1();
                }
                if ((boolean) ch.get(1)) {
                    loadPage(choice.getNextPageCh2());
                    mCount = choice.getNextPageCh2();
                }
            }
        }
    }

    private void getUserChoices() {

        // Runs once with the current node and on every change. Choices made in getChoice therefore
        // come back here and are replayed without a dialog on later visits.
        choicesListener = mDatabaseReference.child("choices").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {

                Log.v("hello", "datachoice");
                FirebaseCrash.log("datachoice");
                choices = new HashMap<>();
                for (com.google.firebase.database.DataSnapshot child : dataSnapshot.getChildren()) {
                    String key = child.getKey();
                    Log.v("hello", "key: " + key);
                    // A GenericTypeIndicator is needed to read a generic List<Boolean> from a
                    // snapshot.
                    com.google.firebase.database.GenericTypeIndicator<List<Boolean>> typeIndicator = new com.google.firebase.database.GenericTypeIndicator<List<Boolean>>() {
                    };
                    List<Boolean> value = child.getValue(typeIndicator);
                    Log.v("hello", "values: " + child.getValue(typeIndicator));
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
        Spanned result;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    private void startStoryList(Context context) {

        Intent intent = new Intent(context, StoryListActivity.class);
        // Sends lock value 2 and the current iye balance back. CLEAR_TOP with SINGLE_TOP returns
        // to an existing story list instead of stacking a new one, and finish closes this screen.
        intent.putExtra(KEY_ISLOCK, 2);
        intent.putExtra(KEY_IYE, iye_count);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    //internet kontrol
    private Boolean checkInternet(Context context) {
        // The context is not used; the answer comes from ConnectivityReceiver's static check.
        return ConnectivityReceiver.isConnected();
    }

    private void showInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so the user must retry or quit.
        builder.setCancelable(false);
        builder.setTitle("İnternet Bağlantısı yok")
                .setMessage("İnternet bağlantınızı kontrol ettikten sonra tekrar deneyiniz.")
                .setPositiveButton("Yeniden dene", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // When the connection is back the dialog closes and the user has to repeat
                        // the action that needed it, except on page 27, which is loaded again so
                        // the episode is still marked read.
                        if (!checkInternet(Episode4Activity.this)) {
                            if (!isFinishing())
                                showInternetDialog();
                        } else if (mCount == 27)
                            loadPage(mCount);
                    }
                })
                .setNegativeButton("Vazgeç", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Closes this activity and the ones below it that share its affinity in
                        // the task.
                        finishAffinity();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog = builder.create();
        alertDialog.show();

    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // A connection loss while the activity is finishing is ignored, so no dialog is attached
        // to a closing window.
        if (!isConnected && !isFinishing())
            showInternetDialog();
    }
}
