/*
 * Binds an image-message row on top of the message-row binding. After the parent's fields are set,
 * it stores the system, filename and image views, and a tap on either the filename or the image
 * calls open.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;

public class CommentAdapter$ImageHolder$$ViewBinder<T extends CommentAdapter.ImageHolder> extends CommentAdapter$MessageHolder$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.system, "field 'systemView'");
    target.systemView = finder.castView(view, R.id.system, "field 'systemView'");
    view = finder.findRequiredView(source, R.id.filename, "field 'filenameView' and method 'open'");
    target.filenameView = finder.castView(view, R.id.filename, "field 'filenameView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.open();
      }
    });
    // The image is a second tap target for the same open handler, and this row has no title or
    // size views to look up.
    view = finder.findRequiredView(source, R.id.image, "field 'imageView' and method 'open'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.open();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Parent fields are cleared first, mirroring the order used in bind.
    super.unbind(target);
    target.systemView = null;
    target.filenameView = null;
    target.imageView = null;
  }
}
