/*
 * Wires a DownloadFragment's four view fields (file name, progress bar, percent and read views) to
 * views found by resource id in the given source. It clears those fields again on unbind, so bind
 * must run before the fields are used.
 */
package com.zalvono.dschat.ui.fragment;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvono.dschat.R;

public class DownloadFragment$$ViewBinder<T extends DownloadFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails rather than returning null when the id is absent, and the quoted
    // field name identifies the field in that error.
    view = finder.findRequiredView(source, R.id.filename, "field 'mFileNameView'");
    target.mFileNameView = finder.castView(view, R.id.filename, "field 'mFileNameView'");
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.percent, "field 'mPercentView'");
    target.mPercentView = finder.castView(view, R.id.percent, "field 'mPercentView'");
    view = finder.findRequiredView(source, R.id.read, "field 'mReadView'");
    target.mReadView = finder.castView(view, R.id.read, "field 'mReadView'");
  }

  /**
   * Nulls each bound field so the fragment keeps no view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.mFileNameView = null;
    target.mProgressBar = null;
    target.mPercentView = null;
    target.mReadView = null;
  }
}
