/*
 * Binds a file-attachment row on top of the message-row binding. The parent binds its fields
 * first, then this class binds the system, filename, image, title and size views and routes taps
 * to open. unbind works in the same order: parent fields first, then this class's own.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;

public class CommentAdapter$FileHolder$$ViewBinder<T extends CommentAdapter.FileHolder> extends CommentAdapter$MessageHolder$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Runs first so the parent's fields are set before the file-specific ones, and a missing
    // parent view fails before any lookup here.
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.system, "field 'systemView'");
    target.systemView = finder.castView(view, R.id.system, "field 'systemView'");
    view = finder.findRequiredView(source, R.id.filename, "field 'filenameView' and method 'open'");
    target.filenameView = finder.castView(view, R.id.filename, "field 'filenameView'");
    // Both the filename and the file_attachment block call open. Unlike the image row, the image
    // view itself gets no click here.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.open();
      }
    });
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.size, "field 'sizeView'");
    target.sizeView = finder.castView(view, R.id.size, "field 'sizeView'");
    // This lookup only attaches a click and stores no field, so unbind has nothing to clear for
    // file_attachment.
    view = finder.findRequiredView(source, R.id.file_attachment, "method 'open'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.open();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // The listeners set in bind stay on their views; only the field references are dropped.
    super.unbind(target);
    target.systemView = null;
    target.filenameView = null;
    target.imageView = null;
    target.titleView = null;
    target.sizeView = null;
  }
}
