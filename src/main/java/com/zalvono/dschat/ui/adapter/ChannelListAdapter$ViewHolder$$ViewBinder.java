/*
 * Binds a channel-list row's views to its ViewHolder. bind finds the type, name and check views
 * under source, requires each one, and casts it into the holder field; checkbox toggles then go to
 * the holder's onCheckChange. unbind sets the three fields to null so the holder no longer keeps
 * the views.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;

import com.zalvono.dschat.R;

public class ChannelListAdapter$ViewHolder$$ViewBinder<T extends com.zalvono.dschat.ui.adapter.ChannelListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.type, "field 'typeView'");
    target.typeView = finder.castView(view, R.id.type, "field 'typeView'");
    view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.check, "field 'checkBox' and method 'onCheckChange'");
    target.checkBox = finder.castView(view, R.id.check, "field 'checkBox'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1
      ) {
        target.onCheckChange(p1);
      }
    });
  }

  @Override public void unbind(T target) {
    target.typeView = null;
    target.nameView = null;
    target.checkBox = null;
  }
}
