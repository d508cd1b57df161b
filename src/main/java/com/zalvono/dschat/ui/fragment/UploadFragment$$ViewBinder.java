/*
 * Connects the upload screen's views to an UploadFragment and clears them again. bind looks up
 * each required view in the source, casts it into the matching target field, and gives the type
 * icon a debounced click listener that calls onTypeClicked. unbind nulls every field that bind
 * set, so the fragment holds no views after its view is destroyed.
 */
package com.zalvono.dschat.ui.fragment;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.widget.MsgMultiAutoCompleteTextView;
import com.zalvono.uiguideline.R;

public class UploadFragment$$ViewBinder<T extends UploadFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The toolbar id comes from the shared UI library's resource class and the others from the
    // app's own R. If a view is missing, findRequiredView fails, and the quoted field name appears
    // in its message.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.type, "field 'mTypeView' and method 'onTypeClicked'");
    target.mTypeView = finder.castView(view, com.zalvono.dschat.R.id.type, "field 'mTypeView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTypeClicked();
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.name, "field 'mNameView'");
    target.mNameView = finder.castView(view, com.zalvono.dschat.R.id.name, "field 'mNameView'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.size, "field 'mSizeView'");
    target.mSizeView = finder.castView(view, com.zalvono.dschat.R.id.size, "field 'mSizeView'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.desc, "field 'mDescView'");
    target.mDescView = finder.castView(view, com.zalvono.dschat.R.id.desc, "field 'mDescView'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mTypeView = null;
    target.mNameView = null;
    target.mSizeView = null;
    target.mDescView = null;
  }
}
