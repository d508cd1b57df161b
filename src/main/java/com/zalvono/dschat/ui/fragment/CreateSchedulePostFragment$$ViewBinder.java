/*
 * Wires the schedule-post form's views into a CreateSchedulePostFragment and routes their events
 * to its methods. bind looks up each view by id in the source, stores it in the matching field and
 * attaches listeners that call back into the target. unbind later nulls the same fields. Every
 * lookup is required, so a layout missing any of these ids fails binding instead of leaving a null
 * field.
 */
package com.zalvono.dschat.ui.fragment;

import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;
import com.zalvono.dschat.widget.KeyboardImageView;
import com.zalvono.dschat.widget.MsgMultiAutoCompleteTextView;
import com.zalvono.dschat.widget.ToggleImageView;

/**
 * The type bound lets bind write the fragment's package-visible fields and call its handler
 * methods directly.
 */
public class CreateSchedulePostFragment$$ViewBinder<T extends CreateSchedulePostFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The toolbar id comes from the uiguideline R class, not the app's own R. The quoted
    // description is only used in the error message if the view is missing.
    view = finder.findRequiredView(source, com.zalvono.uiguideline.R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, com.zalvono.uiguideline.R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.due_after_layout, "field 'mDueAfterLayout'");
    // Plain View fields need no cast, so the found view is assigned as it is.
    target.mDueAfterLayout = view;
    view = finder.findRequiredView(source, R.id.due_at_layout, "field 'mDueAtLayout'");
    target.mDueAtLayout = view;
    // The spinner is both stored and given a selection listener. The listener forwards the parent
    // and the position, dropping the row view and the id.
    view = finder.findRequiredView(source, R.id.due_time_type, "field 'mDueTypeSpinner' and method 'onDueTypeSelected'");
    target.mDueTypeSpinner = finder.castView(view, R.id.due_time_type, "field 'mDueTypeSpinner'");
    ((AdapterView<?>) view).setOnItemSelectedListener(
      new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
          target.onDueTypeSelected(p0, p2);
        }

        // Losing the selection is ignored, so the fragment keeps whatever its last selection set.
        @Override
        public void onNothingSelected(AdapterView<?> p0) {
        }
      });
    view = finder.findRequiredView(source, R.id.due_after, "field 'mDueAfterSpinner' and method 'onDueAfterSelected'");
    target.mDueAfterSpinner = finder.castView(view, R.id.due_after, "field 'mDueAfterSpinner'");
    ((AdapterView<?>) view).setOnItemSelectedListener(
      new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
          // Only the position reaches the fragment, which maps it to a number of seconds.
          target.onDueAfterSelected(p2);
        }

        @Override
        public void onNothingSelected(AdapterView<?> p0) {
        }
      });
    view = finder.findRequiredView(source, R.id.due_date, "field 'mDueDateTextView' and method 'onDueDateClick'");
    target.mDueDateTextView = finder.castView(view, R.id.due_date, "field 'mDueDateTextView'");
    // ButterKnife's debouncing listener swallows clicks that follow too closely on a previous one,
    // so a quick double tap opens the date picker once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onDueDateClick();
        }
      });
    view = finder.findRequiredView(source, R.id.due_time, "field 'mDueTimeTextView' and method 'onDueTimeClick'");
    target.mDueTimeTextView = finder.castView(view, R.id.due_time, "field 'mDueTimeTextView'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onDueTimeClick();
        }
      });
    // The message field gets three listeners on the same view: click, focus change and a text
    // watcher.
    view = finder.findRequiredView(source, R.id.message, "field 'mMessageView', method 'onClickMessage', method 'onMessageFocusChange', and method 'afterInputChanged'");
    target.mMessageView = finder.castView(view, R.id.message, "field 'mMessageView'");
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
        // Only afterTextChanged forwards anything; the other two watcher callbacks are empty.
        @Override
        public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
        }

        @Override
        public void onTextChanged(CharSequence p0, int p1, int p2,
            int p3) {
        }

        @Override
        public void afterTextChanged(Editable p0) {
          target.afterInputChanged(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.keyboard, "field 'mMentionView' and method 'onKeyboardClick'");
    target.mMentionView = finder.castView(view, R.id.keyboard, "field 'mMentionView'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onKeyboardClick();
        }
      });
    view = finder.findRequiredView(source, R.id.sticker, "field 'mStickerView' and method 'onShowEmoji'");
    target.mStickerView = finder.castView(view, R.id.sticker, "field 'mStickerView'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onShowEmoji();
        }
      });
    view = finder.findRequiredView(source, R.id.time_title, "field 'mTimeTitleView'");
    target.mTimeTitleView = finder.castView(view, R.id.time_title, "field 'mTimeTitleView'");
    view = finder.findRequiredView(source, R.id.time_bottom_line, "field 'mTimeBottomView'");
    target.mTimeBottomView = view;
  }

  /**
   * Drops the view references so the fragment stops holding the views. The listeners set in bind
   * stay attached to those views.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mDueAfterLayout = null;
    target.mDueAtLayout = null;
    target.mDueTypeSpinner = null;
    target.mDueAfterSpinner = null;
    target.mDueDateTextView = null;
    target.mDueTimeTextView = null;
    target.mMessageView = null;
    target.mMentionView = null;
    target.mStickerView = null;
    target.mTimeTitleView = null;
    target.mTimeBottomView = null;
  }
}
