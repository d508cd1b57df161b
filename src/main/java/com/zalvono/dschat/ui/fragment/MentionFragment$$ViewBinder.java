/*
 * Fills MentionFragment's recycler view, empty-state container and empty-state image fields from a
 * layout source through the ButterKnife Finder, casting each to its field type; unbind sets the
 * same three fields back to null.
 */
package com.zalvono.dschat.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.zalvono.dschat.R;

public class MentionFragment$$ViewBinder<T extends com.zalvono.dschat.ui.fragment.MentionFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
        view = finder.findRequiredView(source, com.zalvono.dschat.baidu.R.id.empty_view, "field 'mEmptyView'");
        // The empty view is stored as a plain View, so unlike the other two fields no cast is
        // needed.
        target.mEmptyView = view;
        view = finder.findRequiredView(source, com.zalvono.dschat.baidu.R.id.empty_image_view, "field 'mEmptyImageView'");
        target.mEmptyImageView = finder.castView(view, com.zalvono.dschat.baidu.R.id.empty_image_view, "field 'mEmptyImageView'");
    }

    @Override
    public void unbind(T target) {
        target.mRecyclerView = null;
        target.mEmptyView = null;
        target.mEmptyImageView = null;
    }
}
