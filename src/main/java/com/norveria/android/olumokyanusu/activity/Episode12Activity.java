/*
 * Runs one chapter of a branching picture story: onCreate builds a fixed map of 30 pages (indices
 * 0 to 29), each an image with up to three text lines, four of them carrying a two-option Choice,
 * and then resumes at the page index kept by the SessionManager. loadPage draws a page and saves
 * its index. The text button reveals the second and third lines one press at a time, and the next
 * button advances mCount, skipping the other branch's pages so both branches rejoin. A choice page
 * is first shown as text; the following press calls getChoice, which either replays the answer
 * already stored in the Firebase choices node or opens a dialog that costs 5 iye and writes the
 * answer and the new iye total back. Two Firebase listeners keep iye_count and the choices map in
 * step with the user's node until onDestroy removes them, and either ending marks the chapter done
 * before a closing panel returns to the story list.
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
import android.widget.RelativeLayout;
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
 * Implements the connectivity callback so that a lost connection raises the blocking internet
 * dialog; onResume registers this instance with MyApplication.
 */
public class Episode12Activity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    private RelativeLayout bolum_son_aciklama;
    private ImageView bolum_son_aciklama_img;
    private TextView bolum_son_aciklama_txt;
    private AnimationDrawable frameAnimation;
    private ImageView img_sound, img;
    private ImageView plus_btn;
    private Button btn_txt_next, btn_next, bolum_son_aciklama_next;
    private Button btn_back;
    boolean choice;
    private Animation animationFadeIn;
    private AlertDialog.Builder builder;
    private ImageView img_settings;
    private TextView iye, txt1, txt2, txt3;
    private TextView bolum_son_text;
    private Resources res;
    private String[] episode12_txt;
    private User mUser;
    private LinearLayout episode_layout;
    /**
     * Maps a choice code to its stored pair of booleans, index 0 for the first option and 1 for
     * the second. It is replaced as a whole on every change of the remote choices node, and a code
     * missing from it makes getChoice open the dialog.
     */
    private HashMap<String, List<Boolean>> choices;
    /**
     * The page currently on screen; the text button reads its text count, so loadPage must set it
     * before that button becomes visible.
     */
    private Page page;
    /**
     * Page index to Page. Indices come from mCount and from the Choice targets, and an index with
     * no entry gives null, which loadPage ignores.
     */
    private HashMap<Integer, Page> pages;
    GlideDrawableImageViewTarget imageViewTarget;
    GlideDrawableImageViewTarget imageViewTargetAciklama;
    private com.norveria.android.olumokyanusu.b.SessionManager sessionManager;
    public static final String KEY_IYE = "iye";
    public static final String KEY_ISLOCK = "isLock";
    public static final String KEY_LIFE = "life";
    private int countNotifCharacter;
    private HashMap<String, Integer> userNotifCount;
    private int countNotifInfo;
    private String lang;
    /**
     * True while the next choice page to load should first be shown as plain text. loadPage clears
     * it on that first showing, so the following load of the same index opens the choice, and sets
     * it again on any page without a choice.
     */
    private boolean firstRead = true;
    private String[] episode12_choice;
    private AlertDialog alertDialog;
    /**
     * Index of the page the next button advances from. While a choice is pending it is held one
     * below the choice page, so the next press lands on that choice again.
     */
    int mCount = 0;
    /**
     * How many of the current page's text lines are shown; loadPage resets it to 1.
     */
    private int mTxtCount = 1;
    private FirebaseAuth auth;
    private com.google.firebase.database.DatabaseReference mDatabaseReference;
    private ValueEventListener iyeListener, choicesListener;
    private String mUserId;
    int iye_count; // kullanıcının iyesini kontrol etmek / tutmak için
    private boolean isFirst = false;
    private FirebaseDatabase mFirebaseDatabase;
    /**
     * Set by the first press on the closing panel's button; the second press leaves the activity.
     */
    private boolean sonSayfa = false;
    private boolean nextEpisode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature has to be requested before setContentView, which is why this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_episode12);

        mFirebaseDatabase = com.norveria.android.olumokyanusu.a.DatabaseProvider.getDatabase();

        auth = FirebaseAuth.getInstance();
        // Requires a signed-in user; the uid roots every database path used below.
        mUserId = auth.getCurrentUser().getUid();
        FirebaseCrash.log("Kullanıcı Id'si alındı: " + mUserId);

        mDatabaseReference = mFirebaseDatabase.getReference("Users").child(mUserId);

        // Mirrors the remote iye value into iye_count, the label and mUser on every change. The
        // intent value set further down is shown first and is replaced when this callback runs.
        iyeListener = mDatabaseReference.child("iye").addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                iye_count = snapshot.getValue(Integer.class);
                iye.setText(Integer.toString(iye_count));
                if(mUser != null) mUser.setIye(iye_count);
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {

            }
        });

        sessionManager = new com.norveria.android.olumokyanusu.b.SessionManager(this);
        userNotifCount = sessionManager.getUserCounts();
        countNotifInfo = userNotifCount.get("countInfo");
        countNotifCharacter = userNotifCount.get("countCharacter");

        // Language at creation time; onResume compares it to finish the activity after a change.
        lang = com.norveria.android.olumokyanusu.b.LocaleHelper.getLanguage(this);

        res = this.getResources();
        episode12_txt = res.getStringArray(R.array.Episode_12);

        episode12_choice = res.getStringArray(R.array.Episode12_Choice);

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

        bolum_son_aciklama = (RelativeLayout) findViewById(R.id.bolum_son_aciklama);
        bolum_son_aciklama_img = (ImageView) findViewById(R.id.bolum_son_aciklama_img);
        bolum_son_aciklama_txt = (TextView) findViewById(R.id.bolum_son_aciklama_txt);
        bolum_son_aciklama_next = (Button) findViewById(R.id.bolum_son_aciklama_next);

        episode_layout = (LinearLayout) findViewById(R.id.episode);

        imageViewTarget = new GlideDrawableImageViewTarget(img);
        imageViewTargetAciklama = new GlideDrawableImageViewTarget(bolum_son_aciklama_img);
        animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        choices = new HashMap<>();
        page = new Page();
        pages = new HashMap<>();

        Typeface type = Typeface.createFromAsset(getAssets(),"fonts/bell.ttf");
        txt1.setTypeface(type);
        txt2.setTypeface(type);
        txt3.setTypeface(type);
        bolum_son_aciklama_txt.setTypeface(type);

        pages.put(0, new Page(R.drawable.b12_p1));
        // Each page takes consecutive entries of the Episode_12 array, so that array must hold at
        // least 74 entries (indices 0 to 73).
        pages.put(1, new Page(R.drawable.b12_p1, new String[]{episode12_txt[0], episode12_txt[1], episode12_txt[2]}));
        pages.put(2, new Page(R.drawable.b12_p1, new String[]{episode12_txt[3], episode12_txt[4], episode12_txt[5]}));
        pages.put(3, new Page(R.drawable.b12_p1, new String[]{episode12_txt[6], episode12_txt[7], episode12_txt[8]}));
        pages.put(4, new Page(R.drawable.b12_p1, new String[]{episode12_txt[9], episode12_txt[10], episode12_txt[11]}));
        pages.put(5, new Page(R.drawable.b12_p2, new String[]{episode12_txt[12], episode12_txt[13], episode12_txt[14]}));
        pages.put(6, new Page(R.drawable.b12_p2, new String[]{episode12_txt[15], episode12_txt[16], episode12_txt[17]}));
        pages.put(7, new Page(R.drawable.b12_p2, new String[]{episode12_txt[18], episode12_txt[19], episode12_txt[20]}));
        pages.put(8, new Page(R.drawable.b12_p3, new String[]{episode12_txt[21], episode12_txt[22], episode12_txt[23]}));
        pages.put(9, new Page(R.drawable.b12_p3, new String[]{episode12_txt[24], episode12_txt[25]}));
        // Choice arguments as used here: the two option labels, the stored choice code, then the
        // page for option one and the page for option two. So page 10 leads to 11 or 13, and the
        // next button turns 13 into 16 after page 12, so option one skips 13 to 15.
        pages.put(10, new Page(R.drawable.b12_p3, new String[]{episode12_txt[26], episode12_txt[27]}, new com.norveria.android.olumokyanusu.a.Choice(episode12_choice[0], episode12_choice[1], "1_12_1", 11, 13, 0, 0)));
        pages.put(11, new Page(R.drawable.b12_p3, new String[]{episode12_txt[28], episode12_txt[29],episode12_txt[30]}));
        pages.put(12, new Page(R.drawable.b12_p3, new String[]{episode12_txt[31], episode12_txt[32]}));
        pages.put(13, new Page(R.drawable.b12_p3, new String[]{episode12_txt[33], episode12_txt[34], episode12_txt[35]}));
        pages.put(14, new Page(R.drawable.b12_p3, new String[]{episode12_txt[36], episode12_txt[37]}));
        pages.put(15, new Page(R.drawable.b12_p3, new String[]{episode12_txt[38], episode12_txt[39], episode12_txt[40]}));
        // Option one starts at 17 and runs to 20, and option two starts at 21; the next button
        // turns 21 into 22, so option one skips page 21.
        pages.put(16, new Page(R.drawable.b12_p3, new String[]{episode12_txt[41], episode12_txt[42]}, new com.norveria.android.olumokyanusu.a.Choice(episode12_choice[2],episode12_choice[3],"1_12_2",17,21,0,0)));
        pages.put(17, new Page(R.drawable.b12_p4, new String[]{episode12_txt[43], episode12_txt[44], episode12_txt[45]}));
        pages.put(18, new Page(R.drawable.b12_p4, new String[]{episode12_txt[46],episode12_txt[47],episode12_txt[48]}));
        pages.put(19, new Page(R.drawable.b12_p4, new String[]{episode12_txt[49], episode12_txt[50]}));
        pages.put(20, new Page(R.drawable.b12_p4, new String[]{episode12_txt[51], episode12_txt[52]}));
        pages.put(21, new Page(R.drawable.b12_p4, new String[]{episode12_txt[53], episode12_txt[54], episode12_txt[55]}));
        pages.put(22, new Page(R.drawable.b12_p4, new String[]{episode12_txt[56], episode12_txt[57]}));
        // Option one goes to 24 and 25, option two to 26; the next button turns 26 into 27, so
        // option one skips page 26.
        pages.put(23, new Page(R.drawable.b12_p5, new String[]{episode12_txt[58], episode12_txt[59]}, new com.norveria.android.olumokyanusu.a.Choice(episode12_choice[4], episode12_choice[5], "1_12_3",24,26,0,0)));
        pages.put(24, new Page(R.drawable.b12_p5, new String[]{episode12_txt[60], episode12_txt[61]}));
        pages.put(25, new Page(R.drawable.b12_p5, new String[]{episode12_txt[62], episode12_txt[63], episode12_txt[64]}));
        pages.put(26, new Page(R.drawable.b12_p5,new String[]{episode12_txt[65], episode12_txt[66]}));
        // The last choice picks one of the two endings, 28 or 29; loadPage treats both as
        // completing the chapter.
        pages.put(27, new Page(R.drawable.b12_p5,new String[]{episode12_txt[67],episode12_txt[68],episode12_txt[69]}, new com.norveria.android.olumokyanusu.a.Choice(episode12_choice[6],episode12_choice[7],"1_12_4",28,29,0,0)));
        pages.put(28, new Page(R.drawable.b12_p5,new String[]{episode12_txt[70],episode12_txt[71]}));
        pages.put(29, new Page(R.drawable.b12_p5, new String[]{episode12_txt[72], episode12_txt[73]}));

        Intent i = getIntent();

        // A saved index above 29 restarts the chapter at page 0. A saved choice page reloads as
        // text first, because firstRead starts true.
        mCount = sessionManager.getCurrentPage12Session();
        if(mCount > 29) mCount = 0;


        if(sessionManager.getMusicSession() == true) {
            img_sound.setImageResource(R.drawable.sound);
        } else {
            img_sound.setImageResource(R.drawable.nonsound);
        }

        // Until its first callback, choices is the empty map made above, and getChoice treats
        // every choice as unanswered.
        getUserChoices();

        if (i != null) {
            Log.v("hello:", "intent null değil: ");
            FirebaseCrash.log("intent null değil ");
            // Without extras, iye defaults to 20 and isFirst to false.
            iye_count = i.getIntExtra("iye", 20);
            isFirst = i.getBooleanExtra("isFirst", false);
            iye.setText(Integer.toString(iye_count));
            mUser = (User) i.getSerializableExtra("user");
        }
        loadPage(mCount);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trace: from 12 the increment gives 13, which becomes 16; from 20, 21 becomes 22;
                // from 25, 26 becomes 27. From ending 28 or 29 it gives 29 or 30, and either value
                // shows the closing panel instead of another page.
                mCount++;
                // bir seçim dalı bitince diğer dalın sayfalarını atlayıp ortak sayfaya geç
                if(mCount == 13) mCount = 16;
                else if(mCount == 21) mCount = 22;
                else if(mCount == 26) mCount = 27;
                else if ( mCount == 29 || mCount == 30) {
                    // Hides the story views and shows the closing panel. Returning here skips
                    // loadPage, so the saved page index stays on the ending.
                    btn_next.setVisibility(View.GONE);
                    episode_layout.setVisibility(View.GONE);

                    bolum_son_aciklama.setVisibility(View.VISIBLE);

                    com.bumptech.glide.Glide.with(Episode12Activity.this).load(R.drawable.chibi).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).dontAnimate().into(imageViewTargetAciklama);
                    bolum_son_aciklama_txt.setText("İlk sezonun finalini tamamlamış bulunmaktayız. Minimum 3 maksimum 6 aylık bir sezon arası veriyoruz. Bu arada hem ikinci bir oyun hem de Sylatro'in ikinci sezonu hazırlamaya devam edeceğiz :) Bu süre zarfında gelişmelerden haberdar olmak için bizi sosyal medya hesaplarımızdan takip edebilirsiniz. Şimdiye dek bizi desteklediğiniz için teşekkür ederiz^^");
                    return;
                }
                loadPage(mCount);
            }
        });

        // The first press swaps the panel to its second image and text and sets sonSayfa. The
        // second press resets the saved page to 0, so the chapter starts over next time, and opens
        // the story list.
        bolum_son_aciklama_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.bumptech.glide.Glide.with(Episode12Activity.this).load(R.drawable.chibi_2).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).dontAnimate().into(imageViewTargetAciklama);
                bolum_son_aciklama_txt.setText("İkinci sezonda görüşmek dileğiyle :)"); // bu son. çıkış yapıcaz

                if(sonSayfa) {
                    sessionManager.createCurrentPage12Session(0);
                    startStoryList(Episode12Activity.this);
                } else {
                    sonSayfa = true;
                }
            }
        });

        // Trace for three lines: the first press makes mTxtCount 2 and reveals txt2; the second
        // makes it 3, equal to the length, so the buttons swap and txt3 appears. With two lines
        // the first press already reaches the length.
        btn_txt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTxtCount++;
                if(mTxtCount == page.getTexts().length){
                    // On either ending the last line also fades in the end text.
                    if(mCount == 28 || mCount == 29 ){
                        bolum_son_text.setVisibility(View.VISIBLE);
                        bolum_son_text.startAnimation(animationFadeIn);
                    }
                    btn_txt_next.setVisibility(View.GONE);
                    btn_next.setVisibility(View.VISIBLE);
                }

                // Any count other than 2 reveals txt3. The button is hidden once the count reaches
                // the length, so it cannot be pressed past the third line.
                if(mTxtCount == 2){
                    txt2.setVisibility(View.VISIBLE);
                    txt2.startAnimation(animationFadeIn);
                }
                else {
                    txt3.setVisibility(View.VISIBLE);
                    txt3.startAnimation(animationFadeIn);
                }
            }
        });

        img_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseCrash.log("Ayarlar tıklandı");

                Intent i = new Intent(Episode12Activity.this, SettingActivity.class);
                // Passes the current mUser, which may still be null if the intent carried none.
                i.putExtra("user",mUser);
                startActivity(i);
            }
        });

        img_sound.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the stored music flag rather than the icon, then changes the service, the
                // flag and the icon together.
                if (!sessionManager.getMusicSession()) {
                    startService(new Intent(Episode12Activity.this, BackgroundSoundService.class));
                    sessionManager.createMusicSession(true); // müzik aç
                    img_sound.setImageResource(R.drawable.sound);
                } else {
                    stopService(new Intent(Episode12Activity.this, BackgroundSoundService.class));
                    sessionManager.createMusicSession(false); // müzik kapat
                    img_sound.setImageResource(R.drawable.nonsound);
                }
            }
        });

        plus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseCrash.log("Reklam izleme tıklandı");
                Intent i = new Intent(Episode12Activity.this,PurchaseActivity.class);
                // Passes mUser along as the settings button does.
                i.putExtra("user",mUser);
                startActivity(i);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Strings and page texts were loaded in onCreate under the earlier language, so a change
        // finishes the activity instead of keeping them.
        if(!com.norveria.android.olumokyanusu.b.LocaleHelper.getLanguage(this).equals(lang))
        {
            finish();
        }
        // Makes this activity the receiver of connectivity changes each time it comes back to the
        // front.
        MyApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onDestroy() {
        try {
            // Dismissing the dialog before the window goes avoids leaking it. The try keeps a
            // failure here from stopping the listener removal below.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        System.gc();

        // Removes both listeners registered in onCreate so their callbacks stop touching this
        // activity's views.
        mDatabaseReference.child("iye").removeEventListener(iyeListener);
        mDatabaseReference.child("choices").removeEventListener(choicesListener);
        super.onDestroy();

        img.setImageResource(android.R.color.transparent); // image source'u boşalttık

    }

    private void loadPage(int count) {
        // Each page starts with only its first line counted as shown.
        mTxtCount = 1;
        txt1.clearAnimation();
        txt2.clearAnimation();
        txt3.clearAnimation();

        page = pages.get(count);

        Log.v("hello","page: "+page);

        Log.v("hello","count: "+count);
        if(page != null){
            // Second arrival at a choice page: getChoice takes over and draws the chosen branch
            // itself.
            if(page.getChoice() != null && !firstRead){
                getChoice(page.getChoice());
            }
            else {
                txt2.setVisibility(View.GONE);
                txt3.setVisibility(View.GONE);

                // First arrival at a choice page: clear firstRead and step mCount back one, so the
                // next press increments onto this index again and reaches getChoice. Example: at
                // page 10, mCount becomes 9 and the next press makes it 10 again.
                if(page.getChoice() != null){
                    firstRead = false;
                    mCount--;
                } else {
                    firstRead = true;
                }

                // When connected, either ending marks episode 12 done in the user's node. When
                // offline, the internet dialog appears and the return skips drawing and saving;
                // its retry button then reloads this index.
                if(count == 28 || count == 29)
                {
                    if(checkInternet(this) || isFinishing()) {
                        mDatabaseReference.child("episodes").child("12").setValue(true); // Kısım tamamlandık bilgisini kullanıcıya gönderdik.

                        if(!isFirst) {
                        }
                    } else {
                        showInternetDialog();
                        return;
                    }
                }


                com.bumptech.glide.Glide.with(this).load(page.getResId()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).dontAnimate().into(imageViewTarget);
                if (page.getTexts() != null) {
                    txt1.setVisibility(View.VISIBLE);
                    txt1.setText(fromHtml(page.getTexts()[0]));
                    txt1.startAnimation(animationFadeIn);

                    // With two or more lines, the text button replaces the next button until all
                    // lines are revealed. txt2 and txt3 are filled now but stay hidden, as set
                    // above, until that button shows them.
                    if (page.getTexts().length >= 2) {
                        btn_next.setVisibility(View.GONE);
                        btn_txt_next.setVisibility(View.VISIBLE);

                        txt2.setText(fromHtml(page.getTexts()[1]));
                    } else txt2.setVisibility(View.GONE);

                    if (page.getTexts().length >= 3) {
                        txt3.setText(fromHtml(page.getTexts()[2]));
                    } else txt3.setVisibility(View.GONE);
                } else {
                    txt1.setVisibility(View.GONE);
                    txt2.setVisibility(View.GONE);
                    txt3.setVisibility(View.GONE);
                }
            }

            // This also runs after the getChoice branch, so there the value left saved is the
            // choice page's index, written after any save made inside getChoice. On restart that
            // page shows as text and the next press replays the choice.
            sessionManager.createCurrentPage12Session(count);
        }

    }

    /**
     * Resolves a choice page: a stored answer in choices jumps straight to its branch; otherwise a
     * dialog offers both options at 5 iye each.
     */
    private void getChoice(final com.norveria.android.olumokyanusu.a.Choice choice) {
        List<Boolean> list = choices.get(choice.getChoiceKod());

        FirebaseCrash.log("seçimler: "+list);

        if (choices != null && list != null) {
            if (list != null) {
                // The two flags are checked separately; with a pair written by the dialog below
                // (one true, one false), one branch loads. mCount is set after loadPage so the
                // next press continues from the branch page.
                if (list.get(0)) {
                    loadPage(choice.getNextPageCh1());
                    mCount = choice.getNextPageCh1();
                }
                if (list.get(1)) {
                    loadPage(choice.getNextPageCh2());
                    mCount = choice.getNextPageCh2();
                }
            }
        }  else {
            final CharSequence[] items = {fromHtml(choice.getChoice1()), fromHtml(choice.getChoice2())};
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            builder.setTitle(getString(R.string.Secim));

            // Steps mCount below the choice page (16 becomes 15). Dismissing the dialog or being
            // refused then leaves the next press landing on this choice again, and this lowered
            // index is what gets saved below.
            mCount--;

            if(checkInternet(this) || isFinishing())
            {
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Refuses when fewer than 5 iye remain: with 4, 4 - 5 is negative and only
                        // the warning toast appears; with 5 the choice is allowed and leaves 0.
                        if ((iye_count - 5) < 0) {
                            Toast.makeText(Episode12Activity.this, getString(R.string.SecimUyari), Toast.LENGTH_LONG).show();
                        } else {
                            switch (which) {
                                case 0:
                                    loadPage(choice.getNextPageCh1());
                                    mCount = choice.getNextPageCh1();
                                    iye_count = iye_count - 5;
                                    // Writes both flags, so the stored pair has the list shape
                                    // that getUserChoices reads back, index 0 for the first
                                    // option.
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

                            // The local count and label change at once; the iye listener also
                            // receives the written value.
                            mDatabaseReference.child("iye").setValue(iye_count);
                            iye.setText(Integer.toString(iye_count));
                        }
                    }
                });

                builder.show();
                // Saves the lowered index, so a restart before choosing returns to the page just
                // before this choice.
                sessionManager.createCurrentPage12Session(mCount);
            } else {
                // Offline, no dialog opens and nothing is charged; mCount stays lowered so a later
                // press retries.
                showInternetDialog();
            }
        }
    }

    private void getUserChoices() {
        // Each child of choices is a choice code holding a list of booleans. A new map is built on
        // every change and swapped in, so codes removed remotely also disappear here.
        choicesListener = mDatabaseReference.child("choices").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                Log.v("hello", "datachoice");
                FirebaseCrash.log("datachoice");
                choices = new HashMap<>();
                for (com.google.firebase.database.DataSnapshot child : snapshot.getChildren()) {
                    String key = child.getKey();
                    Log.v("hello", "key: " + key);
                    // A GenericTypeIndicator subclass is needed to read a generic List<Boolean>,
                    // because a plain class token cannot carry the element type.
                    com.google.firebase.database.GenericTypeIndicator<List<Boolean>> typeIndicator = new com.google.firebase.database.GenericTypeIndicator<List<Boolean>>() {
                    };
                    List<Boolean> values = child.getValue(typeIndicator);
                    Log.v("hello", "values: " + child.getValue(typeIndicator));

                    choices.put(key, values);
                }
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {

            }
        });
    }

    public static Spanned fromHtml(String source) {
        // From API 24 the one-argument Html.fromHtml is deprecated; FROM_HTML_MODE_LEGACY keeps
        // the legacy parsing there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        }
        else return Html.fromHtml(source);
    }

    private void startStoryList(Context mContext) {

        Intent intent = new Intent(mContext, StoryListActivity.class);
        intent.putExtra("isLock",2);
        intent.putExtra("iye",iye_count);
        // CLEAR_TOP with SINGLE_TOP reuses an existing StoryListActivity in the task, closes the
        // activities above it and hands it the extras; isLock 2 and the current iye count go
        // along.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private Boolean checkInternet(Context context) {
        return ConnectivityReceiver.isConnected();
    }

    /**
     * Shows a dialog that cannot be cancelled and keeps it in alertDialog, so onDestroy can
     * dismiss it.
     */
    private void showInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("İnternet Bağlantısı yok")
                .setMessage("İnternet bağlantınızı kontrol ettikten sonra tekrar deneyiniz.")
                .setPositiveButton("Yeniden dene", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // When the connection is back, the dialog closes and the blocked step
                        // runs again only on the user's next press, except an ending (28 or 29),
                        // which is loaded again. If still offline, it reopens, since it cannot be
                        // cancelled.
                        if(!checkInternet(Episode12Activity.this) && !isFinishing()) {
                            showInternetDialog();
                        } else if(mCount == 28 || mCount == 29) {
                            loadPage(mCount);
                        }
                    }
                })
                .setNegativeButton("Vazgeç", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Leaving the app: finishAffinity finishes this activity and those below
                        // it in the task that share its affinity.
                        Episode12Activity.this.finishAffinity();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection raises the dialog; a restored one does nothing here, and an open
        // dialog stays until its retry button is pressed.
        if(!isConnected && !isFinishing())
        {
            showInternetDialog();
        }
    }
}
