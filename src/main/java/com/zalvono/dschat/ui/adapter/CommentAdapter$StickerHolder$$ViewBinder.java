/*
 * Builds the sticker row on the avatar-row binding. The parent first binds the avatar, initial,
 * name and creation-time views plus the avatar tap, then this class adds the post layout,
 * exclamation and sticker views. unbind clears them in the same parent-first order.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;

public class CommentAdapter$StickerHolder$$ViewBinder<T extends CommentAdapter.StickerHolder> extends CommentAdapter$AvatarHolder$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.post_layout, "field 'postLayout' and method 'onClick'");
    target.postLayout = finder.castView(view, R.id.post_layout, "field 'postLayout'");
    // Unlike the other handlers, this one passes the tapped view to onClick. Because the listener
    // is set only here, that view is the post layout.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.exclamation, "field 'exclamationView'");
    target.exclamationView = finder.castView(view, R.id.exclamation, "field 'exclamationView'");
    view = finder.findRequiredView(source, R.id.sticker, "field 'stickerView'");
    target.stickerView = finder.castView(view, R.id.sticker, "field 'stickerView'");
  }

  @Override
  public void unbind(T target) {
    // The avatar tap listener and the onClick listener remain set on their views after the fields
    // are cleared.
    super.unbind(target);
    target.postLayout = null;
    target.exclamationView = null;
    target.stickerView = null;
  }
}
