/*
 * Turns a single tap on a RecyclerView into an onClick call that receives the RecyclerView itself
 * rather than the tapped child. The GestureDetector reports true only on the tap-up of a single
 * tap, since that is the only callback overridden to return true.
 */
package com.zalvono.dschat.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerViewClickListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector mGestureDetector;
    private View.OnClickListener mOnClickListener;

    public RecyclerViewClickListener(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (mGestureDetector.onTouchEvent(e)) {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(rv);
            }
            // Returning true claims the event even when no listener is set, and onTouchEvent
            // ignores anything that follows.
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {}

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
}
