/*
 * Lays out adapter-supplied child views in left-to-right rows that wrap onto new rows, with 6dp
 * gaps, and routes taps and long presses to the AdapterView item listeners. setAdapter and the
 * data set observer both rebuild every child from the adapter. onMeasure and onLayout run the same
 * row-wrapping walk, the first to find the total height and the second to place each child. Touch
 * handling shares mTouchState and the start coordinates: a down arms a long-press timer and enters
 * click state, moving more than 10 pixels cancels it, and an up still in click state clicks the
 * child under the finger.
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

import com.zalvono.dschat.util.PixelUtil;

import java.util.LinkedList;

public class ChipsView extends AdapterView<Adapter> {

  /**
   * Returned by getContainingChildIndex when no child contains the point.
   */
  private static final int INVALID_INDEX = -1;
  private static final int TOUCH_STATE_RESTING = 0;
  private static final int TOUCH_STATE_CLICK = 1;
  /**
   * Raw pixels, not dp, that the pointer may drift from the down position before the gesture
   * counts as movement instead of a tap.
   */
  private static final int TOUCH_SCROLL_THRESHOLD = 10;

  /**
   * Stays CLICK from a down until an up, a cancel, movement past the threshold, or the long press
   * firing; every one of these sets it back to RESTING.
   */
  private int mTouchState = TOUCH_STATE_RESTING;
  private int mTouchStartX;
  private int mTouchStartY;
  /**
   * Created lazily once and reposted on each down, and kept so endTouch and startScrollIfNeeded
   * can remove the pending callback.
   */
  private Runnable mLongPressRunnable;
  /**
   * Reused by every hit test so a lookup does not allocate.
   */
  private Rect mRect;

  private final LinkedList<View> mCachedItemViews = new LinkedList<>();
  private ChipsView.AdapterDataSetObserver mDataSetObserver;
  private Adapter mAdapter;

  public ChipsView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override public void setAdapter(Adapter adapter) {

    // Unregistering first stops changes in the old adapter from rebuilding this view once it has
    // been replaced.
    if (mAdapter != null && mDataSetObserver != null) {
      mAdapter.unregisterDataSetObserver(mDataSetObserver);
    }

    // The in-layout removal and add calls skip a layout request per child, and the single
    // requestLayout at the end covers all of them; a null adapter leaves the view empty.
    removeAllViewsInLayout();

    mAdapter = adapter;

    if (mAdapter != null) {

      mDataSetObserver = new ChipsView.AdapterDataSetObserver();
      mAdapter.registerDataSetObserver(mDataSetObserver);

      for (int i = 0; i < mAdapter.getCount(); i++) {
        int a = i;
        View child = mAdapter.getView(a, null, ChipsView.this);
        // The child index equals the adapter position, which clickChildAt and longClickChild rely
        // on when they call getItemId(index).
        addViewInLayout(child, a, child.getLayoutParams());
      }
    }

    requestLayout();
  }

  @Override public Adapter getAdapter() {
    return mAdapter;
  }

  /**
   * The view has no selection, so setSelection throws and getSelectedView returns null.
   */
  @Override public void setSelection(int i) {
    throw new UnsupportedOperationException("Not supported");
  }

  @Override public View getSelectedView() {
    return null;
  }

  /**
   * A down is never stolen, so children still receive it; a move is stolen only once it passes the
   * threshold; any other action resets the touch state.
   */
  @Override public boolean onInterceptTouchEvent(MotionEvent ev) {

    boolean steal = false;

    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        startTouch(ev);
        steal = false;
        break;
      case MotionEvent.ACTION_MOVE:
        steal = startScrollIfNeeded(ev);
        break;
      default:
        endTouch();
        break;
    }

    return steal;
  }

  @Override public boolean onTouchEvent(MotionEvent event) {

    // Returning false with no children leaves the down unconsumed, so no later events of that
    // gesture arrive here.
    if (getChildCount() == 0) {
      return false;
    }

    boolean handled = true;

    switch (event.getAction()) {

      case MotionEvent.ACTION_MOVE:
        startScrollIfNeeded(event);
        break;
      case MotionEvent.ACTION_DOWN:
        startTouch(event);
        break;
      case MotionEvent.ACTION_UP:
        // If the long press already fired or the finger moved, the state is RESTING and the up
        // does nothing.
        if (mTouchState == TOUCH_STATE_CLICK) {
          clickChildAt((int) event.getX(), (int) event.getY());
        }
        endTouch();
        break;
      default:
        endTouch();
        break;
    }

    return handled;
  }

  /**
   * Each child is measured with a width of at most this view's width and an unspecified height;
   * the measured width is always the spec size, and the height is the sum of the row heights.
   */
  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    int childWidth = widthSize;
    int childHeight = 0;
    // Integer.MIN_VALUE has the same bits as MeasureSpec.AT_MOST, so a child may be as wide as
    // widthSize but no wider.
    int childWidthMode = Integer.MIN_VALUE;
    int childHeightMode = MeasureSpec.UNSPECIFIED;

    int maxW = widthSize;
    int maxH = 0;

    int childWmS = MeasureSpec.makeMeasureSpec(childWidth, childWidthMode);
    int childHmS = MeasureSpec.makeMeasureSpec(childHeight, childHeightMode);

    int x, y;
    x = y = 0;
    int spacing = (int) PixelUtil.convertDpToPixel(6, getContext());
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      child.measure(childWmS, childHmS);
      int w = child.getMeasuredWidth();
      int h = child.getMeasuredHeight();

      // The gap goes only before a child that is not first in its row.
      if (x != 0) {
        x += spacing;
      }

      // Example at 6px spacing with width 300 and three children 100 wide: x becomes 100, then 106
      // and 206, then 212, and 212+100 > 300 wraps the third child to row two at x 0, dropping the
      // pending gap.
      if (x + w > maxW) {
        x = 0;
        y += maxH + spacing;
        maxH = 0;
      }

      x += child.getMeasuredWidth();
      maxH = Math.max(maxH, h);
    }
    // Adds the last row's height; with no children y stays 0 and the view measures 0 high.
    y += maxH;

    maxW = widthSize;
    setMeasuredDimension(maxW, y);
  }

  @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);

    // Uses the same walk as onMeasure with r - l as the width, so the rows match the measured
    // height; positions are relative to this view.
    int maxWidth = r - l;
    int x, y;
    x = y = 0;
    int maxHeight = 0;
    int spacing = (int) PixelUtil.convertDpToPixel(6, getContext());
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      int w = child.getMeasuredWidth();
      int h = child.getMeasuredHeight();
      if (x != 0) {
        x += spacing;
      }

      if (x + w > maxWidth) {
        x = 0;
        y += maxHeight + spacing;
        maxHeight = 0;
      }
      child.layout(x, y, x + w, y + h);
      x += child.getMeasuredWidth();
      maxHeight = Math.max(maxHeight, h);
    }
  }

  private void startTouch(MotionEvent ev) {
    // The down position feeds both the movement threshold and the long-press hit test.
    mTouchStartX = (int) ev.getX();
    mTouchStartY = (int) ev.getY();

    startLongPressCheck();
    mTouchState = TOUCH_STATE_CLICK;
  }

  private void endTouch() {
    removeCallbacks(mLongPressRunnable);
    mTouchState = TOUCH_STATE_RESTING;
  }

  private void startLongPressCheck() {

    if (mLongPressRunnable == null) {
      mLongPressRunnable = new Runnable() {
        public void run() {
          // Fires after the system long-press timeout only if the gesture is still a click; moving
          // to RESTING keeps the following up from also clicking.
          if (mTouchState == TOUCH_STATE_CLICK) {
            // Hit-tests the down position, not where the finger is now.
            final int childIndex = getContainingChildIndex(mTouchStartX, mTouchStartY);
            if (childIndex != INVALID_INDEX) {
              longClickChild(childIndex);
            }
            mTouchState = TOUCH_STATE_RESTING;
          }
        }
      };
    }
    postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
  }

  private boolean startScrollIfNeeded(MotionEvent ev) {
    final int x = (int) ev.getX();
    final int y = (int) ev.getY();
    // Steals when the pointer leaves a ±10px square around the start: from (50,50), x 61 steals
    // and x 60 does not.
    boolean steal = x < mTouchStartX - TOUCH_SCROLL_THRESHOLD
        || x > mTouchStartX + TOUCH_SCROLL_THRESHOLD
        || y < mTouchStartY - TOUCH_SCROLL_THRESHOLD
        || y > mTouchStartY + TOUCH_SCROLL_THRESHOLD;
    if (steal) {
      removeCallbacks(mLongPressRunnable);
      mTouchState = TOUCH_STATE_RESTING;
    }
    return steal;
  }

  private int getContainingChildIndex(int x, int y) {
    if (mRect == null) {
      mRect = new Rect();
    }
    // Returns the first child in index order whose hit rect, in this view's coordinates, contains
    // the point.
    for (int index = 0; index < getChildCount(); index++) {
      getChildAt(index).getHitRect(mRect);
      if (mRect.contains(x, y)) {
        return index;
      }
    }
    return INVALID_INDEX;
  }

  private void clickChildAt(final int x, final int y) {
    final int index = getContainingChildIndex(x, y);
    if (index != INVALID_INDEX) {
      final View itemView = getChildAt(index);
      // Passes the adapter id of the same index, so the click listener gets position and id
      // together.
      final long itemId = mAdapter.getItemId(index);
      performItemClick(itemView, index, itemId);
    }
  }

  private void longClickChild(final int index) {
    final View itemView = getChildAt(index);
    final long itemId = mAdapter.getItemId(index);
    // The listener's return value is ignored.
    OnItemLongClickListener handler = getOnItemLongClickListener();
    if (handler != null) {
      handler.onItemLongClick(ChipsView.this, itemView, index, itemId);
    }
  }

  private View getCachedView() {
    return mCachedItemViews.size() != 0 ? mCachedItemViews.removeFirst() : null;
  }

  /**
   * Any data change rebuilds all children from scratch, the same way setAdapter does.
   */
  class AdapterDataSetObserver extends DataSetObserver {
    @Override public void onChanged() {
      super.onChanged();
      removeAllViewsInLayout();

      for (int i = 0; i < mAdapter.getCount(); i++) {
        int a = i;
        View child = mAdapter.getView(a, null, ChipsView.this);
        addViewInLayout(child, a, child.getLayoutParams());
      }
      requestLayout();
    }
  }
}
