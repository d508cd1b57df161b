/*
 * Connects NamedInviteFragment's view fields to the views of an inflated layout and clears them
 * again. bind looks up each required view by id and casts it into the target's field. It also
 * hooks the filter text box to afterFilterChanged. unbind nulls the same four fields, so the
 * target holds no view references afterwards.
 */
package com.zalvono.dschat.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvono.dschat.R;

public class NamedInviteFragment$$ViewBinder<T extends NamedInviteFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails instead of returning null when the id is missing, and the string
        // names the field for that error message.
        view = finder.findRequiredView(source, com.zalvono.uiguideline.R.id.toolbar, "field 'mToolbar'");
        target.mToolbar = finder.castView(view, com.zalvono.uiguideline.R.id.toolbar, "field 'mToolbar'");
        view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
        // The filter view is both a field and the source of text events, so it is looked up once
        // and reused for the listener.
        view = finder.findRequiredView(source, R.id.filter, "field 'mFilterView' and method 'afterFilterChanged'");
        target.mFilterView = finder.castView(view, R.id.filter, "field 'mFilterView'");
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the after-change event is forwarded, with the live Editable, so the target
                // can edit the text in place.
                target.afterFilterChanged(editable);
            }
        });
        view = finder.findRequiredView(source, R.id.selected, "field 'mSelectedView'");
        target.mSelectedView = finder.castView(view, R.id.selected, "field 'mSelectedView'");
    }

    @Override
    public void unbind(T target) {
        target.mToolbar = null;
        target.mRecyclerView = null;
        target.mFilterView = null;
        target.mSelectedView = null;
    }

}
