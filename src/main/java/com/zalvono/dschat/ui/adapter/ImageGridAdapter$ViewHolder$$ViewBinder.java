/*
 * Connects an ImageGridAdapter.ViewHolder to its item layout. bind finds the check and thumb views
 * by id and stores them in the holder. It also sets click listeners that pass taps to onImageCheck
 * and onImageClick, and unbind clears both view fields.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;
import com.zalvono.dschat.widget.ToggleImageView;

public class ImageGridAdapter$ViewHolder$$ViewBinder<T extends ImageGridAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.check, "field 'checkImageView' and method 'onImageCheck'");
    target.checkImageView = finder.castView(view, R.id.check, "field 'checkImageView'");
    // DebouncingOnClickListener ignores rapid repeat clicks. The listener captures the final
    // target, so taps still reach the holder's methods.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onImageCheck();
      }
    });
    view = finder.findRequiredView(source, R.id.thumb, "field 'thumbView' and method 'onImageClick'");
    target.thumbView = finder.castView(view, R.id.thumb, "field 'thumbView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onImageClick();
      }
    });
  }

  /**
   * Only the field references are cleared here, because the listeners set in bind stay attached to
   * the views.
   */
  @Override public void unbind(T target) {
    target.checkImageView = null;
    target.thumbView = null;
  }
}
