/*
 * Connects a HashtagFragment to its layout. bind looks up the toolbar, the input layout, the text
 * field and the list by id, stores them in the fragment and forwards each finished edit of the
 * text field to afterInputChanged. unbind clears the four fields again.
 */
package com.zalvono.dschat.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvono.uiguideline.R;

/**
 * Here R is the uiguideline one, used for the toolbar id, so every app view id is written with the
 * full com.zalvono.dschat.R.
 */
public class HashtagFragment$$ViewBinder<T extends HashtagFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.hashtag_input_Layout, "field 'mHashtagInputLayout'");
    target.mHashtagInputLayout = finder.castView(view, com.zalvono.dschat.R.id.hashtag_input_Layout, "field 'mHashtagInputLayout'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.hashtag, "field 'mHashtagText' and method 'afterInputChanged'");
    target.mHashtagText = finder.castView(view, com.zalvono.dschat.R.id.hashtag, "field 'mHashtagText'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override public void afterTextChanged(
        Editable editable) {
        target.afterInputChanged(editable);
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, com.zalvono.dschat.R.id.recycler_view, "field 'mRecyclerView'");
  }

  /**
   * Clears the view references; the text watcher is not removed and stays on the old field.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mHashtagInputLayout = null;
    target.mHashtagText = null;
    target.mRecyclerView = null;
  }
}
