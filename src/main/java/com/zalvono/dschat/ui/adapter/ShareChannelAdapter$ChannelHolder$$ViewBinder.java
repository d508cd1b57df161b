/*
 * Connects a ChannelHolder to its row layout with ButterKnife. bind() looks up the status, number,
 * name and select views by id, casts each one into the matching holder field, and puts a
 * debouncing click listener on the root layout that calls onItemClicked. unbind() clears the four
 * view fields again. The quoted strings only describe the target in the error raised when a
 * required view is missing from the layout.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;

public class ShareChannelAdapter$ChannelHolder$$ViewBinder<T extends com.zalvono.dschat.ui.adapter.ShareChannelAdapter.ChannelHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.status, "field 'statusView'");
    target.statusView = finder.castView(view, R.id.status, "field 'statusView'");
    view = finder.findRequiredView(source, R.id.number, "field 'numberView'");
    target.numberView = finder.castView(view, R.id.number, "field 'numberView'");
    view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.select, "field 'selectView'");
    target.selectView = finder.castView(view, R.id.select, "field 'selectView'");
    view = finder.findRequiredView(source, R.id.root_layout, "method 'onItemClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onItemClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.statusView = null;
    target.numberView = null;
    target.nameView = null;
    target.selectView = null;
  }
}
