/*
 * Wires a VoteAvatarsAdapter avatar cell's views into its holder. The avatar layout is stored and
 * also gets a debounced click listener that calls onClick. The avatar and initial views are cast
 * to their field types. unbind nulls the three fields.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;

public class VoteAvatarsAdapter$ViewHolder$$ViewBinder<T extends VoteAvatarsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One lookup serves both the field and the click listener.
    view = finder.findRequiredView(source, R.id.avatar_layout, "field 'avatarLayout' and method 'onClick'");
    target.avatarLayout = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick();
        }
      });
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatarView'");
    target.avatarView = finder.castView(view, R.id.avatar, "field 'avatarView'");
    view = finder.findRequiredView(source, R.id.initial, "field 'initialView'");
    target.initialView = finder.castView(view, R.id.initial, "field 'initialView'");
  }

  @Override public void unbind(T target) {
    target.avatarLayout = null;
    target.avatarView = null;
    target.initialView = null;
  }
}
