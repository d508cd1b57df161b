/*
 * Binds an ImagePreviewFragment's image strip, send button and grid button to its fields and
 * routes their clicks. A click on send calls onSendClick, and a click on the grid button calls
 * openGridView. unbind nulls all three view fields so the fragment holds no views after its layout
 * is destroyed.
 */
package com.zalvono.dschat.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;

public class ImagePreviewFragment$$ViewBinder<T extends ImagePreviewFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.send, "field 'mSendView' and method 'onSendClick'");
    target.mSendView = finder.castView(view, R.id.send, "field 'mSendView'");
    // Butter Knife's debouncing listener ignores rapid repeated clicks, so a double tap does not
    // send twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSendClick();
      }
    });
    view = finder.findRequiredView(source, R.id.grid, "field 'mGridView' and method 'openGridView'");
    target.mGridView = finder.castView(view, R.id.grid, "field 'mGridView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.openGridView();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mSendView = null;
    target.mGridView = null;
  }
}
