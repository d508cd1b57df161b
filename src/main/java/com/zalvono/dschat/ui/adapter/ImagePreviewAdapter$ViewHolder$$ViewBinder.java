/*
 * Wires a preview item's views to its holder: the check view fills checkImageView and calls
 * onImageCheck on click, the thumb view fills thumbView and calls onImageClick.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;
import com.zalvono.dschat.widget.ToggleImageView;

public class ImagePreviewAdapter$ViewHolder$$ViewBinder<T extends ImagePreviewAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the layout lacks this id; the description string names the field
    // and method in that error.
    view = finder.findRequiredView(source, R.id.check, "field 'checkImageView' and method 'onImageCheck'");
    target.checkImageView = finder.<ToggleImageView>castView(view, R.id.check, "field 'checkImageView'");
    // DebouncingOnClickListener drops rapid repeat clicks before doClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onImageCheck();
      }
    });
    view = finder.findRequiredView(source, R.id.thumb, "field 'thumbView' and method 'onImageClick'");
    target.thumbView = finder.<ImageView>castView(view, R.id.thumb, "field 'thumbView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onImageClick();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners stay set on both views.
   */
  @Override public void unbind(T target) {
    target.checkImageView = null;
    target.thumbView = null;
  }
}
