/*
 * Shows one Info item received from the list screen. It fills the name, body and source views from
 * either the item's English fields or its default fields, depending on the language LocaleHelper
 * reports.
 */
package com.norveria.android.olumokyanusu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norveria.android.olumokyanusu.R;
import com.norveria.android.olumokyanusu.a.Info;

public class InfoDetailActivity extends BaseActivity {

    private TextView name;
    private TextView source;
    private TextView info_detail;

    private Info info;

    private String lang;

    private ScrollView info_background;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_detail);

        name = (TextView) findViewById(R.id.name_info);
        info_detail = (TextView) findViewById(R.id.info_detail);
        source = (TextView) findViewById(R.id.source);

        info_background = (ScrollView) findViewById(R.id.activity_info_detail);

        lang = com.norveria.android.olumokyanusu.b.LocaleHelper.getLanguage(this);

        Intent intent = getIntent();

        if (intent != null) {
            Log.v("hello:", "intent null değil: ");

            // The extra is put under KEY_INFO by InfoListActivity and read back by deserialising
            // it, so Info has to stay Serializable for this cast to work.
            info = (Info) intent.getSerializableExtra(InfoListActivity.KEY_INFO);
            Log.v("hello:", "KEY_INFO: " + info);

            // Only the exact code "en" selects the *_en getters. Every other language value, "tr"
            // included, falls through to the default getters.
            if (lang.equals("en")) {

                name.setText(info.getName_en());

                Log.v("hello:", "KEY_INFO: " + info.getName_en());
                info_detail.setText(info.getInfo_en());
                // The source line is the localized Kaynak string, a colon and a space, then the
                // source text. For a source "X" it reads "<Kaynak>: X".
                source.setText(getString(R.string.Kaynak) + ": " + info.getSource_en());

            } else {

                name.setText(info.getName());

                Log.v("hello:", "KEY_INFO: " + info.getName());
                info_detail.setText(info.getInfo());
                // Same layout as the English branch: the localized Kaynak prefix, a colon and a
                // space, then the default source text.
                source.setText(getString(R.string.Kaynak) + ": " + info.getSource());

            }

        }
    }

    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
        info_background.setBackground(null);
    }
}
