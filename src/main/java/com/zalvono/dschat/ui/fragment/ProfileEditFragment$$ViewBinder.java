/*
 * Fills a profile edit fragment's view fields from a layout source and routes its view events to
 * the fragment's handlers. bind looks up each view, stores it in the matching target field and
 * attaches listeners. Clicks on the avatar and on the camera view both call camera(). Text changes
 * on the nickname, email and description fields reach their after-change handlers. unbind clears
 * the stored view fields so the fragment stops holding the views.
 */
package com.zalvono.dschat.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.uiguideline.R;

public class ProfileEditFragment$$ViewBinder<T extends ProfileEditFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The toolbar id comes from the shared guideline R class, while every other id uses the app's
    // own R class; the quoted text names the field in the error raised when a required view is
    // missing.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.avatar, "field 'mAvatarView' and method 'camera'");
    target.mAvatarView = finder.castView(view, com.zalvono.dschat.R.id.avatar, "field 'mAvatarView'");
    // The debouncing listener drops a click that follows too closely on an earlier one, so one tap
    // cannot open the photo dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.camera();
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.nickname_input_Layout, "field 'mNicknameInputLayout'");
    target.mNicknameInputLayout = finder.castView(view, com.zalvono.dschat.R.id.nickname_input_Layout, "field 'mNicknameInputLayout'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.nickname, "field 'mNicknameText' and method 'afterNicknameChanged'");
    target.mNicknameText = finder.castView(view, com.zalvono.dschat.R.id.nickname, "field 'mNicknameText'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }
      
      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }
      
      @Override
      public void afterTextChanged(Editable p0) {
        // The Editable itself is passed so the handler can strip a trailing newline in place.
        target.afterNicknameChanged(p0);
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.email_input_Layout, "field 'mEmailInputLayout'");
    target.mEmailInputLayout = finder.castView(view, com.zalvono.dschat.R.id.email_input_Layout, "field 'mEmailInputLayout'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.email, "field 'mEmailText' and method 'afterEmailChanged'");
    target.mEmailText = finder.castView(view, com.zalvono.dschat.R.id.email, "field 'mEmailText'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }
      
      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }
      
      @Override
      public void afterTextChanged(Editable p0) {
        target.afterEmailChanged(p0);
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.description, "field 'mDescriptionText' and method 'afterDescriptionChanged'");
    target.mDescriptionText = finder.castView(view, com.zalvono.dschat.R.id.description, "field 'mDescriptionText'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }
      
      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }
      
      @Override
      public void afterTextChanged(Editable p0) {
        // This handler takes no argument because it only re-checks whether Save should be enabled.
        target.afterDescriptionChanged();
      }
    });
    // The camera view is looked up only to attach its click listener and is stored in no field.
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.camera, "method 'camera'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.camera();
      }
    });
  }

  /**
   * Only the field references are cleared; the listeners stay attached to the views until those
   * views are discarded.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mAvatarView = null;
    target.mNicknameInputLayout = null;
    target.mNicknameText = null;
    target.mEmailInputLayout = null;
    target.mEmailText = null;
    target.mDescriptionText = null;
  }
}
