/*
 * Finds the spinner view by id in the source, which must contain it, and assigns it to the
 * helper's spinner field; unbind sets the field back to null.
 */
package com.zalvono.dschat.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.zalvono.dschat.R;

public class SpinnerToolbarHelper$$ViewBinder<T extends SpinnerToolbarHelper> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.spinner, "field 'spinner'");
    target.spinner = finder.castView(view, R.id.spinner, "field 'spinner'");
  }

  @Override public void unbind(T target) {
    target.spinner = null;
  }
}
