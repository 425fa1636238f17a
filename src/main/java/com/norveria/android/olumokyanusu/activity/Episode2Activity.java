/*
 * Plays the second episode of an interactive story as a series of pages, each pairing a drawable
 * with up to three HTML lines, held in a map keyed by page index. onCreate builds that map,
 * restores the saved page index from the session, and wires the buttons: one reveals the current
 * page's lines one at a time, the other advances mCount and jumps over pages of untaken branches.
 * A page carrying a Choice is shown once as text, then on its next load either follows the branch
 * already stored in the choices map or asks the reader through a dialog costing five iye. The iye
 * count and choices come from realtime database listeners registered in onCreate and removed in
 * onDestroy, and loading page 41 writes episode and unlock flags, which needs a connection.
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
import android.widget.RelativeLayout;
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

public class Episode2Activity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener{
    public static final String KEY_LIFE="life";
    /**
     * Extra key under which startStoryList passes the current iye count to the story list.
     */
    public static final String KEY_IYE="iye";
    /**
     * Story lines and choice labels from the Episode_2 and Episode2_Choice arrays; the page table
     * indexes them up to 121 and 7, so the arrays must hold at least 122 and 8 entries or onCreate
     * throws.
     */
    private String episode2_txt[];
    private String episode2_choice[];
    private AnimationDrawable frameAnimation;
    /**
     * Page index 0 to 43 mapped to its Page; mCount is always used as a key here, so any other
     * value makes loadPage fail on a null page.
     */
    private HashMap<Integer,Page> pages;
    private HashMap<Integer,Integer> pageRoot;
    private ImageView story_img,plus_btn,img_settings,img_sound;
    private Animation animationFadeIn;
    /**
     * True while the next choice page reached should first be shown as text; loadPage sets it
     * false after showing a choice page's text, so the following load of that page asks the choice
     * instead.
     */
    private boolean firstRead=true;
    private TextView iye;
    private Button btn_back,btn_next;
    private RelativeLayout layout;
    private Page page;
    /**
     * mCount is the current page key and is persisted via the session; countNotifInfo and
     * countNotifCharacter are the stored notification counts read once in onCreate.
     */
    private int iye_count,life_count,mCount=0,pageNumber = 0,countNotifInfo,countNotifCharacter;
    private Resources res;
    private com.norveria.android.olumokyanusu.b.SessionManager sessionManager;
    private FirebaseDatabase mFirebaseDatabase;
    /**
     * isFirst and nextEpisode come from the launching intent and decide which unlock flags page 41
     * writes.
     */
    private boolean isFirst=false,nextEpisode=false,choice;
    GlideDrawableImageViewTarget imageViewTarget;
    private com.google.firebase.database.DatabaseReference mDatabaseReference;
    private ValueEventListener iyeListener, choicesListener;
    public static final String KEY_ISLOCK="isLock";
    private FirebaseAuth auth;
    private String mUserId,lang;
    private Button btn_txt_next;
    private TextView txt1,txt2,txt3,bolum_son_text;
    /**
     * Choice code to its two flags (index 0 for the first option, 1 for the second); the choices
     * listener replaces the whole map on every change.
     */
    private HashMap<String,List<Boolean>> choices;
    private User mUser;
    /**
     * Number of the current page's lines already visible; loadPage resets it to 1 because txt1 is
     * always shown first.
     */
    private int mTxtCount=1;
    private AlertDialog alertDialog;
    private HashMap<String,Integer>userNotifCount;
    private AlertDialog.Builder builder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_episode2);
        //region values and References
        mFirebaseDatabase=com.norveria.android.olumokyanusu.a.DatabaseProvider.getDatabase();
        auth=FirebaseAuth.getInstance();
        // Requires a signed-in user; getCurrentUser() returning null would throw here and the
        // activity would never start.
        mUserId=auth.getCurrentUser().getUid();
        FirebaseCrash.log("Kullanıcı Id'si allındı: "+mUserId);
        mDatabaseReference=mFirebaseDatabase.getReference("Users").child(mUserId);
        sessionManager=new com.norveria.android.olumokyanusu.b.SessionManager(this);
        userNotifCount=sessionManager.getUserCounts();
        // Both counts are unboxed into ints, so the session map must contain the keys countInfo
        // and countCharacter.
        countNotifInfo=userNotifCount.get("countInfo");
        countNotifCharacter=userNotifCount.get("countCharacter");
        res=getResources();
        episode2_txt=res.getStringArray(R.array.Episode_2);
        episode2_choice=res.getStringArray(R.array.Episode2_Choice);
        story_img=(ImageView)findViewById(R.id.img);
        plus_btn=(ImageView)findViewById(R.id.plus_btn);
        img_settings=(ImageView)findViewById(R.id.settings);
        img_sound=(ImageView)findViewById(R.id.sound);
        iye=(TextView) findViewById(R.id.iye);
        btn_txt_next=(Button)findViewById(R.id.txt_next);
        btn_next=(Button)findViewById(R.id.next);
        btn_back=(Button)findViewById(R.id.back);
        layout=(RelativeLayout)findViewById(R.id.layout);
        txt1=(TextView)findViewById(R.id.txt1);
        txt2=(TextView)findViewById(R.id.txt2);
        txt3=(TextView)findViewById(R.id.txt3);
        bolum_son_text=(TextView)findViewById(R.id.bolum_son_txt);
        imageViewTarget=new GlideDrawableImageViewTarget(story_img);
        animationFadeIn=AnimationUtils.loadAnimation(this,R.anim.fade_in);
        lang=com.norveria.android.olumokyanusu.b.LocaleHelper.getLanguage(this);
        final Typeface typeface=Typeface.createFromAsset(getAssets(), "fonts/bell.ttf");
        txt1.setTypeface(typeface);
        txt2.setTypeface(typeface);
        txt3.setTypeface(typeface);
        choices=new HashMap<>();
        page=new Page();
        pages=new HashMap<>();
        pageRoot=new HashMap<>();
        //endregion
        //region IyeTaken
        iyeListener = mDatabaseReference.child("iye").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                    iye_count=dataSnapshot.getValue(Integer.class);
                    Log.v("hello","iye sayısı göster");
                    FirebaseCrash.log("Kullanıcı iye sayısı: "+iye_count);
                    iye.setText(Integer.toString(iye_count));
                    if(mUser!=null)
                    mUser.setIye(iye_count);
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

            }
        });
        //endregion

        //Sayfalar
        //region Pages
        pages.put(0, new Page(R.drawable.b2_p1));
        // Choice 1_2_1 leads to page 2 or page 3; the next button later maps both branches onto
        // page 4.
        pages.put(1, new Page(R.drawable.b2_p2, new String[]{episode2_txt[0], episode2_txt[1], episode2_txt[2]}, new Choice(episode2_choice[0], episode2_choice[1], "1_2_1", 2, 3, 0, 0)));
        pages.put(2, new Page(R.drawable.b2_p2,new String[]{episode2_txt[3],episode2_txt[4]}));
        pages.put(3, new Page(R.drawable.b2_p2, new String[]{episode2_txt[5], episode2_txt[6]}));
        pages.put(4, new Page(R.drawable.b2_p2, new String[]{episode2_txt[7], episode2_txt[8], episode2_txt[9]}));
        pages.put(5, new Page(R.drawable.b1_p8, new String[]{episode2_txt[10], episode2_txt[11], episode2_txt[12]}));
        pages.put(6, new Page(R.drawable.b2_p3, new String[]{episode2_txt[13], episode2_txt[14], episode2_txt[15]}));
        pages.put(7, new Page(R.drawable.b2_p3, new String[]{episode2_txt[16], episode2_txt[17], episode2_txt[18]}));
        pages.put(8, new Page(R.drawable.b2_p3, new String[]{episode2_txt[19], episode2_txt[20], episode2_txt[21]}));
        pages.put(9, new Page(R.drawable.b_pa,new String[]{episode2_txt[22],episode2_txt[23],episode2_txt[24]}));
        pages.put(10, new Page(R.drawable.b_pa, new String[]{episode2_txt[25], episode2_txt[26],episode2_txt[27]}));
        pages.put(11, new Page(R.drawable.b_pa, new String[]{episode2_txt[28],episode2_txt[29],episode2_txt[30]}));
        pages.put(12, new Page(R.drawable.b2_p4, new String[]{episode2_txt[31], episode2_txt[32], episode2_txt[33]}));
        pages.put(13, new Page(R.drawable.b2_p4,new String[]{episode2_txt[34],episode2_txt[35],episode2_txt[36]}));
        pages.put(14, new Page(R.drawable.b2_p4, new String[]{episode2_txt[37], episode2_txt[38],episode2_txt[39]}));
        pages.put(15, new Page(R.drawable.b2_p4, new String[]{episode2_txt[40], episode2_txt[41], episode2_txt[42]}));
        pages.put(16, new Page(R.drawable.b2_p4, new String[]{episode2_txt[43], episode2_txt[44], episode2_txt[45]}));
        pages.put(17, new Page(R.drawable.b_pa,new String[]{episode2_txt[46],episode2_txt[47],episode2_txt[48]}));
        pages.put(18, new Page(R.drawable.b_pa, new String[]{episode2_txt[49], episode2_txt[50], episode2_txt[51]}));
        pages.put(19, new Page(R.drawable.b2_p5, new String[]{episode2_txt[52], episode2_txt[53], episode2_txt[54]}));
        pages.put(20, new Page(R.drawable.b2_p5, new String[]{episode2_txt[55], episode2_txt[56], episode2_txt[57]}));
        pages.put(21, new Page(R.drawable.b_pa, new String[]{episode2_txt[58], episode2_txt[59], episode2_txt[60]}));
        // Choice 1_2_2 leads to page 23 (which then jumps to 26) or page 24 (read as 24, 25, then
        // 26).
        pages.put(22,new Page(R.drawable.b2_p6, new String[]{episode2_txt[61], episode2_txt[62], episode2_txt[63]}, new Choice(episode2_choice[2], episode2_choice[3], "1_2_2", 23, 24, 0, 0)));
        pages.put(23, new Page(R.drawable.b2_p6, new String[]{episode2_txt[64], episode2_txt[65], episode2_txt[66]}));
        pages.put(24, new Page(R.drawable.b2_p6, new String[]{episode2_txt[67], episode2_txt[68], episode2_txt[69]}));
        pages.put(25, new Page(R.drawable.b2_p7, new String[]{episode2_txt[70], episode2_txt[71], episode2_txt[72]}));
        pages.put(26, new Page(R.drawable.b2_p7, new String[]{episode2_txt[73], episode2_txt[74], episode2_txt[75]}));
        pages.put(27, new Page(R.drawable.b2_p7, new String[]{episode2_txt[76], episode2_txt[77], episode2_txt[78]}));
        // Choice 1_2_3 leads to page 29 (29, 30, then jump to 33) or page 31 (31, 32, 33).
        pages.put(28, new Page(R.drawable.b2_p7,new String[]{episode2_txt[79],episode2_txt[80]},new Choice(episode2_choice[4],episode2_choice[5],"1_2_3",29,31,0,0)));
        pages.put(29, new Page(R.drawable.b2_p7, new String[]{episode2_txt[81], episode2_txt[82]}));
        pages.put(30, new Page(R.drawable.b2_p7, new String[]{episode2_txt[83], episode2_txt[84]}));
        pages.put(31, new Page(R.drawable.b2_p7, new String[]{episode2_txt[85], episode2_txt[86], episode2_txt[87]}));
        pages.put(32, new Page(R.drawable.b2_p7, new String[]{episode2_txt[88], episode2_txt[89], episode2_txt[90]}));
        // Choice 1_2_4 leads to page 34 (34, 35, 36, then jump to 38) or page 37 (37, 38).
        pages.put(33, new Page(R.drawable.b2_p7,new String[]{episode2_txt[91],episode2_txt[92],episode2_txt[93]},new Choice(episode2_choice[6],episode2_choice[7],"1_2_4",34,37,0,0)));
        pages.put(34, new Page(R.drawable.b2_p7,new String[]{episode2_txt[94],episode2_txt[95],episode2_txt[96]}));
        pages.put(35, new Page(R.drawable.b2_p7,new String[]{episode2_txt[97],episode2_txt[98]}));
        pages.put(36, new Page(R.drawable.b2_p7, new String[]{episode2_txt[99], episode2_txt[100], episode2_txt[101]}));
        pages.put(37, new Page(R.drawable.b2_p7, new String[]{episode2_txt[102], episode2_txt[103]}));
        pages.put(38, new Page(R.drawable.b2_p8,new String[]{episode2_txt[104],episode2_txt[105],episode2_txt[106]}));
        pages.put(39, new Page(R.drawable.b2_p8,new String[]{episode2_txt[107],episode2_txt[108],episode2_txt[109]}));
        pages.put(40, new Page(R.drawable.b2_p8, new String[]{episode2_txt[110], episode2_txt[111], episode2_txt[112]}));
        pages.put(41, new Page(R.drawable.b2_p8, new String[]{episode2_txt[113], episode2_txt[114], episode2_txt[115]}));
        pages.put(42, new Page(R.drawable.b2_p8, new String[]{episode2_txt[116], episode2_txt[117], episode2_txt[118]}));
        // Last page; pressing next on it yields 44, which ends the episode instead of loading a
        // page.
        pages.put(43, new Page(R.drawable.b2_p8,new String[]{episode2_txt[119],episode2_txt[120],episode2_txt[121]}));


        //endregion
        mCount = sessionManager.getCurrentPage2Session();
        // A stored page past the last one restarts the episode at page 0 rather than reading a
        // missing key.
        if(mCount>43)
        {
            mCount=0;
        }
        if(sessionManager.getMusicSession())
        {
            img_sound.setImageResource(R.drawable.sound);
        }
        else
        {
            img_sound.setImageResource(R.drawable.nonsound);
        }
        // Until the listener's first callback, choices is the empty map created above, so
        // getChoice sees every code as unanswered and asks through the dialog.
        getUserChoices();
        Intent intent = getIntent();
        if (intent != null) {
            Log.v("hello:", "intent null değil: ");
            FirebaseCrash.log("intent null değil"+iye_count);
            // Missing extras fall back to 20 iye and 20 life; mUser stays null when no user extra
            // is given, which the iye listener tolerates.
            iye_count = intent.getIntExtra("iye", 20);
            life_count = intent.getIntExtra("life", 20);
            isFirst = intent.getBooleanExtra("isFirst", false);
            nextEpisode = intent.getBooleanExtra("nextEpisode", false);
            iye.setText(Integer.toString(iye_count));
            mUser=(User)intent.getSerializableExtra("user");
        }
        loadPage(mCount);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press moves one page forward; the checks below then redirect the end of a
                // branch to the page where both branches rejoin.
                mCount+=1;
                pageNumber +=1;
                // skip the pages of the branch that was not chosen
                if(mCount==3)
                {
                    // Page 3 is the second branch of 1_2_1, so leaving page 2 skips it and lands
                    // on 4.
                    mCount=4;
                }
                else if(mCount==24)
                {
                    // Leaving 23 gives 24, which belongs to the other branch, so it jumps to 26,
                    // where both branches meet.
                    mCount=26;
                }
                else if(mCount==31)
                {
                    // After reading 29 and 30 the count reaches 31, the other branch's start, so
                    // it moves to 33.
                    mCount=33;
                }
                else if(mCount==37)
                {
                    // After 34, 35 and 36 the count reaches 37, the other branch's only page, so
                    // it moves to 38.
                    mCount=38;
                }
                else if( mCount==44)
                {
                    // Past page 43 the saved page is reset to 0 so the episode restarts next time;
                    // the return keeps loadPage(44) from reading a page that does not exist.
                    sessionManager.createCurrentPage2Session(0);
                    startStoryList(Episode2Activity.this);
                    return;
                }
                loadPage(mCount);
            }
        });
        btn_txt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example with three lines: the first press makes the count 2 and shows txt2; the
                // second makes it 3, equal to the length, so the buttons swap and txt3 appears.
                // With two lines the first press already swaps the buttons and shows txt2.
                mTxtCount+=1;
                if(mTxtCount==page.getTexts().length)
                {
                    if(mCount==43)
                    {
                        // On the final page the episode-end text fades in together with the last
                        // line.
                        bolum_son_text.setVisibility(View.VISIBLE);
                        bolum_son_text.startAnimation(animationFadeIn);
                    }
                    btn_txt_next.setVisibility(View.GONE);
                    btn_next.setVisibility(View.VISIBLE);
                }
                if(mTxtCount==2)
                {
                    txt2.setVisibility(View.VISIBLE);
                    txt2.startAnimation(animationFadeIn);
                }
                else
                {
                    txt3.setVisibility(View.VISIBLE);
                    txt3.startAnimation(animationFadeIn);
                }
            }
        });

        img_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log("ayarlar tıklandı "+iye_count);
                Intent intent=new Intent(Episode2Activity.this,SettingActivity.class);
                // mUser may be null here when the launching intent carried no user.
                intent.putExtra("user",mUser);
                startActivity(intent);
            }
        });
        img_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the background music service and keeps the stored flag and the icon in
                // step with it.
                if(!sessionManager.getMusicSession())
                {
                    startService(new Intent(Episode2Activity.this, BackgroundSoundService.class));
                    sessionManager.createMusicSession(true);
                    img_sound.setImageResource(R.drawable.sound);
                }
                else
                {
                    stopService(new Intent(Episode2Activity.this, BackgroundSoundService.class));
                    sessionManager.createMusicSession(false);
                    img_sound.setImageResource(R.drawable.nonsound);
                }
            }
        });
        plus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log("reklam izleme tıklandı "+iye_count);
                Intent intent=new Intent(Episode2Activity.this,PurchaseActivity.class);
                // The user object is passed under the extra key iye.
                intent.putExtra("iye",mUser);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // lang was captured in onCreate; if the locale changed meanwhile (for example in
        // settings), the activity restarts with the same intent so the string arrays are reloaded.
        if(!com.norveria.android.olumokyanusu.b.LocaleHelper.getLanguage(this).equals(lang))
        {
            startActivity(getIntent());
            finish();
        }
        // Registers this activity for connectivity changes each time it returns to the foreground.
        MyApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onDestroy() {
        try {
            // Dismissing a still-showing dialog before the window goes away prevents a
            // leaked-window error; any exception from it is only printed.
            if(alertDialog!= null && alertDialog.isShowing())
            {
                alertDialog.dismiss();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        System.gc();
        // Both listeners were registered in onCreate; removing them stops callbacks from touching
        // views of a destroyed activity.
        mDatabaseReference.child("iye").removeEventListener(iyeListener);
        mDatabaseReference.child("choices").removeEventListener(choicesListener);
        super.onDestroy();
        story_img.setImageResource(android.R.color.transparent);
    }

    /**
     * The parameter shadows the pageNumber field. A choice page either forwards to getChoice,
     * which loads the branch page through a nested call, or is drawn like any other page; the
     * index passed in is saved as the current page at the end.
     */
    private void loadPage(int pageNumber) {
        mTxtCount=1;
        txt1.clearAnimation();
        txt2.clearAnimation();
        txt3.clearAnimation();
        page = pages.get(pageNumber);
        // a choice page is first shown as text; the choice itself is asked on the next visit
        if(page.getChoice()!=null && !firstRead) {
            // getChoice either loads the stored branch immediately or opens the selection dialog.
            getChoice(page.getChoice());
        }
        else {
            txt2.setVisibility(View.GONE);
            txt3.setVisibility(View.GONE);
            if(page.getChoice()!=null)
            {
                firstRead=false;
                // Example: on page 1 mCount drops to 0, so the next press brings it back to 1 and
                // this page is loaded again, now with firstRead false, which asks the choice.
                mCount--;
            }
            else {
                // Any ordinary page rearms text-first display for the next choice page reached.
                firstRead=true;
            }
            if(pageNumber==41)
            {
                // Offline, the page is left undrawn and unsaved; the retry button of the dialog
                // reloads page 41 once a connection is back.
                if(!checkInternet(this) && !this.isFinishing()) {
                    showInternetDialog();
                    return;
                }else {
                    // Marks episode 2 read and, unless the intent said the next episode is already
                    // open, stores episode 3 as false.
                    mDatabaseReference.child("episodes").child("2").setValue(true);
                    FirebaseCrash.log("2. bölüm okundu");
                    if(!nextEpisode) {
                        mDatabaseReference.child("episodes").child("3").setValue(false);
                    }
                    if(!isFirst) {
                        // Unless isFirst is set, writes info 3 and 4 and character 4 as false and
                        // raises the stored notification counts by 2 and 1 over the values read in
                        // onCreate.
                        mDatabaseReference.child("infos").child("3").setValue(false);
                        mDatabaseReference.child("infos").child("4").setValue(false);
                        mDatabaseReference.child("characters").child("4").setValue(false);
                        Log.v("hello:", "isfirst: " + countNotifInfo + 2);
                        sessionManager.createInfoSession(countNotifInfo + 2);
                        sessionManager.createCharacterSession(countNotifCharacter + 1);
                    }
                }
            }
            // mCount is the field, so after the decrement for a choice page's first read, page 1
            // also takes the animated branch; other pages load without the crossfade. Disk caching
            // is off for these local drawables.
            if (mCount != 0) {
                com.bumptech.glide.Glide.with(this).load(page.getResId()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).dontAnimate().into(imageViewTarget);
            } else {
                com.bumptech.glide.Glide.with(this).load(page.getResId()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).into(imageViewTarget);
            }
            // With two or more lines the text button replaces the next button and txt2 and txt3
            // get their text while staying hidden until pressed. With a single line the buttons
            // keep the state the previous page left them in.
            if(page.getTexts()!=null) {
                txt1.setVisibility(View.VISIBLE);
                txt1.setText(fromHtml(page.getTexts()[0]));
                txt1.startAnimation(animationFadeIn);

                if(page.getTexts().length>=2)
                {
                    btn_next.setVisibility(View.GONE);
                    btn_txt_next.setVisibility(View.VISIBLE);
                    txt2.setText(fromHtml(page.getTexts()[1]));
                }
                else
                {
                    txt2.setVisibility(View.GONE);
                }
                if(page.getTexts().length>=3)
                {
                    txt3.setText(fromHtml(page.getTexts()[2]));
                }
                else
                {
                    txt3.setVisibility(View.GONE);
                }
            }
            else {
                txt1.setVisibility(View.GONE);
                txt2.setVisibility(View.GONE);
                txt3.setVisibility(View.GONE);
            }
        }
        // Runs after any nested load from getChoice, so for a choice page the stored index ends up
        // as the choice page itself; the branch page is stored on its next own load.
        sessionManager.createCurrentPage2Session(pageNumber);
    }

    private void getChoice(final Choice choice) {
        // Looks up the flags for this choice's code; a null list means the reader has not chosen
        // yet.
        List<Boolean> choiceList=choices.get(choice.getChoiceKod());
        FirebaseCrash.log("seçimler "+choiceList);
        if (choices!=null && choiceList!=null) {
            if (choiceList != null) {
                // Each stored flag is unboxed, so the list needs both entries. If both were true,
                // both branches would load and the second one would win.
                if (choiceList.get(0)) {
                    loadPage(choice.getNextPageCh1());
                    mCount=choice.getNextPageCh1();
                }
                if (choiceList.get(1)) {
                    loadPage(choice.getNextPageCh2());
                    mCount=choice.getNextPageCh2();
                }
            }
        }
        else
        {
            final CharSequence[] items={fromHtml(choice.getChoice1()),fromHtml(choice.getChoice2())};
            AlertDialog.Builder builder=new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle);
            builder.setTitle(getString(R.string.Secim));
            // Lowering mCount means a dismissed dialog or a refused choice leaves the reader one
            // page back, so the next press reloads the choice page and asks again. Example: on
            // page 22 mCount becomes 21, and next makes it 22 again.
            mCount-=1;
            // Offline, the built dialog is dropped and the internet dialog is shown instead.
            if(!checkInternet(this) && !this.isFinishing()) {
                showInternetDialog();
            }
            else {
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A choice costs five iye: with 4 the check gives -1 and only the warning
                        // toast appears, while with 5 the choice goes through and leaves 0.
                        if(iye_count-5<0)
                        {
                            Toast.makeText(Episode2Activity.this, getString(R.string.SecimUyari), Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            switch (which) {
                                case 0:
                                    loadPage(choice.getNextPageCh1());
                                    mCount = choice.getNextPageCh1();
                                    iye_count-=5;
                                    // Both flags are written so the stored list always has indexes
                                    // 0 and 1; the choices listener then records the answer and
                                    // later loads follow it without asking.
                                    mDatabaseReference.child("choices").child(choice.getChoiceKod()).child("0").setValue(true);
                                    mDatabaseReference.child("choices").child(choice.getChoiceKod()).child("1").setValue(false);
                                    break;

                                case 1:
                                    loadPage(choice.getNextPageCh2());
                                    mCount = choice.getNextPageCh2();
                                    iye_count-=5;
                                    mDatabaseReference.child("choices").child(choice.getChoiceKod()).child("0").setValue(false);
                                    mDatabaseReference.child("choices").child(choice.getChoiceKod()).child("1").setValue(true);
                                    break;
                            }
                            // Persisting the new count makes the iye listener fire as well, so the
                            // label stays in step with the database.
                            mDatabaseReference.child("iye").setValue(iye_count);
                            iye.setText(Integer.toString(iye_count));
                        }
                    }
                });
                builder.show();
                sessionManager.createCurrentPage2Session(mCount);
            }
        }
    }
    private void getUserChoices()
    {
        // Rebuilds the whole map from the choices node on every change. Children keyed 0 and 1 are
        // read by Firebase as a list, and GenericTypeIndicator is needed because the generic list
        // type cannot be passed as a plain class.
        choicesListener = mDatabaseReference.child("choices").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                    FirebaseCrash.log("datachoice ");
                    choices=new HashMap<>();
                    for(com.google.firebase.database.DataSnapshot child:dataSnapshot.getChildren())
                    {
                        String key=child.getKey();
                        Log.v("hello",  "key: "+key);
                        com.google.firebase.database.GenericTypeIndicator<List<Boolean>> typeIndicator = new com.google.firebase.database.GenericTypeIndicator<List<Boolean>>() {
                        };
                        List<Boolean>values=child.getValue(typeIndicator);
                        Log.v("hello",  "values: "+child.getValue(typeIndicator));
                        choices.put(key,values);
                    }
                    FirebaseCrash.log("Kullanıcı seçimleri: "+choices.values());
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

            }
        });
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // From API 24 the mode flag is required; older versions only have the single-argument
        // form, which is why the deprecation warning is suppressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }
    private void startStoryList(Context packageContext)
    {
        Intent intent=new Intent(packageContext,StoryListActivity.class);
        intent.putExtra(KEY_ISLOCK,2);
        intent.putExtra(KEY_IYE,iye_count);
        // CLEAR_TOP with SINGLE_TOP reuses an existing story list instance in the back stack and
        // removes the activities above it, and finish() removes this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
    private Boolean checkInternet(Context context) {
        return ConnectivityReceiver.isConnected();
    }
    private void showInternetDialog()
    {
        // Not cancelable, so the reader must either retry or leave; the field keeps only the most
        // recent dialog, which is the one onDestroy dismisses.
        AlertDialog.Builder dialog=new AlertDialog.Builder(this); dialog.setCancelable(false);
        dialog.setTitle(getString(R.string.InternetYok)).setMessage(getString(R.string.InternetYokUyari))
                .setPositiveButton(getString(R.string.TekrarDene), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry re-checks the connection and reopens the dialog while it is still
                        // missing. Once online it reloads page 41 if the reader is on it, so a load
                        // stopped there offline still marks the episode read.
                        if(!checkInternet(Episode2Activity.this) && !Episode2Activity.this.isFinishing())
                        {
                            showInternetDialog();
                        }
                        else if(mCount==41)
                        {
                            loadPage(mCount);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.Vazgec), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes this activity and all activities below it that share its
                        // affinity.
                        finishAffinity();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog=dialog.create();
        alertDialog.show();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection opens the dialog; regaining it is left to the retry button.
        if(!isConnected && !this.isFinishing())
        {
            showInternetDialog();
        }
    }
}
