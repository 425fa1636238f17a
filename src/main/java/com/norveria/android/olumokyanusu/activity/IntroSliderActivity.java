/*
 * Runs a seven-page first-launch slideshow and then hands off to StartActivity. SessionManager's
 * first-run flag decides whether the slides are shown at all. launchHomeScreen clears that flag,
 * starts StartActivity and finishes; it is reached from the flag check, the skip button, or the
 * next button on the last page. The page adapter inflates one layout per page and, for English,
 * sets a matching background image. The page-change listener keeps the dot indicator and the
 * button labels in step with the selected page.
 */
package com.norveria.android.olumokyanusu.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norveria.android.olumokyanusu.R;

public class IntroSliderActivity extends BaseActivity {

    private ViewPager viewPager;
    private SlidePagerAdapter viewPagerAdapter;

    private Button skip;
    private Button next;

    private LinearLayout dotsLayout;
    private TextView[] dots;
    private int[] layouts;

    private com.norveria.android.olumokyanusu.b.SessionManager sessionManager;

    private int[] layoutResources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before the first setContentView, because the framework
        // rejects it once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// Bar yok
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); //Uygulama tam ekran
        setContentView(R.layout.activity_intro_slider);

        sessionManager = new com.norveria.android.olumokyanusu.b.SessionManager(this);

        // When isFirst() is false the home screen is started and finish() is called. onCreate still
        // runs to the end, because nothing returns here.
        if (!sessionManager.isFirst()) {
            launchHomeScreen();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            // On API 21 and later these flags extend the layout under the status bar, which
            // changeStatusBarColor then makes transparent.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }

        // Inflates the layout a second time. The findViewById lookups below resolve against this
        // second inflation.
        setContentView(R.layout.activity_intro_slider);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        skip = (Button) findViewById(R.id.btn_skip);
        next = (Button) findViewById(R.id.btn_next);

        // layouts of the welcome slides
        layouts = new int[]{
                R.layout.slide_page_1,
                R.layout.slide_page_2,
                R.layout.slide_page_3,
                R.layout.slide_page_4,
                R.layout.slide_page_5,
                R.layout.slide_page_6,
                R.layout.slide_page_7};

        // Images as background of intro_slider activity
        layoutResources = new int[]{
                R.drawable.intro_1_en,
                R.drawable.intro_2_en,
                R.drawable.intro_3_en,
                R.drawable.intro_4_en,
                R.drawable.intro_5_en,
                R.drawable.intro_6_en,
                R.drawable.intro_7_en
        };

        // adding bottom dots
        addBottomDots(0);

        // making notification bar transparent
        changeStatusBarColor();

        // The adapter reads layouts and layoutResources by the same page index, so layoutResources
        // needs at least as many entries as there are pages.
        viewPagerAdapter = new SlidePagerAdapter();
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.addOnPageChangeListener(viewListener);

        skip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                launchHomeScreen();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checking for last page
                // if last page home screen will be launched
                int current = getItem(1);
                // getItem(1) is the index after the current page. On index 5 it returns 6, which
                // is below 7, so the pager moves on. On index 6 it returns 7, so the home screen
                // is launched.
                if (current < layouts.length) {
                    // move to next screen
                    viewPager.setCurrentItem(current);
                } else {
                    launchHomeScreen();
                }
            }
        });
    }

    //  viewpager change listener
    ViewPager.OnPageChangeListener viewListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // On the last index, 6 of 0–6, the next button reads Anladım and skip is hidden. Any
            // other page restores Sonraki and shows skip.
            addBottomDots(position);

            // changing the next button text 'SONRAKİ' / 'ANLADIM
            if (position == layouts.length - 1) {
                // last page. make button text to ANLADIM
                next.setText(R.string.Anladım);
                skip.setVisibility(View.GONE);
            } else {
                // still pages are left
                next.setText(R.string.Sonraki);
                skip.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    // Adding bottom dots
    private void addBottomDots(int currentPage) {
        // Every call clears the layout and recreates all the dots, so dots never pile up. All dots
        // take dot_inactive[currentPage], and the current one takes dot_active[currentPage], so
        // both color arrays need an entry for each page index. For example, on page 2 all seven
        // dots use dot_inactive[2] and dot 2 uses dot_active[2].
        dots = new TextView[layouts.length];

        int[] colorsActive = getResources().getIntArray(R.array.dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(colorsInactive[currentPage]);
            dotsLayout.addView(dots[i]);
        }

        if (dots.length > 0)
            dots[currentPage].setTextColor(colorsActive[currentPage]);
    }

    private int getItem(int i) {
        // Returns the pager's current index shifted by i; a negative i would give the previous
        // page.
        return viewPager.getCurrentItem() + i;
    }

    private void launchHomeScreen() {

        // The flag is cleared before leaving, so later launches skip the slides.
        sessionManager.setFirst(false);
        startActivity(new Intent(IntroSliderActivity.this, StartActivity.class));
        finish();
    }


    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor only takes effect when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public void slideScreenButtonClick(View view) {
        Log.v("Button:", "Clicked");
        Toast.makeText(this, "Button clicked", Toast.LENGTH_SHORT).show();
    }

    /**
     * Creates each page's view on demand and uses the view itself as the page key. That is why
     * isViewFromObject compares by identity and destroyItem casts the key back to a View.
     */
    public class SlidePagerAdapter extends PagerAdapter {

        private LayoutInflater layoutInflater;


        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            String language = com.norveria.android.olumokyanusu.b.LocaleHelper.getLanguage(IntroSliderActivity.this);

            layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // The view is inflated with attachToRoot false and added explicitly below, so it
            // enters the container exactly once.
            View view = layoutInflater.inflate(layouts[position], container, false);

            // "en".equals stays false for a null language. Any other language keeps the layout's
            // own background.
            if ("en".equals(language)) {
                view.setBackgroundResource(layoutResources[position]);
            }

            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }
}
