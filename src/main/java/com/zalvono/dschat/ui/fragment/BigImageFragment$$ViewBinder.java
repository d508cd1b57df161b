/*
 * Binds BigImageFragment's toolbar and pager fields to views in its inflated layout and clears
 * them again. ButterKnife.bind triggers bind after inflation, and unbind is reached through
 * ButterKnife.unbind.
 */
package com.zalvono.dschat.ui.fragment;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.zalvono.uiguideline.R;

public class BigImageFragment$$ViewBinder<T extends BigImageFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The toolbar id comes from the uiguideline library's R and the pager id from the app's
        // own R; a missing view makes findRequiredView fail.
        target.mToolbar = (Toolbar) finder.castView((View)finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'"), R.id.toolbar, "field 'mToolbar'");
        target.mPager = (ViewPager) finder.castView((View)finder.findRequiredView(source, com.zalvono.dschat.R.id.pager, "field 'mPager'"), com.zalvono.dschat.R.id.pager, "field 'mPager'");
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields leaves the fragment holding no view references after its view is
        // destroyed.
        target.mToolbar = null;
        target.mPager = null;
    }
}
