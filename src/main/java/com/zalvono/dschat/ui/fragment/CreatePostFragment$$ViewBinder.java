/*
 * Connects the post-composer layout to the fragment. `bind` finds each required view in `source`
 * and stores the five that have fields into `target`. It then attaches listeners that forward
 * clicks, focus changes and text changes to the fragment's handler methods. The camera, record,
 * video and file buttons get a click listener but no field. `bind` must run before any of those
 * fields are read, and `unbind` afterwards nulls the five fields so the fragment keeps no views
 * once its view is gone.
 */
package com.zalvono.dschat.ui.fragment;

import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.widget.KeyboardImageView;
import com.zalvono.dschat.widget.MsgMultiAutoCompleteTextView;
import com.zalvono.dschat.widget.ToggleImageView;
import com.zalvono.uiguideline.R;

public class CreatePostFragment$$ViewBinder<T extends com.zalvono.dschat.ui.fragment.CreatePostFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The toolbar id is taken from the separate uiguideline `R` class, while every other id below
    // comes from the app's own `R`. The description string is used only to name the binding in the
    // failure raised when a required view is absent.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.<Toolbar>castView(view, R.id.toolbar, "field 'mToolbar'");
    // This single view backs a field and three handlers, which is why the description lists all
    // four. One lookup serves the cast and every listener that follows.
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.message, "field 'mMessageView', method 'onClickMessage', method 'onMessageFocusChange', and method 'afterFilterChanged'");
    target.mMessageView = finder.<MsgMultiAutoCompleteTextView>castView(view, com.zalvono.dschat.R.id.message, "field 'mMessageView'");
    // The debouncing listener lets a quick burst of taps reach `onClickMessage` once rather than
    // once per tap; the same listener type guards every button below.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMessage();
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onMessageFocusChange(hasFocus);
      }
    });
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
        target.afterFilterChanged(editable);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });
    // The view with the keyboard id is stored as `mMentionView`, so the keyboard button and the
    // mention indicator are the same widget.
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.keyboard, "field 'mMentionView' and method 'onKeyboardClick'");
    target.mMentionView = finder.<KeyboardImageView>castView(view, com.zalvono.dschat.R.id.keyboard, "field 'mMentionView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onKeyboardClick();
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.sticker, "field 'mStickerView' and method 'onShowEmoji'");
    target.mStickerView = finder.<ToggleImageView>castView(view, com.zalvono.dschat.R.id.sticker, "field 'mStickerView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowEmoji();
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.photo, "field 'mPhotoView' and method 'onShowPhotoSelect'");
    target.mPhotoView = finder.<ToggleImageView>castView(view, com.zalvono.dschat.R.id.photo, "field 'mPhotoView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowPhotoSelect();
      }
    });
    // From here on, views are looked up only to attach a click listener; they are stored in no
    // field, so `unbind` has nothing to clear for them.
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.camera, "method 'launchCamera'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.launchCamera();
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.record, "method 'launchRecord'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.launchRecord();
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.video, "method 'launchVideo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.launchVideo();
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.file, "method 'launchFile'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.launchFile();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared. The listeners stay on the views, which go away with the
    // destroyed view hierarchy.
    target.mToolbar = null;
    target.mMessageView = null;
    target.mMentionView = null;
    target.mStickerView = null;
    target.mPhotoView = null;
  }
}
