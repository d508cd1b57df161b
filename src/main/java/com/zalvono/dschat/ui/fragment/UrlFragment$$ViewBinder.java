/*
 * Fills the four view fields of a UrlFragment from a view hierarchy and clears them again. bind
 * looks each id up under source through the finder and casts where the field type needs it; unbind
 * nulls the same fields so the fragment keeps no views after its view is torn down.
 */
package com.zalvono.dschat.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvono.dschat.R;

public class UrlFragment$$ViewBinder<T extends UrlFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The recycler view id comes from com.zalvono.dschat.R, as in its @Bind annotation; the
    // empty-state ids come from the baidu R class.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, com.zalvono.dschat.baidu.R.id.empty_view, "field 'mEmptyView'");
    // mEmptyView is declared as a plain View, so it needs no cast.
    target.mEmptyView = view;
    view = finder.findRequiredView(source, com.zalvono.dschat.baidu.R.id.empty_image_view, "field 'mEmptyImageView'");
    target.mEmptyImageView = finder.castView(view, com.zalvono.dschat.baidu.R.id.empty_image_view, "field 'mEmptyImageView'");
    view = finder.findRequiredView(source, com.zalvono.dschat.baidu.R.id.empty_text_view, "field 'mEmptyTextView'");
    target.mEmptyTextView = finder.castView(view, com.zalvono.dschat.baidu.R.id.empty_text_view, "field 'mEmptyTextView'");
  }

  @Override public void unbind(T target) {
    // UrlFragment.onDestroyView reaches this through ButterKnife.unbind.
    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mEmptyImageView = null;
    target.mEmptyTextView = null;
  }
}
