/*
 * Connects a HeadHolder to its header layout with ButterKnife. bind() fills nameView and
 * createView from the name and create ids, and makes clicks on the create view call create()
 * through a debouncing listener. unbind() nulls both fields. The create view is looked up once and
 * serves as both the field and the click source.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;

public class ShareChannelAdapter$HeadHolder$$ViewBinder<T extends com.zalvono.dschat.ui.adapter.ShareChannelAdapter.HeadHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.create, "field 'createView' and method 'create'");
    target.createView = finder.castView(view, R.id.create, "field 'createView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.create();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.nameView = null;
    target.createView = null;
  }
}
