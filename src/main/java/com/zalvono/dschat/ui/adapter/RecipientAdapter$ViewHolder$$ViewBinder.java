/*
 * Binds a RecipientAdapter.ViewHolder by finding the platform's android.R.id.text1 view inside
 * source and storing it as displayView; unbind sets that field back to null.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

public class RecipientAdapter$ViewHolder$$ViewBinder<T extends RecipientAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.text1, "field 'displayView'");
    target.displayView = finder.castView(view, android.R.id.text1, "field 'displayView'");
  }

  @Override public void unbind(T target) {
    target.displayView = null;
  }
}
