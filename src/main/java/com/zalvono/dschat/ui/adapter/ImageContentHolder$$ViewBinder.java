/*
 * Connects an ImageContentHolder to its layout. bind looks up three required child views by id and
 * casts each into the matching holder field. unbind nulls those fields so the holder no longer
 * refers to the views.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvono.dschat.R;

public class ImageContentHolder$$ViewBinder<T extends ImageContentHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name labels the error that findRequiredView raises when the id is missing
    // from the source.
    view = finder.findRequiredView(source, R.id.system, "field 'systemView'");
    target.systemView = finder.castView(view, R.id.system, "field 'systemView'");
    view = finder.findRequiredView(source, R.id.filename, "field 'filenameView'");
    target.filenameView = finder.castView(view, R.id.filename, "field 'filenameView'");
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
  }

  @Override public void unbind(T target) {
    target.systemView = null;
    target.filenameView = null;
    target.imageView = null;
  }
}
