/*
 * Connects a ForgetPasscodeFragment to its inflated layout. bind looks up the two input layouts
 * and the two text fields by id and stores them in the fragment's fields. It also attaches
 * watchers that forward each field's finished edits to the fragment, and unbind clears the four
 * fields again. The quoted strings name the field or method each lookup serves, for use in the
 * error raised when a required view is absent or has the wrong type.
 */
package com.zalvono.dschat.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvono.dschat.R;

public class ForgetPasscodeFragment$$ViewBinder<T extends ForgetPasscodeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.passcode_Layout, "field 'mPasscodeInputLayout'");
    target.mPasscodeInputLayout = finder.castView(view, R.id.passcode_Layout, "field 'mPasscodeInputLayout'");
    view = finder.findRequiredView(source, R.id.passcode, "field 'mPasscodeText' and method 'afterPasscodeChanged'");
    target.mPasscodeText = finder.castView(view, R.id.passcode, "field 'mPasscodeText'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override public void afterTextChanged(
        Editable editable) {
        target.afterPasscodeChanged(editable);
      }
    });
    view = finder.findRequiredView(source, R.id.confirm_Layout, "field 'mConfirmInputLayout'");
    target.mConfirmInputLayout = finder.castView(view, R.id.confirm_Layout, "field 'mConfirmInputLayout'");
    view = finder.findRequiredView(source, R.id.confirm, "field 'mConfirmText' and method 'afterConfirmChanged'");
    target.mConfirmText = finder.castView(view, R.id.confirm, "field 'mConfirmText'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override public void afterTextChanged(
        Editable editable) {
        target.afterConfirmChanged(editable);
      }
    });
  }

  /**
   * Nulls the view references so the fragment keeps no views after its view is destroyed; the
   * watchers are not removed and stay on the old views.
   */
  @Override public void unbind(T target) {
    target.mPasscodeInputLayout = null;
    target.mPasscodeText = null;
    target.mConfirmInputLayout = null;
    target.mConfirmText = null;
  }
}
