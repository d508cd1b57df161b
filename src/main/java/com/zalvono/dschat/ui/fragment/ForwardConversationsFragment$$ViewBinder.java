/*
 * Binds the forward-conversations fragment's views once its layout exists. It finds the list and
 * filter views by id, stores them in the fragment's fields, and sends each finished edit of the
 * filter text to afterFilterChanged. unbind clears both fields, so the fragment keeps no view
 * references after that.
 */
package com.zalvono.dschat.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvono.dschat.R;

public class ForwardConversationsFragment$$ViewBinder<T extends ForwardConversationsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.filter, "field 'mFilterView' and method 'afterFilterChanged'");
    target.mFilterView = finder.castView(view, R.id.filter, "field 'mFilterView'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.afterFilterChanged(editable);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mFilterView = null;
  }
}
