/*
 * Lays out one view per adapter item in rows, wrapping to a new row when a child would pass the
 * right edge. Taps and long presses become AdapterView item click and long-click callbacks. Both
 * setAdapter and the data set observer rebuild every child from the adapter with a null convert
 * view, so a child's index is its adapter position. Touch handling shares mTouchState and the
 * start point: a down arms a delayed long-press check, a move past the threshold cancels it, and
 * an up still in the click state clicks the child under the finger.
 */
package com.zalvono.dschat.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.LinkedList;

public class UrlsView extends AdapterView<Adapter> {
    private static final int TOUCH_STATE_RESTING = 0;
    private static final int TOUCH_STATE_CLICK = 1;
    private static final int INVALID_INDEX = -1;
    /**
     * Pixels the finger may move on either axis from the down point before the gesture stops
     * counting as a tap.
     */
    private static final int TOUCH_SCROLL_THRESHOLD = 10;

    private final LinkedList<View> mCachedItemViews = new LinkedList<>();
    private Adapter mAdapter;
    private UrlsView.AdapterDataSetObserver mDataSetObserver;
    private Rect mRect;
    private Runnable mLongPressRunnable;
    private int mTouchState = TOUCH_STATE_RESTING;
    private int mTouchStartX;
    private int mTouchStartY;

    public UrlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The old observer is removed first so that the old adapter's changes stop rebuilding this
     * view; a null adapter leaves the view empty.
     */
    public void setAdapter(Adapter adapter) {
        if(this.mAdapter != null && this.mDataSetObserver != null) {
            this.mAdapter.unregisterDataSetObserver(this.mDataSetObserver);
        }

        this.removeAllViewsInLayout();
        this.mAdapter = adapter;
        if(this.mAdapter != null) {
            this.mDataSetObserver = new UrlsView.AdapterDataSetObserver();
            this.mAdapter.registerDataSetObserver(this.mDataSetObserver);

            for(int i = 0; i < this.mAdapter.getCount(); ++i) {
                View child = this.mAdapter.getView(i, null, this);
                this.addViewInLayout(child, i, child.getLayoutParams());
            }
        }

        this.requestLayout();
    }

    public Adapter getAdapter() {
        return this.mAdapter;
    }

    public void setSelection(int position) {
        throw new UnsupportedOperationException("Not supported");
    }

    public View getSelectedView() {
        return null;
    }

    /**
     * Sees events before the children do. A down records the start and arms the long press even if
     * a child takes it. A far move returns true so this view takes over the gesture. An up or
     * cancel that went to a child ends the touch here, so no item click follows.
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.startTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                return this.startScrollIfNeeded(event);
            default:
                this.endTouch();
                break;
        }

        return false;
    }

    /**
     * Gets the gesture when no child took the down, or after interception. With no children it
     * returns false, so the gesture passes on. getAction is not masked, so a second finger's
     * events fall to the default branch and end the touch.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if(this.getChildCount() == 0) {
            return false;
        } else {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.startTouch(event);
                    break;
                case MotionEvent.ACTION_UP:
                    if(this.mTouchState == TOUCH_STATE_CLICK) {
                        this.clickChildAt((int)event.getX(), (int)event.getY());
                    }

                    this.endTouch();
                    break;
                case MotionEvent.ACTION_MOVE:
                    this.startScrollIfNeeded(event);
                    break;
                default:
                    this.endTouch();
                    break;
            }

            return true;
        }
    }

    /**
     * Each child is measured at exactly this view's width with unbounded height. usedWidth holds
     * the previous child's height and is added on the next pass and once after the loop, so the
     * result is the sum of the heights: 40, 60 and 30 give 130.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int usedWidth = 0;
        int usedHeight = 0;

        for(int i = 0; i < this.getChildCount(); ++i) {
            View child = this.getChildAt(i);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            int childHeight = child.getMeasuredHeight();
            usedHeight += usedWidth;
            usedWidth = 0;
            usedWidth = Math.max(usedWidth, childHeight);
        }

        usedHeight += usedWidth;
        int measuredWidth = width;
        int measuredHeight = usedHeight;
        this.setMeasuredDimension(measuredWidth, measuredHeight);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int parentWidth = right - left;
        int usedHeight = 0;
        int width = 0;
        int height = 0;

        // Lay children out left to right, wrapping to a new row when the width is exceeded
        for(int i = 0; i < this.getChildCount(); ++i) {
            View child = this.getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // With a parent 300 wide and children 120, 120 and 100 wide, the third would end at
            // 340, so it starts a new row at x 0, with y at the tallest height in the first row;
            // children as wide as the parent each take a row of their own.
            if(width + childWidth > parentWidth) {
                usedHeight += height;
                width = 0;
                height = 0;
            }

            child.layout(width, usedHeight, width + childWidth, usedHeight + childHeight);
            width += child.getMeasuredWidth();
            height = Math.max(height, childHeight);
        }
    }

    private void startTouch(MotionEvent event) {
        this.mTouchStartX = (int)event.getX();
        this.mTouchStartY = (int)event.getY();
        this.startLongPressCheck();
        this.mTouchState = TOUCH_STATE_CLICK;
    }

    /**
     * Cancels any pending long press and returns to resting, so a later up does not click.
     */
    private void endTouch() {
        this.removeCallbacks(this.mLongPressRunnable);
        this.mTouchState = TOUCH_STATE_RESTING;
    }

    /**
     * The runnable is built once and posted again on each down. It acts only while the state is
     * still click, and then sets resting, so the up that follows a long press does not also click.
     * It uses the down point, not the current finger position.
     */
    private void startLongPressCheck() {
        if(this.mLongPressRunnable == null) {
            this.mLongPressRunnable = new Runnable() {
                public void run() {
                    if(UrlsView.this.mTouchState == TOUCH_STATE_CLICK) {
                        int index = UrlsView.this.getContainingChildIndex(UrlsView.this.mTouchStartX, UrlsView.this.mTouchStartY);
                        if(index != INVALID_INDEX) {
                            UrlsView.this.longClickChild(index);
                        }

                        UrlsView.this.mTouchState = TOUCH_STATE_RESTING;
                    }

                }
            };
        }

        this.postDelayed(this.mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
    }

    /**
     * A true result lets onInterceptTouchEvent take the gesture from a child.
     */
    private boolean startScrollIfNeeded(MotionEvent event) {
        int x = (int)event.getX();
        int y = (int)event.getY();
        // From a start of (100,100), a move to (110,100) still counts as a tap, while (111,100)
        // cancels both the click and the long press.
        if(x < this.mTouchStartX - TOUCH_SCROLL_THRESHOLD || x > this.mTouchStartX + TOUCH_SCROLL_THRESHOLD || y < this.mTouchStartY - TOUCH_SCROLL_THRESHOLD || y > this.mTouchStartY + TOUCH_SCROLL_THRESHOLD) {
            this.removeCallbacks(this.mLongPressRunnable);
            this.mTouchState = TOUCH_STATE_RESTING;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hit rects are in this view's coordinates, the same as the event x and y here. The first
     * child in index order that contains the point wins, and mRect is reused for every lookup.
     */
    private int getContainingChildIndex(int x, int y) {
        if(this.mRect == null) {
            this.mRect = new Rect();
        }

        for(int index = 0; index < this.getChildCount(); ++index) {
            this.getChildAt(index).getHitRect(this.mRect);
            if(this.mRect.contains(x, y)) {
                return index;
            }
        }

        return INVALID_INDEX;
    }

    /**
     * The child index is used as the adapter position for the item id; this holds because children
     * are added in adapter order.
     */
    private void clickChildAt(int x, int y) {
        int index = this.getContainingChildIndex(x, y);
        if(index != INVALID_INDEX) {
            View itemView = this.getChildAt(index);
            long id = this.mAdapter.getItemId(index);
            this.performItemClick(itemView, index, id);
        }

    }

    /**
     * Calls the long-click listener directly and ignores its return value; with no listener set,
     * nothing happens.
     */
    private void longClickChild(int index) {
        View itemView = this.getChildAt(index);
        long id = this.mAdapter.getItemId(index);
        OnItemLongClickListener listener = this.getOnItemLongClickListener();
        if(listener != null) {
            listener.onItemLongClick(this, itemView, index, id);
        }

    }

    private View getCachedView() {
        return this.mCachedItemViews.size() != 0?this.mCachedItemViews.removeFirst():null;
    }

    class AdapterDataSetObserver extends DataSetObserver {
        AdapterDataSetObserver() {
        }

        /**
         * Any data change discards all children, creates a new view for every item, and requests a
         * new measure and layout.
         */
        public void onChanged() {
            super.onChanged();
            UrlsView.this.removeAllViewsInLayout();

            for(int i = 0; i < UrlsView.this.mAdapter.getCount(); ++i) {
                View child = UrlsView.this.mAdapter.getView(i, null, UrlsView.this);
                UrlsView.this.addViewInLayout(child, i, child.getLayoutParams());
            }

            UrlsView.this.requestLayout();
        }
    }
}
