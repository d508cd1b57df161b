/*
 * Binds a RecipientChipAdapter.ViewHolder to its item views. bind looks up the number, name,
 * remove and chip views by id and stores the two text views on the holder. Taps on remove and chip
 * go to the holder's handlers through debouncing listeners. unbind clears only the two stored
 * fields.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;

public class RecipientChipAdapter$ViewHolder$$ViewBinder<T extends RecipientChipAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.number, "field 'number'");
        target.number = finder.castView(view, R.id.number, "field 'number'");
        view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
        target.nameView = finder.castView(view, R.id.name, "field 'nameView'");
        // The remove and chip views are looked up only to attach listeners and are never stored,
        // so unbind has nothing to clear for them.
        view = finder.findRequiredView(source, R.id.remove, "method 'onRemoveClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    android.view.View p0
            ) {
                target.onRemoveClick();
            }
        });
        view = finder.findRequiredView(source, R.id.chip, "method 'onChipClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    android.view.View p0
            ) {
                target.onChipClick();
            }
        });
    }

    @Override public void unbind(T target) {
        target.number = null;
        target.nameView = null;
    }
}
