/*
 * Connects a UrlAdapter.ViewHolder to the views of its row through ButterKnife. bind looks up
 * seven views by resource id in the given source and stores them on the holder's fields, casting
 * five of them to their field types. unbind clears the same seven fields.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvono.dschat.R;

public class UrlAdapter$ViewHolder$$ViewBinder<T extends UrlAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so if the source lacks any of these ids, bind fails instead of
    // leaving a field null. The quoted text names the field in that failure.
    view = finder.findRequiredView(source, R.id.og_layout, "field 'ogLayout'");
    // ogLayout and starterView are stored as plain View, so these two need no cast.
    target.ogLayout = view;
    view = finder.findRequiredView(source, R.id.starter, "field 'starterView'");
    target.starterView = view;
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    // castView converts the found view to the type the holder declares for imageView. The same id
    // and description are passed again so that a wrong type is reported against this field.
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.url, "field 'urlView'");
    target.urlView = finder.castView(view, R.id.url, "field 'urlView'");
    view = finder.findRequiredView(source, R.id.fav_icon, "field 'favImageView'");
    target.favImageView = finder.castView(view, R.id.fav_icon, "field 'favImageView'");
    view = finder.findRequiredView(source, R.id.description, "field 'descriptionView'");
    target.descriptionView = finder.castView(view, R.id.description, "field 'descriptionView'");
  }

  /**
   * Setting every bound field back to null drops the holder's references to the views bind found.
   */
  @Override public void unbind(T target) {
    target.ogLayout = null;
    target.starterView = null;
    target.imageView = null;
    target.titleView = null;
    target.urlView = null;
    target.favImageView = null;
    target.descriptionView = null;
  }
}
