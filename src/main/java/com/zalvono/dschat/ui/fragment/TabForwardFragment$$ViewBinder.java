/*
 * Wires the views of an inflated forward layout into a TabForwardFragment's fields and clears them
 * again. bind looks up each view by id through the supplied finder, using ButterKnife's required
 * lookup that errors when the id is absent from the layout, then casts it to the field's type.
 * unbind nulls the same five fields so the fragment keeps no view references after its view is
 * torn down.
 */
package com.zalvono.dschat.ui.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.zalvono.uiguideline.R;

public class TabForwardFragment$$ViewBinder<T extends TabForwardFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The toolbar id comes from the uiguideline library's R class, while the other four ids
        // come from the app's own R, matching the fragment's Bind annotations.
        view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        target.mToolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'mToolbar'");
        view = finder.findRequiredView(source, com.zalvono.dschat.R.id.tabs, "field 'mTabLayout'");
        target.mTabLayout = (TabLayout) finder.castView(view, com.zalvono.dschat.R.id.tabs, "field 'mTabLayout'");
        view = finder.findRequiredView(source, com.zalvono.dschat.R.id.pager, "field 'mViewPager'");
        target.mViewPager = (ViewPager) finder.castView(view, com.zalvono.dschat.R.id.pager, "field 'mViewPager'");
        view = finder.findRequiredView(source, com.zalvono.dschat.R.id.recycler_layout, "field 'mRecyclerLayout'");
        target.mRecyclerLayout = (RelativeLayout) finder.castView(view, com.zalvono.dschat.R.id.recycler_layout, "field 'mRecyclerLayout'");
        view = finder.findRequiredView(source, com.zalvono.dschat.R.id.recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView = (RecyclerView) finder.castView(view, com.zalvono.dschat.R.id.recycler_view, "field 'mRecyclerView'");
    }

    @Override public void unbind(T target) {
        target.mToolbar = null;
        target.mTabLayout = null;
        target.mViewPager = null;
        target.mRecyclerLayout = null;
        target.mRecyclerView = null;
    }
}
