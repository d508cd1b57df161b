/*
 * Connects an InviteFragment's layout views to its fields and two of its handlers. bind looks up
 * each required view by id through the Finder and casts it to its field's type. It also hangs a
 * TextWatcher on the filter field that forwards afterTextChanged to afterFilterChanged, and a
 * checked-change listener on the archive switch that forwards to onArchiveChange. unbind nulls the
 * six view fields; the listeners stay attached to the views themselves.
 */
package com.zalvono.dschat.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvono.uiguideline.R;

public class InviteFragment$$ViewBinder<T extends InviteFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The toolbar id comes from the imported com.zalvono.uiguideline.R, matching the field's
    // annotation. All other ids use com.zalvono.dschat.R explicitly.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, com.zalvono.dschat.R.id.recycler_view, "field 'mRecyclerView'");
    // The description names both the field and the handler so a missing view is reported for both;
    // the same view is then cast to TextView to attach the watcher, so it must be a TextView
    // subclass.
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.filter, "field 'mFilterView' and method 'afterFilterChanged'");
    target.mFilterView = finder.castView(view, com.zalvono.dschat.R.id.filter, "field 'mFilterView'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        // Only the after-change callback forwards; if the handler edits the Editable here, this
        // watcher fires again for that edit.
        target.afterFilterChanged(p0);
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.archive_layout, "field 'mArchiveLayout'");
    target.mArchiveLayout = finder.castView(view, com.zalvono.dschat.R.id.archive_layout, "field 'mArchiveLayout'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.archive, "field 'mArchiveSwitch' and method 'onArchiveChange'");
    target.mArchiveSwitch = finder.castView(view, com.zalvono.dschat.R.id.archive, "field 'mArchiveSwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Receives only the new checked state, and fires for programmatic setChecked calls as well
        // as user taps.
        target.onArchiveChange(p1);
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.selected, "field 'mSelectedView'");
    target.mSelectedView = finder.castView(view, com.zalvono.dschat.R.id.selected, "field 'mSelectedView'");
  }

  @Override
  public void unbind(T target) {
    // Only the references are cleared; the listeners added in bind remain on the views.
    target.mToolbar = null;
    target.mRecyclerView = null;
    target.mFilterView = null;
    target.mArchiveLayout = null;
    target.mArchiveSwitch = null;
    target.mSelectedView = null;
  }
}
