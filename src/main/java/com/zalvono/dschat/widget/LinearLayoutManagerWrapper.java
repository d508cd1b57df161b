package com.zalvono.dschat.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * A LinearLayoutManager for lists whose data changes from several sources at once: predictive
 * animations are off, and a layout pass that finds the adapter out of step with its last
 * notification is logged instead of crashing the app.
 */
public class LinearLayoutManagerWrapper extends LinearLayoutManager {
    private static final String TAG = LinearLayoutManagerWrapper.class.getSimpleName();

    public LinearLayoutManagerWrapper(Context context) {
        super(context);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "onLayoutChildren() failed: ", e);
        }
    }
}
