/*
 * Binds a CommentsAdapter.ViewHolder to its row. Each listed id is looked up in source and
 * assigned to a field, failing at once if the layout lacks it, and the click views are wired to
 * the holder's handlers. The views fall into three groups: the comment itself, a first child reply
 * in the _child1 fields, and action areas such as vote, add comment and option. unbind clears
 * every field but not the listeners, which last as long as the views do.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;

/**
 * Because T is generic, a subclass of the holder can use this binder unchanged.
 */
public class CommentsAdapter$ViewHolder$$ViewBinder<T extends CommentsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Lookups run in order, so a missing id throws before the remaining fields are set and leaves
   * the holder half bound.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // dummyView, unsafeUrlLayout and divider1 need no cast, so they are stored as a plain View.
    view = finder.findRequiredView(source, R.id.dummy_view, "field 'dummyView'");
    target.dummyView = view;
    view = finder.findRequiredView(source, R.id.initial, "field 'initialView'");
    target.initialView = finder.castView(view, R.id.initial, "field 'initialView'");
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatarView'");
    target.avatarView = finder.castView(view, R.id.avatar, "field 'avatarView'");
    view = finder.findRequiredView(source, R.id.avatar_layout, "field 'avatarLayout'");
    target.avatarLayout = finder.castView(view, R.id.avatar_layout, "field 'avatarLayout'");
    view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.name, "field 'nameView'");
    // One lookup serves both the field and the click handler, so unsafe_url_layout is stored and
    // made clickable together.
    view = finder.findRequiredView(source, R.id.unsafe_url_layout, "field 'unsafeUrlLayout' and method 'onUnSafeUrlClick'");
    target.unsafeUrlLayout = view;
    // Every listener here is a DebouncingOnClickListener, so a double tap fires the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onUnSafeUrlClick();
      }
    });
    view = finder.findRequiredView(source, R.id.urls, "field 'urlsView'");
    target.urlsView = finder.castView(view, R.id.urls, "field 'urlsView'");
    view = finder.findRequiredView(source, R.id.create_time, "field 'createTimeView'");
    target.createTimeView = finder.castView(view, R.id.create_time, "field 'createTimeView'");
    view = finder.findRequiredView(source, R.id.message, "field 'messageView'");
    target.messageView = finder.castView(view, R.id.message, "field 'messageView'");
    view = finder.findRequiredView(source, R.id.comment, "field 'commentView'");
    target.commentView = finder.castView(view, R.id.comment, "field 'commentView'");
    view = finder.findRequiredView(source, R.id.divider1, "field 'divider1'");
    target.divider1 = view;
    view = finder.findRequiredView(source, R.id.create_time_child1, "field 'createTimeView_child1'");
    target.createTimeView_child1 = finder.castView(view, R.id.create_time_child1, "field 'createTimeView_child1'");
    view = finder.findRequiredView(source, R.id.name_child1, "field 'nameView_child1'");
    target.nameView_child1 = finder.castView(view, R.id.name_child1, "field 'nameView_child1'");
    view = finder.findRequiredView(source, R.id.message_child1, "field 'messageView_child1'");
    target.messageView_child1 = finder.castView(view, R.id.message_child1, "field 'messageView_child1'");
    view = finder.findRequiredView(source, R.id.sticker_child1, "field 'sticker_child1'");
    target.sticker_child1 = finder.castView(view, R.id.sticker_child1, "field 'sticker_child1'");
    // The child reply's file area opens through open_child1, apart from the main file area's open
    // below.
    view = finder.findRequiredView(source, R.id.file_layout_child1, "field 'fileLayout_child1' and method 'open_child1'");
    target.fileLayout_child1 = finder.castView(view, R.id.file_layout_child1, "field 'fileLayout_child1'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.open_child1();
      }
    });
    view = finder.findRequiredView(source, R.id.image_child1, "field 'imageView_child1'");
    target.imageView_child1 = finder.castView(view, R.id.image_child1, "field 'imageView_child1'");
    view = finder.findRequiredView(source, R.id.title_child1, "field 'titleView_child1'");
    target.titleView_child1 = finder.castView(view, R.id.title_child1, "field 'titleView_child1'");
    view = finder.findRequiredView(source, R.id.size_child1, "field 'sizeView_child1'");
    target.sizeView_child1 = finder.castView(view, R.id.size_child1, "field 'sizeView_child1'");
    // exclamationView and childLayout come after the child reply fields. Their place in the order
    // only decides which missing id is reported first.
    view = finder.findRequiredView(source, R.id.exclamation, "field 'exclamationView'");
    target.exclamationView = finder.castView(view, R.id.exclamation, "field 'exclamationView'");
    view = finder.findRequiredView(source, R.id.child1, "field 'childLayout'");
    target.childLayout = finder.castView(view, R.id.child1, "field 'childLayout'");
    // file_layout, vote_layout, add_comment_layout and option get only a click listener. The
    // holder keeps no field for them, so unbind has nothing of theirs to clear.
    view = finder.findRequiredView(source, R.id.file_layout, "method 'open'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.open();
      }
    });
    view = finder.findRequiredView(source, R.id.vote_layout, "method 'onVoteClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onVoteClick();
      }
    });
    view = finder.findRequiredView(source, R.id.add_comment_layout, "method 'openThread'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openThread();
      }
    });
    // option is the only handler that is passed the tapped view, p0.
    view = finder.findRequiredView(source, R.id.option, "method 'option'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.option(p0);
      }
    });
  }

  /**
   * Nulls all 21 fields set in bind, so the holder no longer refers to its views.
   */
  @Override public void unbind(T target) {
    target.dummyView = null;
    target.initialView = null;
    target.avatarView = null;
    target.avatarLayout = null;
    target.nameView = null;
    target.unsafeUrlLayout = null;
    target.urlsView = null;
    target.createTimeView = null;
    target.messageView = null;
    target.commentView = null;
    target.divider1 = null;
    target.createTimeView_child1 = null;
    target.nameView_child1 = null;
    target.messageView_child1 = null;
    target.sticker_child1 = null;
    target.fileLayout_child1 = null;
    target.imageView_child1 = null;
    target.titleView_child1 = null;
    target.sizeView_child1 = null;
    target.exclamationView = null;
    target.childLayout = null;
  }
}
