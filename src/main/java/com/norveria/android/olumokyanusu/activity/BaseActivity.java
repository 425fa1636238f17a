/*
 * Gives every subclass a base context from LocaleHelper.onAttach, with "en" passed, so its
 * resources follow that helper's locale.
 */
package com.norveria.android.olumokyanusu.activity;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(com.norveria.android.olumokyanusu.b.LocaleHelper.onAttach(newBase, "en"));
    }
}
