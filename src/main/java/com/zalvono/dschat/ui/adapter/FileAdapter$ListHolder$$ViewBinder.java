package com.zalvono.dschat.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;

/**
 * Adds the list-only fields on top of the base binding. The option button goes through a debouncing
 * listener, so a quick second tap does not call option again.
 */
public class FileAdapter$ListHolder$$ViewBinder<T extends FileAdapter.ListHolder> extends FileAdapter$ViewHolder$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.create_time, "field 'createTimeView'");
    target.createTimeView = finder.castView(view, R.id.create_time, "field 'createTimeView'");
    view = finder.findRequiredView(source, R.id.size, "field 'sizeView'");
    target.sizeView = finder.castView(view, R.id.size, "field 'sizeView'");
    view = finder.findRequiredView(source, R.id.option, "method 'option'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0
      ) {
        target.option(
          p0
        );
      }
    });
  }

  /**
   * Only fields are cleared here. Click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.createTimeView = null;
    target.sizeView = null;
  }
}
