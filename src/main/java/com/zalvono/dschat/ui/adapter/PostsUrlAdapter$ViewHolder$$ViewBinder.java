/*
 * Connects a PostsUrlAdapter.ViewHolder to its inflated card layout. bind looks up each required
 * view by id, casts it into the matching holder field, and attaches debounced click listeners: a
 * tap on the link area calls onClickUrl, and a tap on the more button calls option with the tapped
 * view. unbind nulls the six view fields but leaves both listeners attached to their views.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;

public class PostsUrlAdapter$ViewHolder$$ViewBinder<T extends PostsUrlAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and the quoted description
    // names the field in that error.
    view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.create_time, "field 'createTimeView'");
    target.createTimeView = finder.castView(view, R.id.create_time, "field 'createTimeView'");
    view = finder.findRequiredView(source, R.id.url_root, "field 'urlLayout'");
    target.urlLayout = finder.castView(view, R.id.url_root, "field 'urlLayout'");
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.url, "field 'urlView'");
    target.urlView = finder.castView(view, R.id.url, "field 'urlView'");
    // The link area itself is never stored in a field; only its listener is kept, and that
    // listener reaches the holder through the captured target.
    view = finder.findRequiredView(source, R.id.url_layout, "method 'onClickUrl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickUrl();
      }
    });
    view = finder.findRequiredView(source, R.id.more_click, "method 'option'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.option(p0);
      }
    });
  }

  /**
   * Only the fields are cleared, so the views themselves can still deliver clicks to the target
   * after unbind.
   */
  @Override public void unbind(T target) {
    target.nameView = null;
    target.createTimeView = null;
    target.urlLayout = null;
    target.imageView = null;
    target.titleView = null;
    target.urlView = null;
  }
}
