/*
 * Turns touches on a RecyclerView into row taps and long presses for a ClickListener. A
 * GestureDetector is fed the events passed to onInterceptTouchEvent. A completed single tap
 * reports onClick for the row under the finger, and a long press reports onLongClick from the
 * detector's own callback. Interception always returns false, so the list keeps scrolling and
 * child views still receive their events.
 */
package com.norveria.android.olumokyanusu.c;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private ClickListener clickListener;
    private GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener){
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true here is what makes gestureDetector.onTouchEvent return true on
                // the tap's up event, which triggers onClick in onInterceptTouchEvent.
                return true;
            }

            //Langer Klick auf die Zeile unter dem Finger
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(),e.getY());
                if(child!=null && clickListener!=null){
                    // The position can be RecyclerView.NO_POSITION (-1) when the row is being
                    // removed or the adapter data has just changed.
                    clickListener.onLongClick(child,recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }
    //Meldet Klicks, fängt die Berührung aber nie ab
    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        View child = recyclerView.findChildViewUnder(motionEvent.getX(),motionEvent.getY());
        // The detector is fed only while a row lies under the touch and a listener is set. Only
        // the up event of a single tap makes it return true, so down and move events report no
        // click.
        if(child!=null && clickListener!=null && gestureDetector.onTouchEvent(motionEvent)){
            clickListener.onClick(child,recyclerView.getChildAdapterPosition(child));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }
}
