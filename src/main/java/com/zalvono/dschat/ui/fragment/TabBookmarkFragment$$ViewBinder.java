/*
 * Fills a TabBookmarkFragment's tab strip and pager fields from the views with ids tabs and pager
 * under the given source, and nulls both on unbind so the fragment keeps no stale view references.
 */
package com.zalvono.dschat.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.zalvono.dschat.R;

public class TabBookmarkFragment$$ViewBinder<T extends com.zalvono.dschat.ui.fragment.TabBookmarkFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tabs, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tabs, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.pager, "field 'mViewPager'");
  }

  @Override public void unbind(T target) {
    target.mTabLayout = null;
    target.mViewPager = null;
  }
}
