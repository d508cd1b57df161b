package com.zalvono.dschat.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;

/**
 * The hashtag view is the text field; the item view is the tap target for selectHashtag. A
 * debouncing listener ignores a quick repeat tap.
 */
public class HashtagAdapter$ViewHolder$$ViewBinder<T extends HashtagAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.hashtag, "field 'hashtagView'");
    target.hashtagView = finder.castView(view, R.id.hashtag, "field 'hashtagView'");
    view = finder.findRequiredView(source, R.id.item, "method 'selectHashtag'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0
      ) {
        target.selectHashtag(
        );
      }
    });
  }

  @Override public void unbind(T target) {
    target.hashtagView = null;
  }
}
