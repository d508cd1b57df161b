/*
 * Wires a CreatePassphraseFragment to its inflated layout. bind looks up the two input layouts and
 * two edit texts by id and casts each into the matching target field. It also hangs a TextWatcher
 * on each edit text, so only the after-change event reaches the fragment's afterPasscodeChanged or
 * afterConfirmChanged. unbind clears the four fields again.
 */
package com.zalvono.dschat.ui.fragment;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvono.dschat.R;

public class CreatePassphraseFragment$$ViewBinder<T extends CreatePassphraseFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is only the label used in the failure message when a required id
    // cannot be found in the source view hierarchy.
    view = finder.findRequiredView(source, R.id.passcode_Layout, "field 'mPasscodeInputLayout'");
    target.mPasscodeInputLayout = finder.castView(view, R.id.passcode_Layout, "field 'mPasscodeInputLayout'");
    view = finder.findRequiredView(source, R.id.passcode, "field 'mPasscodeText' and method 'afterPasscodeChanged'");
    target.mPasscodeText = finder.castView(view, R.id.passcode, "field 'mPasscodeText'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.afterPasscodeChanged(s);
      }
    });
    view = finder.findRequiredView(source, R.id.confirm_Layout, "field 'mConfirmInputLayout'");
    target.mConfirmInputLayout = finder.castView(view, R.id.confirm_Layout, "field 'mConfirmInputLayout'");
    view = finder.findRequiredView(source, R.id.confirm, "field 'mConfirmText' and method 'afterConfirmChanged'");
    target.mConfirmText = finder.castView(view, R.id.confirm, "field 'mConfirmText'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.afterConfirmChanged(s);
      }
    });
  }

  /**
   * Clears each field set in bind, so the fragment holds no view references after onDestroyView
   * calls ButterKnife.unbind.
   */
  @Override public void unbind(T target) {
    target.mPasscodeInputLayout = null;
    target.mPasscodeText = null;
    target.mConfirmInputLayout = null;
    target.mConfirmText = null;
  }
}
