/*
 * Connects a member row's views to a MembersAdapter.ViewHolder through ButterKnife. bind looks up
 * each required view by id in the source, casts it into the holder's matching field, and attaches
 * a click handler to the user layout. unbind clears the same eight fields, so the holder drops its
 * view references.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;
import com.zalvono.dschat.widget.CheckableRelativeLayout;

public class MembersAdapter$ViewHolder$$ViewBinder<T extends MembersAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is absent, so every id used
    // here must exist in the row layout.
    view = finder.findRequiredView(source, R.id.avatar_layout, "field 'avatarLayout'");
    target.avatarLayout = finder.castView(view, R.id.avatar_layout, "field 'avatarLayout'");
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatarView'");
    target.avatarView = finder.castView(view, R.id.avatar, "field 'avatarView'");
    view = finder.findRequiredView(source, R.id.initial, "field 'initialView'");
    target.initialView = finder.castView(view, R.id.initial, "field 'initialView'");
    view = finder.findRequiredView(source, R.id.user_layout, "field 'userLayout' and method 'selectUser'");
    target.userLayout = finder.castView(view, R.id.user_layout, "field 'userLayout'");
    // The debouncing listener filters rapid repeat clicks before calling doClick.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          // castParam casts the clicked view to CheckableRelativeLayout, so user_layout must be
          // that type, and selectUser receives the row view itself.
          target.selectUser(finder.<CheckableRelativeLayout>castParam(p0, "doClick", 0, "selectUser", 0));
        }
      });
    view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.desc, "field 'descView'");
    target.descView = finder.castView(view, R.id.desc, "field 'descView'");
    view = finder.findRequiredView(source, R.id.select, "field 'selectBox'");
    target.selectBox = finder.castView(view, R.id.select, "field 'selectBox'");
    view = finder.findRequiredView(source, R.id.exclamation, "field 'exclamationView'");
    target.exclamationView = finder.castView(view, R.id.exclamation, "field 'exclamationView'");
  }

  /**
   * Only the fields are nulled here; the click listener set in bind stays attached to the view.
   */
  @Override
  public void unbind(T target) {
    target.avatarLayout = null;
    target.avatarView = null;
    target.initialView = null;
    target.userLayout = null;
    target.nameView = null;
    target.descView = null;
    target.selectBox = null;
    target.exclamationView = null;
  }
}
