package com.norveria.android.olumokyanusu.activity;

import android.content.Context;
import android.support.v7.app.d_2;

public abstract class BaseActivity extends d_2 {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every screen's base context passes through onAttach with "en" first.
        super.attachBaseContext(com.norveria.android.olumokyanusu.b.a_2.onAttach(newBase, "en"));
    }
}
