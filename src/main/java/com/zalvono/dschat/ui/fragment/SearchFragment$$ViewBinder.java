/*
 * Looks up the three views that SearchFragment marks with @Bind inside the given source and stores
 * them in its fields, failing if any is missing. unbind nulls the same three fields, so the
 * fragment keeps no view references once its view is gone.
 */
package com.zalvono.dschat.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.zalvono.dschat.R;

public class SearchFragment$$ViewBinder<T extends com.zalvono.dschat.ui.fragment.SearchFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dummy, "field 'mDummyView'");
    target.mDummyView = view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    // castView converts the found view to the field's RecyclerView type and uses the id and
    // description only to report a failed cast.
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.no_result, "field 'noResultView'");
    target.noResultView = finder.castView(view, R.id.no_result, "field 'noResultView'");
  }

  @Override
  public void unbind(T target) {
    target.mDummyView = null;
    target.mRecyclerView = null;
    target.noResultView = null;
  }
}
