/*
 * Fills MemberFragment's five view fields from a layout source through the ButterKnife Finder, and
 * connects the invite row's clicks and the filter field's text edits to the fragment's onInvite
 * and afterFilterChanged. bind looks up each id, casts it to the field's type and stores it on the
 * target. unbind sets the same five fields back to null, so the fragment keeps no references to
 * views that have been torn down.
 */
package com.zalvono.dschat.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.uiguideline.R;

public class MemberFragment$$ViewBinder<T extends com.zalvono.dschat.ui.fragment.MemberFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The toolbar id comes from the uiguideline R class while the other ids come from the
        // dschat R class, matching the @Bind annotations on the fragment; findRequiredView fails
        // with the quoted description if the id is absent from the layout.
        view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
        view = finder.findRequiredView(source, com.zalvono.dschat.R.id.edit_toolbar, "field 'mEditToolbar'");
        target.mEditToolbar = finder.castView(view, com.zalvono.dschat.R.id.edit_toolbar, "field 'mEditToolbar'");
        view = finder.findRequiredView(source, com.zalvono.dschat.R.id.recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, com.zalvono.dschat.R.id.recycler_view, "field 'mRecyclerView'");
        view = finder.findRequiredView(source, com.zalvono.dschat.R.id.invite_layout, "field 'mInviteLayout' and method 'onInvite'");
        target.mInviteLayout = finder.castView(view, com.zalvono.dschat.R.id.invite_layout, "field 'mInviteLayout'");
        // The debouncing listener drops repeated clicks that arrive before the current click has
        // been handled, so a double tap opens the invite dialog only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clickedView) {
                target.onInvite(
                );
            }
        });
        view = finder.findRequiredView(source, com.zalvono.dschat.R.id.filter, "field 'mFilterView' and method 'afterFilterChanged'");
        target.mFilterView = finder.castView(view, com.zalvono.dschat.R.id.filter, "field 'mFilterView'");
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            // Only afterTextChanged forwards to the fragment; the before and during callbacks stay
            // empty because the filter needs only the final text.
            @Override
            public void afterTextChanged(Editable editable
            ) {
                // The live Editable is passed, not a copy of its text, so the fragment can change
                // the field in place, as afterFilterChanged does when it removes a trailing
                // newline.
                target.afterFilterChanged(
                    editable
                );
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Called through ButterKnife.unbind from the fragment's onDestroyView.
        target.mToolbar = null;
        target.mEditToolbar = null;
        target.mRecyclerView = null;
        target.mInviteLayout = null;
        target.mFilterView = null;
    }
}
