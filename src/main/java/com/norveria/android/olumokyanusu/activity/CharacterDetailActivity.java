/*
 * Shows one character's detail screen from the CharacterInfo passed as the "character" intent
 * extra. onCreate binds the views, reads the language from LocaleHelper, fills height and kilo the
 * same way for every language and picks _en or default birth and about text by that language, then
 * Glide loads the image. onDestroy clears the image view.
 */
package com.norveria.android.olumokyanusu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveria.android.olumokyanusu.R;
import com.norveria.android.olumokyanusu.a.CharacterInfo;
import com.norveria.android.olumokyanusu.b.LocaleHelper;

public class CharacterDetailActivity extends BaseActivity {

    private ImageView character_img;
    private TextView character_height;
    private TextView character_kilo;
    private TextView character_birth;
    private TextView character_about;
    private CharacterInfo character;
    private String lang;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_character_detail);
        character_height = (TextView) findViewById(R.id.character_height);
        character_img = (ImageView) findViewById(R.id.character_img);
        character_kilo = (TextView) findViewById(R.id.character_kilo);
        character_birth = (TextView) findViewById(R.id.character_birth);
        character_about = (TextView) findViewById(R.id.character_about);
        // Read before the intent is handled because the branch below depends on it.
        lang = LocaleHelper.getLanguage(this);


        Intent intent = getIntent();
        if (intent!= null){
            Log.v("hello:","intent null değil: ");
            character = (CharacterInfo) intent.getSerializableExtra("character");

            Log.v("hello:","KEY_INFO: "+character.getAbout_en());

            character_height.setText(getString(R.string.Boy)+": "+ character.getHeight());
            character_kilo.setText(getString(R.string.Kilo)+": " + character.getKilo());
            // Only exactly "en" selects the English fields and resource labels; any other language
            // shows the default fields with fixed Turkish labels instead of string resources.
            if(lang.equals("en")){
                character_birth.setText(getString(R.string.DogumTarih)+": " + character.getBirth_en());
                character_about.setText(getString(R.string.Hakkinda)+": " + character.getAbout_en());
            }else{
                character_birth.setText("Doğum Tarihi: " + character.getBirth());
                character_about.setText("Hakkında: " + character.getAbout());
                Log.v("hello:","KEY_INFO: "+character);
            }
            // getImage() is an int, so Glide loads it as a resource; DiskCacheStrategy.NONE keeps
            // it out of Glide's disk cache and dontAnimate drops the fade.
            Glide.with(this)
                    .load(character.getImage()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).dontAnimate()
                    .into(character_img);
        }

    }

    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
        character_img.setImageResource(android.R.color.transparent);
    }
}
