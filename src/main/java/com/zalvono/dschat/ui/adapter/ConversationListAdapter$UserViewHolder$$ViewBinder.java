/*
 * Connects a conversation-list user row to its UserViewHolder. bind finds each required view in
 * source by resource id, casts it to the field's type and stores it on the holder, then attaches
 * click and check listeners that call back into the holder. The string passed with each lookup
 * names the field or method, so a missing or wrongly typed view fails with a message naming it.
 * unbind clears the view fields, so the holder may use them only between bind and unbind.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;

public class ConversationListAdapter$UserViewHolder$$ViewBinder<T extends ConversationListAdapter.UserViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView and castView throw rather than return null, so once bind returns, every bound
   * field holds a view of the declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.avatar_layout, "field 'avatarLayout'");
    target.avatarLayout = (FrameLayout) finder.castView(view, R.id.avatar_layout, "field 'avatarLayout'");
    view = (View) finder.findRequiredView(source, R.id.avatar, "field 'avatarView'");
    target.avatarView = (ImageView) finder.castView(view, R.id.avatar, "field 'avatarView'");
    view = (View) finder.findRequiredView(source, R.id.initial, "field 'initialView'");
    target.initialView = (TextView) finder.castView(view, R.id.initial, "field 'initialView'");
    view = (View) finder.findRequiredView(source, R.id.number, "field 'numberView'");
    target.numberView = (TextView) finder.castView(view, R.id.number, "field 'numberView'");
    view = (View) finder.findRequiredView(source, R.id.type, "field 'typeView' and method 'onItemClick'");
    target.typeView = (ImageView) finder.castView(view, R.id.type, "field 'typeView'");
    // The type icon and the row's container both route to onItemClick. The debouncing listener
    // drops a repeat tap that arrives before the first is handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onItemClick();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.name, "field 'nameView'");
    target.nameView = (TextView) finder.castView(view, R.id.name, "field 'nameView'");
    view = (View) finder.findRequiredView(source, R.id.split_line, "field 'splitLine'");
    // split_line is kept as a plain View, so no cast is needed.
    target.splitLine = view;
    view = (View) finder.findRequiredView(source, R.id.check, "field 'checkBox' and method 'onCheckChange'");
    target.checkBox = (CheckBox) finder.castView(view, R.id.check, "field 'checkBox'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckChange(p1);
      }
    });
    // The container is looked up only to attach the listener; no field keeps it, so unbind has
    // nothing to clear for it.
    view = (View) finder.findRequiredView(source, R.id.container, "method 'onItemClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onItemClick();
      }
    });
  }

  /**
   * Only the eight fields are nulled here; listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.avatarLayout = null;
    target.avatarView = null;
    target.initialView = null;
    target.numberView = null;
    target.typeView = null;
    target.nameView = null;
    target.splitLine = null;
    target.checkBox = null;
  }
}
