/*
 * Binds the promote-channel form's views into a PromoteChannelFragment. bind finds and casts the
 * toolbar, title layout, title field and description field into the fragment's fields. It also
 * hooks changes to the title text to the fragment's afterInputChanged. unbind nulls those four
 * fields.
 */
package com.zalvono.dschat.ui.fragment;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvono.uiguideline.R;

public class PromoteChannelFragment$$ViewBinder<T extends com.zalvono.dschat.ui.fragment.PromoteChannelFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mToolbar = finder.castView(finder.<Toolbar>findRequiredView(source, R.id.toolbar, "field 'mToolbar'"), R.id.toolbar, "field 'mToolbar'");
    target.mTitleInputLayout = finder.castView(finder.<TextInputLayout>findRequiredView(source, com.zalvono.dschat.R.id.title_input_Layout, "field 'mTitleInputLayout'"), com.zalvono.dschat.R.id.title_input_Layout, "field 'mTitleInputLayout'");
    View view;
    // The title view is looked up once and used for both the field and the text watcher.
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.title, "field 'mTitleText' and method 'afterInputChanged'");
    target.mTitleText = finder.castView(view, com.zalvono.dschat.R.id.title, "field 'mTitleText'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      // Only the after-change callback is forwarded; this one and beforeTextChanged are left
      // empty.
      @Override
      public void onTextChanged(
        CharSequence sequence,
        int start,
        int before,
        int count
      ) {
      }

      @Override
      public void beforeTextChanged(
        CharSequence sequence,
        int start,
        int count,
        int after
      ) {
      }

      @Override
      public void afterTextChanged(
        Editable editable
      ) {
        // Passes the live Editable, so edits the fragment makes to it change the field's text
        // directly.
        target.afterInputChanged(editable);
      }
    });
    target.mDescriptionText = finder.castView(finder.<EditText>findRequiredView(source, com.zalvono.dschat.R.id.description, "field 'mDescriptionText'"), com.zalvono.dschat.R.id.description, "field 'mDescriptionText'");
  }

  /**
   * The text watcher added in bind is not removed here.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mTitleInputLayout = null;
    target.mTitleText = null;
    target.mDescriptionText = null;
  }
}
