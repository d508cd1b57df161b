/*
 * Fills the holder's textView and iconView from the item view through ButterKnife's Finder,
 * looking each up by resource id and casting it to the field's type; a missing view makes
 * findRequiredView fail with the quoted field name.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvono.dschat.R;

public class DropDownAdapter$ItemViewHolder$$ViewBinder<T extends DropDownAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_drop_down, "field 'textView'");
        target.textView = finder.castView(view, R.id.tv_drop_down, "field 'textView'");
        view = finder.findRequiredView(source, R.id.iv_check, "field 'iconView'");
        target.iconView = finder.castView(view, R.id.iv_check, "field 'iconView'");
    }

    @Override
    public void unbind(T target) {
        // Clearing both references after the holder is released stops it from keeping the old
        // views alive.
        target.textView = null;
        target.iconView = null;
    }
}
