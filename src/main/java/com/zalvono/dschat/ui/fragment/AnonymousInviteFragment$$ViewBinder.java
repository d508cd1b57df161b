/*
 * Wires an AnonymousInviteFragment to its inflated layout. bind looks up six required views by id
 * and casts each into the matching target field. It attaches listeners that forward filter text
 * edits to afterFilterChanged and switch toggles to onEncryptChanged. unbind nulls the same six
 * fields, so the fragment keeps no view references after its view is gone.
 */
package com.zalvono.dschat.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvono.uiguideline.R;

public class AnonymousInviteFragment$$ViewBinder<T extends AnonymousInviteFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The toolbar id comes from the uiguideline R class while every other id comes from the app's
    // own R, and findRequiredView throws if any of them is absent from the inflated layout.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, com.zalvono.dschat.R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.filter, "field 'mFilterView' and method 'afterFilterChanged'");
    target.mFilterView = finder.castView(view, com.zalvono.dschat.R.id.filter, "field 'mFilterView'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }
      @Override
      public void afterTextChanged(Editable p0) {
        target.afterFilterChanged(p0);
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.encrypt_layout, "field 'mEncryptLayout'");
    target.mEncryptLayout = finder.castView(view, com.zalvono.dschat.R.id.encrypt_layout, "field 'mEncryptLayout'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.encrypt, "field 'mEncryptSwitch' and method 'onEncryptChanged'");
    target.mEncryptSwitch = finder.castView(view, com.zalvono.dschat.R.id.encrypt, "field 'mEncryptSwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onEncryptChanged(p1);
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.selected, "field 'mSelectedView'");
    target.mSelectedView = finder.castView(view, com.zalvono.dschat.R.id.selected, "field 'mSelectedView'");
  }

  @Override
  public void unbind(T target) {
    target.mToolbar = null;
    target.mRecyclerView = null;
    target.mFilterView = null;
    target.mEncryptLayout = null;
    target.mEncryptSwitch = null;
    target.mSelectedView = null;
  }
}
