/*
 * Binds the fields and listeners of CommentAdapter.MessageHolder to views in a row's layout
 * through ButterKnife, and releases them again. bind runs the avatar binder first and then looks
 * up each view id on the source, casting it to the field's type. unbind reverses this by nulling
 * the same fields after the parent binder has cleared its own.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.zalvono.dschat.R;

public class CommentAdapter$MessageHolder$$ViewBinder<T extends CommentAdapter.MessageHolder> extends CommentAdapter$AvatarHolder$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The avatar, name and time fields are bound first, so by the time this class runs they are
    // already in place.
    super.bind(finder, target, source);

    View view;
    // One required lookup serves the postLayout field, the debounced click handler and the
    // long-click handler, whose boolean result is passed straight back to the view.
    view = finder.findRequiredView(source, R.id.post_layout, "field 'postLayout', method 'onClick', and method 'onLongClickLayout'");
    target.postLayout = finder.castView(view, R.id.post_layout, "field 'postLayout'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view.setOnLongClickListener(
      new android.view.View.OnLongClickListener() {
        @Override public boolean onLongClick(
          android.view.View p0
        ) {
          return target.onLongClickLayout(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.bookmark, "field 'bookmarkView'");
    target.bookmarkView = finder.castView(view, R.id.bookmark, "field 'bookmarkView'");
    // Optional lookups pass no description and yield null when the layout lacks the id, matching
    // the @Nullable fields in MessageHolder.
    view = finder.findOptionalView(source, R.id.exclamation, null);
    target.exclamationView = finder.castView(view, R.id.exclamation, "field 'exclamationView'");
    view = finder.findRequiredView(source, R.id.message, "field 'messageView'");
    target.messageView = finder.castView(view, R.id.message, "field 'messageView'");
    // The view is stored as a plain View, so no cast step is needed here.
    target.unsafeUrlLayout = finder.findOptionalView(source, R.id.unsafe_url_layout, null);
    view = finder.findOptionalView(source, R.id.urls, null);
    target.urlsView = finder.castView(view, R.id.urls, "field 'urlsView'");
    view = finder.findRequiredView(source, R.id.chips, "field 'chipsView'");
    target.chipsView = finder.castView(view, R.id.chips, "field 'chipsView'");
    view = finder.findRequiredView(source, R.id.comment, "field 'commentView'");
    target.commentView = finder.castView(view, R.id.comment, "field 'commentView'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Nulling each reference lets the holder drop its views after unbind.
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
