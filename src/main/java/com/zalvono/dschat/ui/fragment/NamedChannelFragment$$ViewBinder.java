/*
 * Looks up the fragment's toolbar, channel list and filter field in an inflated view, casts each
 * into the target's field, and forwards every finished edit of the filter text to
 * afterFilterChanged; unbind clears the same three fields so the target stops holding those views
 * after its view is torn down.
 */
package com.zalvono.dschat.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvono.uiguideline.R;

public class NamedChannelFragment$$ViewBinder<T extends NamedChannelFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // R.id.toolbar resolves to the imported com.zalvono.uiguideline.R, while the other two ids are
    // qualified with com.zalvono.dschat.R, so the layout must use the matching resource for each.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, com.zalvono.dschat.R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.filter, "field 'mFilterView' and method 'afterFilterChanged'");
    target.mFilterView = finder.castView(view, com.zalvono.dschat.R.id.filter, "field 'mFilterView'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.afterFilterChanged(s);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mRecyclerView = null;
    target.mFilterView = null;
  }
}
