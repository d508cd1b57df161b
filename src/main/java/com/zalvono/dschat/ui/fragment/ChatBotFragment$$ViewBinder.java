/*
 * Connects a ChatBotFragment to its layout. bind stores the toolbar, the list and the filter
 * field, and sends each finished edit of the filter text to afterFilterChanged; unbind nulls the
 * three fields.
 */
package com.zalvono.dschat.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvono.uiguideline.R;

public class ChatBotFragment$$ViewBinder<T extends ChatBotFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, com.zalvono.dschat.R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.filter, "field 'mFilterView' and method 'afterFilterChanged'");
    target.mFilterView = finder.castView(view, com.zalvono.dschat.R.id.filter, "field 'mFilterView'");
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
    target.mToolbar = null;
    target.mRecyclerView = null;
    target.mFilterView = null;
  }
}
