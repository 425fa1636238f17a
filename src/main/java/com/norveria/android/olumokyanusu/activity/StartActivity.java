package com.norveria.android.olumokyanusu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.a.a.e_2;
import com.a.a.h.b.d_2;
import com.google.firebase.auth.FirebaseAuth;
import com.norveria.android.olumokyanusu.R;

/**
 * Entry screen offering login or registration. It is skipped when a user is already signed in.
 */
public class StartActivity extends a_2 {

    private Button btn_register, btn_start;
    private d_2 imageViewTarget;
    private ImageView activity_start;

    private FirebaseAuth auth;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        auth = FirebaseAuth.getInstance();
        // A signed-in user is sent to MainActivity, and this screen is finished.
        if (auth.a() != null) {
            Log.v("hello","currentUser is null");
            startActivity(new Intent(StartActivity.this, MainActivity.class));
            finish();
        }
        setContentView(R.layout.activity_start);
        btn_start = (Button)findViewById(R.id.btn_start);
        btn_register = (Button)findViewById(R.id.btn_register);
        activity_start = (ImageView)findViewById(R.id.activity_start);
        imageViewTarget = new d_2(activity_start);

        e_2.a(this)
           .a(Integer.valueOf(R.drawable.giris))
           .a(com.a.a.d.b.b_2.NONE)
           .a()
           .a(imageViewTarget);
        String lang = com.norveria.android.olumokyanusu.b.a_2.getLanguage(this);
        // Only "en" swaps in the English button images. Any other language keeps the layout's
        // backgrounds.
        if (lang.equals("en")){
            btn_register.setBackgroundResource(R.drawable.kaydol_en);
            btn_start.setBackgroundResource(R.drawable.giris_yap_en);
        }
           // Both buttons finish this screen, so back from the next screen does not return here.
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
