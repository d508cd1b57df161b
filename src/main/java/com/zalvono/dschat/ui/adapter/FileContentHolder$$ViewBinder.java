/*
 * Wires six required views from the item layout into a FileContentHolder and clears them on
 * unbind. bind looks up each id and, except for filePartLayout, casts it to the field's type;
 * unbind nulls all six so the holder keeps no view references.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.zalvono.dschat.R;

public class FileContentHolder$$ViewBinder<T extends FileContentHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.file_part, "field 'filePartLayout'");
    // Stored as a plain View without castView, so any view type with this id is accepted.
    target.filePartLayout = view;
    view = finder.findRequiredView(source, R.id.system, "field 'systemView'");
    target.systemView = finder.castView(view, R.id.system, "field 'systemView'");
    view = finder.findRequiredView(source, R.id.filename, "field 'filenameView'");
    target.filenameView = finder.castView(view, R.id.filename, "field 'filenameView'");
    // findRequiredView fails binding if the layout lacks the id; castView fails if the view does
    // not match the field type.
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.size, "field 'sizeView'");
    target.sizeView = finder.castView(view, R.id.size, "field 'sizeView'");
  }

  @Override public void unbind(T target) {
    target.filePartLayout = null;
    target.systemView = null;
    target.filenameView = null;
    target.imageView = null;
    target.titleView = null;
    target.sizeView = null;
  }
}
