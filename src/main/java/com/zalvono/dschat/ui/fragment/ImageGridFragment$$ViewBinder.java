/*
 * Wires an ImageGridFragment's toolbar, spinner and recycler view into its fields and clears them
 * again. bind looks up each view by id, fails if any of them is missing, and casts it into the
 * target's field. It also forwards each spinner selection's position to onSpinnerItemSelected.
 * unbind nulls the same three fields, so the fragment keeps no views once its view is gone.
 */
package com.zalvono.dschat.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.zalvono.uiguideline.R;

public class ImageGridFragment$$ViewBinder<T extends ImageGridFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The toolbar id comes from the uiguideline resource class, while the spinner and recycler
    // view ids come from the app's own R.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.spinner, "field 'mSpinner' and method 'onSpinnerItemSelected'");
    target.mSpinner = finder.castView(view, com.zalvono.dschat.R.id.spinner, "field 'mSpinner'");
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        target.onSpinnerItemSelected(position);
      }

      // Clearing the spinner selection is ignored, so only real selections reach the fragment.
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, com.zalvono.dschat.R.id.recycler_view, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mSpinner = null;
    target.mRecyclerView = null;
  }
}
