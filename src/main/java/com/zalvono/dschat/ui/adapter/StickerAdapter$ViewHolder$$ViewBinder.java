/*
 * Binds the sticker and emoji views of a StickerAdapter.ViewHolder by id from the source, and
 * unbind nulls both fields.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.zalvono.dschat.R;

public class StickerAdapter$ViewHolder$$ViewBinder<T extends StickerAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Optional lookup: if a layout lacks an id, this gives null and castView passes it through, so
    // either field may be null.
    view = finder.findOptionalView(source, R.id.sticker, null);
    target.stickerView = finder.castView(view, R.id.sticker, "field 'stickerView'");
    view = finder.findOptionalView(source, R.id.emoji, null);
    target.emojiView = finder.castView(view, R.id.emoji, "field 'emojiView'");
  }

  @Override public void unbind(T target) {
    target.stickerView = null;
    target.emojiView = null;
  }
}
