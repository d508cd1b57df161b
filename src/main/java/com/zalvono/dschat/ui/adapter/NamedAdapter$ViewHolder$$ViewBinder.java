/*
 * Connects a NamedAdapter.ViewHolder to its item view. bind fills typeView and nameView by id and
 * makes a tap on root_layout call selectChannel through a debounced listener. unbind clears only
 * the two view fields.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;

public class NamedAdapter$ViewHolder$$ViewBinder<T extends NamedAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, so the layout must contain type, name and
    // root_layout.
    view = finder.findRequiredView(source, R.id.type, "field 'typeView'");
    target.typeView = finder.castView(view, R.id.type, "field 'typeView'");
    view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.name, "field 'nameView'");
    // The listener sits on root_layout, so the whole row acts as the tap target.
    view = finder.findRequiredView(source, R.id.root_layout, "method 'selectChannel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectChannel();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.typeView = null;
    target.nameView = null;
  }
}
