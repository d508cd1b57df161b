/*
 * Wires the views of an EditPostFragment layout into the fragment's fields and routes their click,
 * focus and text events to its handler methods. bind looks up each required view by id, casts it
 * into the target's field, and then attaches the listeners. unbind nulls the same four fields so
 * the fragment stops holding the views. bind must run before the fields are used, and the fragment
 * calls unbind when its view is destroyed.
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

public class EditPostFragment$$ViewBinder<T extends com.zalvono.dschat.ui.fragment.EditPostFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    // The message view is found once and gets three listeners. The description string names every
    // member tied to this id and goes into the error raised when the view is missing.
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.message, "field 'mMessageView', method 'onClickMessage', method 'onMessageFocusChange', and method 'afterMessageChanged'");
    target.mMessageView = finder.castView(view, com.zalvono.dschat.R.id.message, "field 'mMessageView'");
    // ButterKnife's debouncing listener filters out rapid repeated clicks before calling the
    // handler.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickMessage();
        }
      });
    view.setOnFocusChangeListener(
      new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View p0, boolean p1) {
          target.onMessageFocusChange(p1);
        }
      });
    ((TextView) view).addTextChangedListener(
      new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        }

        @Override
        public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
        }

        @Override
        public void afterTextChanged(Editable p0) {
          target.afterMessageChanged(p0);
        }
      });
    // The view with id keyboard is stored in mMentionView, and its clicks drive the mention
    // toggle.
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.keyboard, "field 'mMentionView' and method 'onKeyboardClick'");
    target.mMentionView = finder.castView(view, com.zalvono.dschat.R.id.keyboard, "field 'mMentionView'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onKeyboardClick();
        }
      });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.sticker, "field 'mStickerView' and method 'onShowEmoji'");
    target.mStickerView = finder.castView(view, com.zalvono.dschat.R.id.sticker, "field 'mStickerView'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onShowEmoji();
        }
      });
  }

  @Override
  public void unbind(final T target) {
    target.mToolbar = null;
    target.mMessageView = null;
    target.mMentionView = null;
    target.mStickerView = null;
  }
}
