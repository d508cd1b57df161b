/*
 * Attaches a bookmark row's child views to its holder's fields and links click targets to holder
 * methods, using ButterKnife's Finder over the given source. bind runs the parent binder first,
 * then looks up each id as a required view; the quoted text names the field or method in the error
 * raised when that id is absent from the layout. unbind hands off to the parent and then clears
 * only the view fields that bind set here.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;
import com.zalvono.dschat.widget.UrlsView;

public class BookmarkAdapter$ViewHolder$$ViewBinder<T extends BookmarkAdapter.ViewHolder> extends BookmarkAdapter$AvatarHolder$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Running the parent first means the inherited avatar fields are set before this row's own
    // views are looked up.
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.create_time, "field 'createTimeView'");
    target.createTimeView = finder.castView(view, R.id.create_time, "field 'createTimeView'");
    view = finder.findRequiredView(source, R.id.message, "field 'messageView'");
    target.messageView = finder.castView(view, R.id.message, "field 'messageView'");
    view = finder.findRequiredView(source, R.id.unsafe_url_layout, "field 'unsafeUrlLayout'");
    // The layout is stored as a plain View, so unlike the other fields it needs no cast.
    target.unsafeUrlLayout = view;
    view = finder.findRequiredView(source, R.id.unsafe_url, "method 'onUnSafeUrlClick'");
    // ButterKnife's debouncing listener ignores extra clicks until the first has been handled, so
    // a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onUnSafeUrlClick();
      }
    });
    view = finder.findRequiredView(source, R.id.urls, "field 'urlsView'");
    target.urlsView = finder.castView(view, R.id.urls, "field 'urlsView'");
    view = finder.findRequiredView(source, R.id.open, "method 'open'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.open();
      }
    });
    view = finder.findRequiredView(source, R.id.action, "method 'onVoteClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onVoteClick();
      }
    });
    view = finder.findRequiredView(source, R.id.more, "method 'option'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // Unlike the other handlers, option receives the tapped view itself.
        target.option(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    // Only field references are cleared here; the click listeners set in bind stay attached to
    // their views.
    super.unbind(target);
    target.nameView = null;
    target.createTimeView = null;
    target.messageView = null;
    target.unsafeUrlLayout = null;
    target.urlsView = null;
  }
}
