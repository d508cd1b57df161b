package com.zalvono.dschat.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;

/**
 * Binds the two views and the debounced click handler. unbind nulls both fields once onDestroyView
 * calls ButterKnife.unbind.
 */
public class DrawerFragment$$ViewBinder<T extends DrawerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.unread_toast, "field 'mUnreadToast' and method 'onClickUnreadToast'");
    target.mUnreadToast = finder.castView(view, R.id.unread_toast, "field 'mUnreadToast'");
    // DebouncingOnClickListener drops rapid repeated taps, so the scroll is triggered once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickUnreadToast();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mUnreadToast = null;
  }
}
