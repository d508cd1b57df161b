/*
 * Adds spacing between the items of a RecyclerView. The dp sizes are converted to pixels once, in
 * the constructor, and getItemOffsets then applies them as a left and top offset for each item.
 */
package com.zalvono.dschat.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Puts a fixed space before every item but the first: verticalDp above it and horizontalDp to its
 * left.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Pixel values, truncated from the dp conversion. For example, 5dp at density 1.5 gives 7.5,
     * which is stored as 7.
     */
    private final int mVertical;
    private final int mHorizontal;

    public SpaceItemDecoration(Context context, int verticalDp, int horizontalDp) {
        mVertical = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, verticalDp,
                context.getResources().getDisplayMetrics());
        mHorizontal = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, horizontalDp,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Adapter position 0 and NO_POSITION (-1) both fail this test, so this decoration adds
        // nothing for them.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.set(mHorizontal, mVertical, 0, 0);
        }
    }
}
