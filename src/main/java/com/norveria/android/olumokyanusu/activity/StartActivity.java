/*
 * Entry screen that sends a signed-in user straight to MainActivity and otherwise shows a splash
 * image with buttons leading to LoginActivity or SignupActivity. The image is loaded through
 * Glide, and the button artwork is swapped when the stored language is English.
 */
package com.norveria.android.olumokyanusu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.firebase.auth.FirebaseAuth;
import com.norveria.android.olumokyanusu.R;

public class StartActivity extends BaseActivity {

    private Button btn_register, btn_start;
    private GlideDrawableImageViewTarget imageViewTarget;
    private ImageView activity_start;

    private FirebaseAuth auth;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        auth = FirebaseAuth.getInstance();
        // Skips the start screen for an existing session; onCreate keeps running after finish(),
        // so the layout below is still inflated.
        if (auth.getCurrentUser() != null) {
            Log.v("hello","currentUser is null");
            startActivity(new Intent(StartActivity.this, MainActivity.class));
            finish();
        }
        setContentView(R.layout.activity_start);
        btn_start = (Button)findViewById(R.id.btn_start);
        btn_register = (Button)findViewById(R.id.btn_register);
        activity_start = (ImageView)findViewById(R.id.activity_start);
        imageViewTarget = new GlideDrawableImageViewTarget(activity_start);

        // The splash drawable is loaded without disk caching and without Glide's crossfade
        // animation.
        Glide.with(this)
           .load(R.drawable.giris)
           .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
           .dontAnimate()
           .into(imageViewTarget);
        String lang = com.norveria.android.olumokyanusu.b.LocaleHelper.getLanguage(this);
        // Only "en" changes the button backgrounds; every other language keeps the layout's
        // default artwork.
        if (lang.equals("en")){
            btn_register.setBackgroundResource(R.drawable.kaydol_en);
            btn_start.setBackgroundResource(R.drawable.giris_yap_en);
        }
           // Each button finishes this screen, so pressing back from the next screen does not
           // return here.
           btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, LoginActivity.class));
                finish();
            }
        });
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, SignupActivity.class));
                finish();
            }
        });

    }
}
