/*
 * Wires the "view more" item so a tap calls moreComments on the holder, with no view kept as a
 * field.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;

public class CommentAdapter$MoreHolder$$ViewBinder<T extends CommentAdapter.MoreHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The item is looked up only to attach the listener. A missing item_view_more fails bind with
    // the quoted description.
    view = finder.findRequiredView(source, R.id.item_view_more, "method 'moreComments'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moreComments();
      }
    });
  }

  /**
   * Empty because bind stores no view reference in the holder.
   */
  @Override
  public void unbind(T target) {
  }
}
