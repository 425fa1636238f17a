package com.norveria.android.olumokyanusu.c;

import android.view.View;

//Kurzer und langer Klick auf eine Zeile
public interface ClickListener {
    /**
     * position comes from getChildAdapterPosition and can be RecyclerView.NO_POSITION.
     */
    void onClick(View view,int position);
    void onLongClick(View view,int position);
}
