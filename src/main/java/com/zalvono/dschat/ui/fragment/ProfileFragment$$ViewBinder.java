/*
 * Wires the profile screen's views into a ProfileFragment. bind looks up each required view by ID
 * in the given source, casts it and stores it in the fragment's matching field. It also attaches a
 * click listener to the operation button that calls the fragment's operate method. unbind clears
 * the same eight fields, so the fragment keeps no view references once its views are gone.
 */
package com.zalvono.dschat.ui.fragment;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.uiguideline.R;

public class ProfileFragment$$ViewBinder<T extends com.zalvono.dschat.ui.fragment.ProfileFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The toolbar ID comes from the com.zalvono.uiguideline resources, while every other ID here
    // uses com.zalvono.dschat.R. If a required view is absent, the lookup fails with an error that
    // names the quoted field.
    target.mToolbar = finder.castView(finder.<Toolbar>findRequiredView(source, R.id.toolbar, "field 'mToolbar'"), R.id.toolbar, "field 'mToolbar'");
    target.mAvatarView = finder.castView(finder.<ImageView>findRequiredView(source, com.zalvono.dschat.R.id.avatar, "field 'mAvatarView'"), com.zalvono.dschat.R.id.avatar, "field 'mAvatarView'");
    target.mNameView = finder.castView(finder.<TextView>findRequiredView(source, com.zalvono.dschat.R.id.name, "field 'mNameView'"), com.zalvono.dschat.R.id.name, "field 'mNameView'");
    target.mTimeView = finder.castView(finder.<TextView>findRequiredView(source, com.zalvono.dschat.R.id.time, "field 'mTimeView'"), com.zalvono.dschat.R.id.time, "field 'mTimeView'");
    target.mEmailView = finder.castView(finder.<TextView>findRequiredView(source, com.zalvono.dschat.R.id.email, "field 'mEmailView'"), com.zalvono.dschat.R.id.email, "field 'mEmailView'");
    target.mDescriptionLayout = finder.castView(finder.<LinearLayout>findRequiredView(source, com.zalvono.dschat.R.id.description_layout, "field 'mDescriptionLayout'"), com.zalvono.dschat.R.id.description_layout, "field 'mDescriptionLayout'");
    target.mDescriptionView = finder.castView(finder.<TextView>findRequiredView(source, com.zalvono.dschat.R.id.description, "field 'mDescriptionView'"), com.zalvono.dschat.R.id.description, "field 'mDescriptionView'");
    View view;
    // The operation view is looked up once and kept in a local, so the same instance serves both
    // the field and the click binding.
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.operation, "field 'operationButton' and method 'operate'");
    target.operationButton = finder.<FloatingActionButton>castView(view, com.zalvono.dschat.R.id.operation, "field 'operationButton'");
    // DebouncingOnClickListener drops clicks that arrive while an earlier one is still being
    // handled on the main thread, so a quick double tap calls operate once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View clickedView
      ) {
        target.operate();
      }
    });
  }

  /**
   * Sets exactly the fields that bind assigned back to null; the click listener set in bind is not
   * removed here.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mAvatarView = null;
    target.mNameView = null;
    target.mTimeView = null;
    target.mEmailView = null;
    target.mDescriptionLayout = null;
    target.mDescriptionView = null;
    target.operationButton = null;
  }
}
