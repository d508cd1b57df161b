/*
 * Binds the avatar image and initial text views of AvatarTarget from the root view, and clears
 * both fields on unbind.
 */
package com.zalvono.dschat.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvono.dschat.R;

public class AvatarTarget$$ViewBinder<T extends AvatarTarget> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatarView'");
    target.avatarView = (ImageView) finder.castView(view, R.id.avatar, "field 'avatarView'");
    // The initial view is optional, so its field is left null when the view is absent, while a
    // missing avatar view throws.
    view = finder.findOptionalView(source, R.id.initial, null);
    target.initialView = (TextView) finder.castView(view, R.id.initial, "field 'initialView'");
  }

  @Override public void unbind(final T target) {
    target.avatarView = null;
    target.initialView = null;
  }
}
