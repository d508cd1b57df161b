/*
 * Binds the toolbar, the list and the filter field of SelectedMemberFragment from the given
 * source, failing if any of them is missing. It also attaches a TextWatcher to the filter field,
 * and the watcher's afterTextChanged passes the Editable on to afterFilterChanged. Each edit of
 * the filter therefore reaches the fragment, while the two other watcher callbacks do nothing. The
 * toolbar id comes from the com.zalvono.uiguideline resources, and the other two ids come from
 * com.zalvono.dschat. unbind nulls the three fields.
 */
package com.zalvono.dschat.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvono.uiguideline.R;

public class SelectedMemberFragment$$ViewBinder<T extends com.zalvono.dschat.ui.fragment.SelectedMemberFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, com.zalvono.dschat.R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.filter, "field 'mFilterView' and method 'afterFilterChanged'");
    target.mFilterView = finder.castView(view, com.zalvono.dschat.R.id.filter, "field 'mFilterView'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.afterFilterChanged(editable);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mToolbar = null;
    target.mRecyclerView = null;
    target.mFilterView = null;
  }
}
