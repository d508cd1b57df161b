/*
 * Binds the ten view fields of MainActivity to views found by resource id, and clears those fields
 * again. bind looks up each view in the source through the Finder, casts it to the field's type
 * and stores it on the target. unbind sets every field that bind filled back to null. MainActivity
 * calls ButterKnife.bind(this) right after setContentView, so each id must exist in activity_main
 * by then.
 */
package com.zalvono.dschat.ui.activity;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvono.dschat.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup goes through findRequiredView, so an id missing from the layout fails during bind
   * instead of leaving a null field behind. The quoted field name is only the description given to
   * that lookup and cast for their error message. Lookup and cast run in pairs in field order and
   * share the one local view variable.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.unread, "field 'mUnreadView'");
    target.mUnreadView = finder.castView(view, R.id.unread, "field 'mUnreadView'");
    view = finder.findRequiredView(source, R.id.left_head, "field 'mLeftHead'");
    target.mLeftHead = finder.castView(view, R.id.left_head, "field 'mLeftHead'");
    // The toolbar id comes from the com.zalvono.uiguideline resources, not from the app's own R.
    view = finder.findRequiredView(source, com.zalvono.uiguideline.R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, com.zalvono.uiguideline.R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleView'");
    target.mTitleView = finder.castView(view, R.id.title, "field 'mTitleView'");
    view = finder.findRequiredView(source, R.id.sub_title, "field 'mSubTitleView'");
    target.mSubTitleView = finder.castView(view, R.id.sub_title, "field 'mSubTitleView'");
    view = finder.findRequiredView(source, R.id.search, "field 'mSearchView'");
    target.mSearchView = finder.castView(view, R.id.search, "field 'mSearchView'");
    view = finder.findRequiredView(source, R.id.right_head, "field 'mRightHead'");
    target.mRightHead = finder.castView(view, R.id.right_head, "field 'mRightHead'");
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'");
    target.mDrawerLayout = finder.castView(view, R.id.drawer_layout, "field 'mDrawerLayout'");
    view = finder.findRequiredView(source, R.id.left_container, "field 'mLeftLayout'");
    target.mLeftLayout = finder.castView(view, R.id.left_container, "field 'mLeftLayout'");
    view = finder.findRequiredView(source, R.id.right_container, "field 'mRightLayout'");
    target.mRightLayout = finder.castView(view, R.id.right_container, "field 'mRightLayout'");
  }

  /**
   * Only the target's references are dropped. The views themselves, their listeners and their
   * layout are left untouched.
   */
  @Override
  public void unbind(T target) {
    target.mUnreadView = null;
    target.mLeftHead = null;
    target.mToolbar = null;
    target.mTitleView = null;
    target.mSubTitleView = null;
    target.mSearchView = null;
    target.mRightHead = null;
    target.mDrawerLayout = null;
    target.mLeftLayout = null;
    target.mRightLayout = null;
  }
}
