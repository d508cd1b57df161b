/*
 * Connects a FileLayoutHolder to its row views. bind looks up four ids in the source and stores
 * each in the matching holder field, and unbind nulls the same four fields.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.zalvono.dschat.R;

public class FileLayoutHolder$$ViewBinder<T extends FileLayoutHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is absent. The
    // container is kept as a plain View, so unlike the other three it needs no cast.
    view = finder.findRequiredView(source, R.id.file_layout, "field 'fileLayout'");
    target.fileLayout = view;
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.size, "field 'sizeView'");
    target.sizeView = finder.castView(view, R.id.size, "field 'sizeView'");
  }

  @Override public void unbind(T target) {
    target.fileLayout = null;
    target.imageView = null;
    target.titleView = null;
    target.sizeView = null;
  }
}
