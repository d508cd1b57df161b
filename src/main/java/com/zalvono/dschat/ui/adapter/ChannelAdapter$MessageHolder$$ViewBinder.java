/*
 * Wires the views of a message row into a ChannelAdapter.MessageHolder and releases them again.
 * bind first lets the avatar-row binder fill the shared author fields, then looks up each message
 * view by id, casts it into the holder's field and attaches listeners that forward taps to the
 * holder's handlers. unbind clears the same fields after the parent has cleared its own.
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;
import com.zalvono.dschat.widget.ChipsView;
import com.zalvono.dschat.widget.UrlsView;

public class ChannelAdapter$MessageHolder$$ViewBinder<T extends ChannelAdapter.MessageHolder> extends ChannelAdapter$AvatarHolder$$ViewBinder<T> {
  /**
   * Required lookups fail with the quoted field description when the id is missing from the
   * inflated layout, while optional lookups leave the field null. The adapter's payload bind
   * checks urlsView and unsafeUrlLayout for null before using them.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // One row view carries three bindings: the postLayout field, a tap handler and a long-press
    // handler.
    view = finder.findRequiredView(source, R.id.post_layout, "field 'postLayout', method 'onClick', and method 'onLongClick'");
    target.postLayout = finder.castView(view, R.id.post_layout, "field 'postLayout'");
    // The debouncing listener ignores further taps until it re-enables itself on a later
    // main-thread pass, so a quick double tap reaches onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    // Long presses are not debounced; whether the press is consumed depends on the holder's
    // onLongClick, which returns true on every path.
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override public boolean onLongClick(View p0) {
          return target.onLongClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.bookmark, "field 'bookmarkView'");
    target.bookmarkView = finder.castView(view, R.id.bookmark, "field 'bookmarkView'");
    // exclamation, unsafe_url_layout and urls are optional because some row layouts lack them;
    // their fields stay null in those rows.
    view = finder.findOptionalView(source, R.id.exclamation, null);
    target.exclamationView = finder.castView(view, R.id.exclamation, "field 'exclamationView'");
    view = finder.findRequiredView(source, R.id.message, "field 'messageView'");
    target.messageView = finder.castView(view, R.id.message, "field 'messageView'");
    view = finder.findOptionalView(source, R.id.unsafe_url_layout, null);
    target.unsafeUrlLayout = view;
    view = finder.findOptionalView(source, R.id.urls, null);
    target.urlsView = finder.castView(view, R.id.urls, "field 'urlsView'");
    view = finder.findRequiredView(source, R.id.chips, "field 'chipsView'");
    target.chipsView = finder.castView(view, R.id.chips, "field 'chipsView'");
    // The comment view routes taps to onClickComment, which takes no view argument.
    view = finder.findRequiredView(source, R.id.comment, "field 'commentView' and method 'onClickComment'");
    target.commentView = finder.castView(view, R.id.comment, "field 'commentView'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClickComment();
        }
      });
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
  }

  /**
   * The subclass fields are cleared only after super.unbind has released the avatar fields; a
   * holder used after unbind sees null views.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.postLayout = null;
    target.bookmarkView = null;
    target.exclamationView = null;
    target.messageView = null;
    target.unsafeUrlLayout = null;
    target.urlsView = null;
    target.chipsView = null;
    target.commentView = null;
    target.recyclerView = null;
  }
}
