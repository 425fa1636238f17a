/*
 * Presents episode 0 of a story as twelve pages over one fixed image, with each page's two or
 * three lines of text revealed one at a time. onCreate builds the page map from a string array,
 * restores the saved page index from SessionManager and calls loadPage, which shows the page's
 * first line. The text button reveals the remaining lines and, after the last one, swaps itself
 * for the page button. Reaching the final page records the episode in the user's Firebase node,
 * and moving past it resets the saved index and returns to the story list. The two click handlers
 * and loadPage share mCount, mTxtCount and page.
 */
package com.norveria.android.olumokyanusu.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.norveria.android.olumokyanusu.R;
import com.norveria.android.olumokyanusu.a.DatabaseProvider;
import com.norveria.android.olumokyanusu.a.Page;
import com.norveria.android.olumokyanusu.b.SessionManager;

import java.util.HashMap;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

public class Episode0Activity extends BaseActivity {

    private Button btn_txt_next;
    private Button btn_back;
    private Button btn_next;
    private String[] episode0_txt;
    /**
     * Index of the page being shown, from 0 to 11; the page button advancing it to 12 ends the
     * episode.
     */
    private int mCount =0;
    private int pageNumber=0;
    /**
     * Number of lines visible on the current page, from 1 to 3; loadPage resets it to 1.
     */
    private int mTxtCount = 1;
    private TextView txt1;
    private TextView txt2;
    private TextView txt3;
    private Resources res;
    private ImageView story_img;
    private GlideDrawableImageViewTarget imageViewTarget;
    private HashMap<Integer, Integer> pageRoot;
    /**
     * The Page on screen; the text button reads its text count to know when the last line is
     * showing.
     */
    private Page page;
    private HashMap<Integer, Page> pages;
    private Animation animationFadeIn;
    private SessionManager sessionManager;
    private TextView bolum_son_text;
    private FirebaseAuth auth;
    private com.google.firebase.database.DatabaseReference mDatabaseReference;
    private FirebaseDatabase mFirebaseDatabase;
    private String mUserId;
    /**
     * Comes from the launching intent; when true, finishing the episode does not write episode 1
     * as false.
     */
    private boolean nextEpisode=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_episode0);

        txt1 = (TextView)findViewById(R.id.txt1);
        txt2 = (TextView)findViewById(R.id.txt2);
        txt3 = (TextView)findViewById(R.id.txt3);
        bolum_son_text = (TextView)findViewById(R.id.bolum_son_txt);
        btn_txt_next = (Button) findViewById(R.id.txt_next);
        btn_next = (Button) findViewById(R.id.next);
        btn_back = (Button) findViewById(R.id.back);
        story_img = (ImageView)findViewById(R.id.img);
        imageViewTarget = new GlideDrawableImageViewTarget(story_img);
        animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        mFirebaseDatabase = DatabaseProvider.getDatabase();
        auth = FirebaseAuth.getInstance();
        // getUid is called directly on the current user, so a user must be signed in before this
        // activity is created.
        mUserId = auth.getCurrentUser().getUid();
        mDatabaseReference = mFirebaseDatabase.getReference("Users").child(mUserId);
        sessionManager = new SessionManager(this);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/bell.ttf");

        txt1.setTypeface(typeface);
        txt2.setTypeface(typeface);
        txt3.setTypeface(typeface);
        // Loads the single story image b0 without disk caching or a transition animation.
        com.bumptech.glide.Glide.with(this)
                .load(R.drawable.b0)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .dontAnimate()
                .into(imageViewTarget);

        res = getResources();
        // The array must hold at least 34 entries, because indices 0 to 33 are read below.
        episode0_txt = res.getStringArray(R.array.Episode_0);

        page = new Page();
        pages = new HashMap<>();
        pageRoot = new HashMap<>();

        // Pages 0 to 9 take three consecutive strings each, so page n uses indices 3n to 3n+2; for
        // example, page 4 uses 12, 13 and 14.
        pages.put(0,new Page(
                new String[]{episode0_txt[0],
                        episode0_txt[1],
                        episode0_txt[2]}
        ));
        pages.put(1,new Page(
                new String[]{episode0_txt[3],
                        episode0_txt[4],
                        episode0_txt[5]}
        ));
        pages.put(2,new Page(
                new String[]{episode0_txt[6],
                        episode0_txt[7],
                        episode0_txt[8]}
        ));
        pages.put(3,new Page(
                new String[]{episode0_txt[9],
                        episode0_txt[10],
                        episode0_txt[11]}
        ));
        pages.put(4,new Page(
                new String[]{episode0_txt[12],
                        episode0_txt[13],
                        episode0_txt[14]}
        ));
        pages.put(5,new Page(
                new String[]{episode0_txt[15],
                        episode0_txt[16],
                        episode0_txt[17]}
        ));
        pages.put(6,new Page(
                new String[]{episode0_txt[18],
                        episode0_txt[19],
                        episode0_txt[20]}
        ));
        pages.put(7,new Page(
                new String[]{episode0_txt[21],
                        episode0_txt[22],
                        episode0_txt[23]}
        ));
        pages.put(8,new Page(
                new String[]{episode0_txt[24],
                        episode0_txt[25],
                        episode0_txt[26]}
        ));
        pages.put(9,new Page(
                new String[]{episode0_txt[27],
                        episode0_txt[28],
                        episode0_txt[29]}
        ));
        // The last two pages have only two lines; page 11 uses indices 32 and 33.
        pages.put(10,new Page(
                new String[]{episode0_txt[30],
                        episode0_txt[31]}
        ));
        pages.put(11,new Page(
                new String[]{episode0_txt[32],
                        episode0_txt[33]}
        ));


        // Resumes at the page saved by the last loadPage call, which must be one of the keys 0 to
        // 11 of pages.
        mCount = sessionManager.getCurrentPage0Session();
        nextEpisode = getIntent().getBooleanExtra(StoryListActivity.KEY_NEXT_EPISODE, false);

        loadPage(mCount);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mCount++;

                // This branch is taken only after page 11. The saved index is reset to 0 so the
                // next visit starts from the beginning, and then the story list is opened.
                if(mCount == 12){
                    sessionManager.createCurrentPage0Session(0);
                    startStoryList(Episode0Activity.this);
                }else {
                    loadPage(mCount);
                }

            }
        });
        btn_txt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pageNumber++;

                mTxtCount++;

                // Once the count equals the page's text count, the last line is on screen, so the
                // text button is replaced by the page button. For example, on a three-line page
                // the clicks raise the count to 2 and then 3, and the swap happens at 3. On page
                // 11 the end-of-episode text also fades in.
                if(mTxtCount==page.getTexts().length) {
                    if(mCount==11){
                        bolum_son_text.setVisibility(VISIBLE);
                        bolum_son_text.startAnimation(animationFadeIn);
                    }
                    btn_txt_next.setVisibility(GONE);
                    btn_next.setVisibility(VISIBLE);
                }

                // The first click shows txt2 and any later click shows txt3. On a two-line page
                // the button is hidden after the first click, so txt3 stays hidden.
                if(mTxtCount==2){
                    txt2.setVisibility(VISIBLE);
                    txt2.startAnimation(animationFadeIn);
                }else{
                    txt3.setVisibility(VISIBLE);
                    txt3.startAnimation(animationFadeIn);
                }
            }
        });

    }

    /**
     * Saves the index before anything else, so leaving mid-page resumes there. The text for lines
     * two and three is set in advance while those views stay hidden, which means the text button
     * only has to toggle visibility.
     */
    private void loadPage(int currentPage){
        sessionManager.createCurrentPage0Session(currentPage);
        mTxtCount = 1;
        txt1.clearAnimation();
        txt2.clearAnimation();
        txt3.clearAnimation();
        page = pages.get(currentPage);
        txt2.setVisibility(GONE);
        txt3.setVisibility(GONE);

        //Bolum Bitti
        if(currentPage == 11){
            // This runs every time page 11 is loaded, including on resume. Episode 0 is set true,
            // and episode 1 is set false unless the activity was opened with the next-episode
            // extra.
            mDatabaseReference.child("episodes").child("0").setValue(true);
            if(!nextEpisode){mDatabaseReference.child("episodes").child("1").setValue(false);}
        }
        txt1.setVisibility(VISIBLE);
        txt1.setText(fromHtml(page.getTexts()[0]));
        txt1.startAnimation(animationFadeIn);
        // While more lines remain, the page button stays hidden until the text button has revealed
        // them.
        if(page.getTexts().length>=2){
            btn_next.setVisibility(GONE);
            btn_txt_next.setVisibility(VISIBLE);
            txt2.setText(fromHtml(page.getTexts()[1]));
        }else {
            txt2.setVisibility(GONE);
        }
        if(page.getTexts().length>=3){
            txt3.setText(fromHtml(page.getTexts()[2]));
        }else {
            txt3.setVisibility(GONE);
        }
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    private void startStoryList(Context context) {

        Intent intent = new Intent(context, StoryListActivity.class);
        intent.putExtra("isLock", 0);
        // CLEAR_TOP with SINGLE_TOP reuses an existing StoryListActivity in the task instead of
        // stacking a new one. finish then removes this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

        finish();
    }
}
