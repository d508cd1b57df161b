/*
 * Wires an AvatarHolder to views found by id in source. Each findRequiredView fails if the id is
 * missing, and castView checks the view's type. unbind nulls the five fields so the holder keeps
 * no stale views, while the avatar's click listener stays on the view.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;
import com.zalvono.dschat.R;

/**
 * Binds the avatar, initial and name views and the avatar click; the ViewHolder binder extends this.
 */
public class BookmarkAdapter$AvatarHolder$$ViewBinder<T extends BookmarkAdapter.AvatarHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar_layout, "field 'avatarLayout'");
    target.avatarLayout = finder.castView(view, R.id.avatar_layout, "field 'avatarLayout'");
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatarView' and method 'onSelectAvatar'");
    target.avatarView = finder.castView(view, R.id.avatar, "field 'avatarView'");
    // The listener is debounced, so rapid repeat taps on the avatar reach onSelectAvatar once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSelectAvatar();
      }
    });
    view = finder.findRequiredView(source, R.id.initial, "field 'initialView'");
    target.initialView = finder.castView(view, R.id.initial, "field 'initialView'");
    view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.name, "field 'nameView'");
    // createTimeView is bound here too, so every layout used with this binder needs a create_time
    // view.
    view = finder.findRequiredView(source, R.id.create_time, "field 'createTimeView'");
    target.createTimeView = finder.castView(view, R.id.create_time, "field 'createTimeView'");
  }

  @Override public void unbind(T target) {
    target.avatarLayout = null;
    target.avatarView = null;
    target.initialView = null;
    target.nameView = null;
    target.createTimeView = null;
  }
}
