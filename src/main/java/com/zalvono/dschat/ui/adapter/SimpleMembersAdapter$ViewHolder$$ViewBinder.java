/*
 * Connects a SimpleMembersAdapter.ViewHolder to its row layout. bind finds five views by resource
 * id in the given source and stores each on the holder, cast to its field's type. unbind sets the
 * same five fields back to null. bind must run before the holder's fields are read.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvono.dschat.R;
import com.zalvono.dschat.widget.CheckableRelativeLayout;

public class SimpleMembersAdapter$ViewHolder$$ViewBinder<T extends SimpleMembersAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Required lookup: ButterKnife fails here with an error that quotes this field text if the id
    // is missing, so the field is never left null.
    view = finder.findRequiredView(source, R.id.avatar_layout, "field 'avatarLayout'");
    target.avatarLayout = finder.castView(view, R.id.avatar_layout, "field 'avatarLayout'");
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatarView'");
    target.avatarView = finder.castView(view, R.id.avatar, "field 'avatarView'");
    view = finder.findRequiredView(source, R.id.initial, "field 'initialView'");
    target.initialView = finder.castView(view, R.id.initial, "field 'initialView'");
    view = finder.findRequiredView(source, R.id.user_layout, "field 'userLayout'");
    target.userLayout = finder.castView(view, R.id.user_layout, "field 'userLayout'");
    view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.name, "field 'nameView'");
  }

  /**
   * Clears only the references that bind set, so the holder no longer points at the row's views.
   */
  @Override public void unbind(T target) {
    target.avatarLayout = null;
    target.avatarView = null;
    target.initialView = null;
    target.userLayout = null;
    target.nameView = null;
  }
}
