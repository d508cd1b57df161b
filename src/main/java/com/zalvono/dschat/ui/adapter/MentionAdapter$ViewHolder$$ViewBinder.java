/*
 * Connects a MentionAdapter.ViewHolder to its item view. bind looks up each view by id, casts it
 * into the holder's fields and attaches debounced click listeners to the container and option
 * views. unbind then clears the four view fields so the holder stops referencing them.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;
import com.zalvono.dschat.widget.UrlsView;

/**
 * Binds ViewHolder's views by id and routes the container and option clicks to open and option.
 */
public class MentionAdapter$ViewHolder$$ViewBinder<T extends MentionAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the layout lacks the id, so item_card_mention must contain name,
    // create_time, message, urls, container and option.
    view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.create_time, "field 'createTimeView'");
    target.createTimeView = finder.castView(view, R.id.create_time, "field 'createTimeView'");
    view = finder.findRequiredView(source, R.id.message, "field 'messageView'");
    target.messageView = finder.castView(view, R.id.message, "field 'messageView'");
    view = finder.findRequiredView(source, R.id.urls, "field 'urlsView'");
    target.urlsView = finder.castView(view, R.id.urls, "field 'urlsView'");
    view = finder.findRequiredView(source, R.id.container, "method 'open'");
    // The debouncing listener ignores further taps until the current click has been dispatched, so
    // a fast double tap calls open only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.open();
      }
    });
    view = finder.findRequiredView(source, R.id.option, "method 'option'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike open, option receives the clicked view p0 as its argument.
        target.option(p0);
      }
    });
  }

  /**
   * Only the four view fields are cleared here, and the click listeners stay attached to the views
   * themselves.
   */
  @Override
  public void unbind(T target) {
    target.nameView = null;
    target.createTimeView = null;
    target.messageView = null;
    target.urlsView = null;
  }
}
