/*
 * Assigns the three view fields of SearchChannelFragment from its inflated layout and clears them
 * again, so the fragment's @Bind fields become usable after ButterKnife.bind.
 */
package com.zalvono.dschat.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.zalvono.dschat.R;

/**
 * Binds the views on SearchChannelFragment. findRequiredView fails if a view is absent. The
 * empty-view ids come from com.zalvono.dschat.baidu.R.
 */
public class SearchChannelFragment$$ViewBinder<T extends SearchChannelFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // castView checks that the found view is a RecyclerView before the assignment.
    target.mRecyclerView = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'"), R.id.recycler_view, "field 'mRecyclerView'");
    // No cast step is needed here because the field is a plain View.
    target.mEmptyView = (View) finder.findRequiredView(source, com.zalvono.dschat.baidu.R.id.empty_view, "field 'mEmptyView'");
    target.mEmptyImageView = (ImageView) finder.castView((View) finder.findRequiredView(source, com.zalvono.dschat.baidu.R.id.empty_image_view, "field 'mEmptyImageView'"), com.zalvono.dschat.baidu.R.id.empty_image_view, "field 'mEmptyImageView'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields means the fragment keeps no references to views after unbinding.
    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mEmptyImageView = null;
  }
}
