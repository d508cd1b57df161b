/*
 * Turns scroll events into edge callbacks. After the user starts a drag, reaching the top while
 * scrolling up calls onPrev, and reaching the bottom calls onNext. The flag is reset when either
 * fires, so each drag causes at most one call.
 */
package com.zalvono.dschat.util;

import android.support.v7.widget.RecyclerView;

abstract public class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private static final String TAG = EndlessRecyclerViewScrollListener.class.getSimpleName();

    private boolean userScrolled;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            userScrolled = true;
            onStateDragging();
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            onStateIdle();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy < 0) {
            if (userScrolled && !recyclerView.canScrollVertically(-1)) {
                userScrolled = false;
                onPrev();
            }
        } else if (dy > 0 || (dx == 0 && dy == 0)) {
            if (userScrolled && !recyclerView.canScrollVertically(1)) {
                userScrolled = false;
                onNext();
            }
        }
    }

    public void onStateDragging() {

    }

    public void onStateIdle() {

    }

    public abstract void onNext();

    public abstract void onPrev();

}
