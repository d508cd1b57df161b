/*
 * Adds the grid-only fileLayout to the base holder binding; bind and unbind each call the parent
 * first, so imageView, nameView and the open tap are handled too.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.zalvono.dschat.R;

public class FileAdapter$GridHolder$$ViewBinder<T extends FileAdapter.GridHolder> extends FileAdapter$ViewHolder$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.file_layout, "field 'fileLayout'");
    target.fileLayout = finder.castView(view, R.id.file_layout, "field 'fileLayout'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.fileLayout = null;
  }
}
