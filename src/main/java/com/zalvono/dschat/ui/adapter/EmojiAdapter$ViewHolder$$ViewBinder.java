/*
 * Looks up the emoji view by resource id in the source view and stores it in the holder's
 * emojiView.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.zalvono.dschat.R;

public class EmojiAdapter$ViewHolder$$ViewBinder<T extends EmojiAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.emoji, "field 'emojiView'");
        target.emojiView = finder.castView(view, R.id.emoji, "field 'emojiView'");
    }

    @Override
    public void unbind(T target) {
        // Dropping this reference lets the unbound holder release the view it held.
        target.emojiView = null;
    }
}
