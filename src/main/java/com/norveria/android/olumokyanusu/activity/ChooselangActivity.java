/*
 * Entry screen that routes by state. A signed-in user goes straight to MainActivity, a user whose
 * language flag is already set goes to IntroSliderActivity, and anyone else sees a full-screen
 * language picker. Each button stores its locale through LocaleHelper, sets the session's language
 * flag so the picker is skipped next time, and opens the intro slider.
 */
package com.norveria.android.olumokyanusu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.firebase.auth.FirebaseAuth;
import com.norveria.android.olumokyanusu.R;

public class ChooselangActivity extends BaseActivity {

    private FirebaseAuth auth;
    private ImageView activity_start;
    private Button btn_english,btn_turkish;
    private com.norveria.android.olumokyanusu.b.SessionManager session;
    private GlideDrawableImageViewTarget imageViewTarget;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the title removal and the
        // fullscreen flag come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//will hide the title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        auth = FirebaseAuth.getInstance();

        // The return skips the session check and the layout setup entirely.
        if (auth.getCurrentUser()!=null){
            Log.v("hello","currentUser is null");
            startActivity(new Intent(ChooselangActivity.this, MainActivity.class));
            finish();
            return;
        }


        session = new com.norveria.android.olumokyanusu.b.SessionManager(ChooselangActivity.this);

        // True once createLangSession(true) has run from a language button.
        if(session.getLangSession()) {
            startActivity(new Intent(ChooselangActivity.this, IntroSliderActivity.class));
            finish();
        }

        setContentView(R.layout.activity_chooselang);



        activity_start = (ImageView) findViewById(R.id.activity_choose);
        btn_english = (Button) findViewById(R.id.btn_english);
        btn_turkish  = (Button) findViewById(R.id.btn_turkish);


        // The disk cache is disabled and the load animation dropped, so the drawable is decoded
        // fresh on each load and shown without a transition.
        imageViewTarget = new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(activity_start);
        // load the giris drawable into the image view target
        Glide.with(this).load(R.drawable.giris).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).dontAnimate().into(imageViewTarget);

        btn_english.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateViews("en");
                startActivity(new Intent(ChooselangActivity.this, IntroSliderActivity.class));

                finish();
            }
        });

        btn_turkish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateViews("tr");
                startActivity(new Intent(ChooselangActivity.this, IntroSliderActivity.class));
                finish();
            }
        });



    }

    /**
     * Sets the locale first and then the session flag; both finish before the click handlers start
     * the next activity.
     */
    private void updateViews(String languageCode) {
        com.norveria.android.olumokyanusu.b.LocaleHelper.setLocale(this, languageCode);

        session.createLangSession(true);

    }

}
