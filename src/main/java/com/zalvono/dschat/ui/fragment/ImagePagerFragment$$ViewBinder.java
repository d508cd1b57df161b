/*
 * Binds the image pager fragment's toolbar and ViewPager. The toolbar id comes from the
 * uiguideline resources and the pager id from the app's own resources. unbind clears both fields.
 */
package com.zalvono.dschat.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.zalvono.uiguideline.R;

public class ImagePagerFragment$$ViewBinder<T extends ImagePagerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, com.zalvono.dschat.R.id.view_pager, "field 'mViewPager'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mViewPager = null;
  }
}
