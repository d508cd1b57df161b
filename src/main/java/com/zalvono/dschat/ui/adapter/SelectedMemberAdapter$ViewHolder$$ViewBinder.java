/*
 * Wires the five view fields of a SelectedMemberAdapter.ViewHolder to child views of a row layout
 * through ButterKnife. The bind method looks up each id in source, casts it to its field's type
 * and stores it on the holder, and the unbind method clears the same fields.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvono.dschat.R;

public class SelectedMemberAdapter$ViewHolder$$ViewBinder<T extends SelectedMemberAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup fails when the id is absent from source, and the quoted field name labels
    // that error.
    view = finder.findRequiredView(source, R.id.avatar_layout, "field 'avatarLayout'");
    // The cast is inferred from the target field's declared type.
    target.avatarLayout = finder.castView(view, R.id.avatar_layout, "field 'avatarLayout'");
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatarView'");
    target.avatarView = finder.castView(view, R.id.avatar, "field 'avatarView'");
    view = finder.findRequiredView(source, R.id.initial, "field 'initialView'");
    target.initialView = finder.castView(view, R.id.initial, "field 'initialView'");
    view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.select, "field 'selectBox'");
    target.selectBox = finder.castView(view, R.id.select, "field 'selectBox'");
  }

  /**
   * Sets to null each field that bind assigned, so the holder stops referencing those views.
   */
  @Override public void unbind(T target) {
    target.avatarLayout = null;
    target.avatarView = null;
    target.initialView = null;
    target.nameView = null;
    target.selectBox = null;
  }
}
