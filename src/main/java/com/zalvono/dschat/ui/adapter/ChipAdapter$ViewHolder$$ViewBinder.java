/*
 * Connects the four child views of a chip row to the fields of ChipAdapter.ViewHolder, and
 * disconnects them again. bind looks up each view id under the source and casts it to the field's
 * type. unbind nulls the same four fields so the holder no longer references the views.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.zalvono.dschat.R;

public class ChipAdapter$ViewHolder$$ViewBinder<T extends ChipAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView reports the quoted field name when the id is absent, so a layout that lacks
    // any of these ids fails during bind.
    view = finder.findRequiredView(source, R.id.hashtag, "field 'hashtagView'");
    target.hashtagView = finder.castView(view, R.id.hashtag, "field 'hashtagView'");
    view = finder.findRequiredView(source, R.id.emoji_layout, "field 'emojiLayout'");
    target.emojiLayout = finder.castView(view, R.id.emoji_layout, "field 'emojiLayout'");
    view = finder.findRequiredView(source, R.id.emoji, "field 'emojiView'");
    target.emojiView = finder.castView(view, R.id.emoji, "field 'emojiView'");
    view = finder.findRequiredView(source, R.id.vote, "field 'voteView'");
    target.voteView = finder.castView(view, R.id.vote, "field 'voteView'");
  }

  @Override public void unbind(T target) {
    target.hashtagView = null;
    target.emojiLayout = null;
    target.emojiView = null;
    target.voteView = null;
  }
}
