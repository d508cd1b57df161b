/*
 * Binds the avatar row's views into an AvatarHolder's fields by resource id, and wires a tap on
 * the avatar layout to onSelectAvatar. unbind clears those same fields. bind must run before the
 * holder reads any of them, and the sticker binder builds on this one by calling it first.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;

public class CommentAdapter$AvatarHolder$$ViewBinder<T extends CommentAdapter.AvatarHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. findRequiredView fails with the quoted description if
    // the id is absent from the row layout, and castView fails the same way if the view's type
    // does not match the field.
    View view;
    view = finder.findRequiredView(source, R.id.avatar_layout, "field 'avatarLayout' and method 'onSelectAvatar'");
    target.avatarLayout = finder.castView(view, R.id.avatar_layout, "field 'avatarLayout'");
    // The listener captures the final target. Debouncing drops a repeat tap that lands before the
    // previous click has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectAvatar();
      }
    });
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatarView'");
    target.avatarView = finder.castView(view, R.id.avatar, "field 'avatarView'");
    view = finder.findRequiredView(source, R.id.initial, "field 'initialView'");
    target.initialView = finder.castView(view, R.id.initial, "field 'initialView'");
    view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.create_time, "field 'createTimeView'");
    target.createTimeView = finder.castView(view, R.id.create_time, "field 'createTimeView'");
  }

  @Override
  public void unbind(T target) {
    // Only the fields are nulled; the click listener set in bind stays attached to the avatar
    // layout view.
    target.avatarLayout = null;
    target.avatarView = null;
    target.initialView = null;
    target.nameView = null;
    target.createTimeView = null;
  }
}
