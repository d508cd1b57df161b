package com.zalvono.dschat.ui.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;

/**
 * Binds the avatar layout, avatar, initial and name views. Clicks on avatar_layout and on
 * remove_button both lead to onUnselected. The remove_button view is bound only for its click and
 * has no field.
 * findRequiredView throws if any id is missing from the layout.
 */
public class InviteAdapter$ViewHolder$$ViewBinder<T extends InviteAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar_layout, "field 'avatarLayout' and method 'onClickAvatarLayout'");
    target.avatarLayout = finder.<FrameLayout>castView(view, R.id.avatar_layout, "field 'avatarLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickAvatarLayout();
      }
    });
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatarView'");
    target.avatarView = finder.<ImageView>castView(view, R.id.avatar, "field 'avatarView'");
    view = finder.findRequiredView(source, R.id.initial, "field 'initialView'");
    target.initialView = finder.<TextView>castView(view, R.id.initial, "field 'initialView'");
    view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
    target.nameView = finder.<TextView>castView(view, R.id.name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.remove_button, "method 'onClickRemove'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickRemove();
      }
    });
  }

  /**
   * Clears the four view fields. remove_button has no field, so there is nothing to clear for it,
   * and the click listeners stay set.
   */
  @Override public void unbind(T target) {
    target.avatarLayout = null;
    target.avatarView = null;
    target.initialView = null;
    target.nameView = null;
  }
}
