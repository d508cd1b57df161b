/*
 * Connects the edit-vote fragment's fields and handler methods to the views in its layout. bind
 * looks up each required view by resource id, casts it to the field's type and stores it on the
 * target. For seven of those views it also attaches a listener that calls a fragment method, so
 * title edits, clicks, switch changes and spinner selections all reach the fragment through here.
 * unbind clears every field that bind set, so it belongs after the fragment stops using its views.
 */
package com.zalvono.dschat.ui.fragment;

import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.uiguideline.R;

// Generated code from Butter Knife. Do not modify!
public class EditVoteFragment$$ViewBinder<T extends com.zalvono.dschat.ui.fragment.EditVoteFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * All lookups share the local view variable, so each listener is attached right after its own
   * lookup, before the next id overwrites it. findRequiredView fails with the description string
   * when an id is absent, which names the field and method that could not be bound.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Only the toolbar id is resolved through com.zalvono.uiguideline.R; every other id uses
    // com.zalvono.dschat.R, matching the ids the fragment's own field annotations use.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.scroll_view, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, com.zalvono.dschat.R.id.scroll_view, "field 'mScrollView'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.title_input_Layout, "field 'mTitleInputLayout'");
    target.mTitleInputLayout = finder.castView(view, com.zalvono.dschat.R.id.title_input_Layout, "field 'mTitleInputLayout'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.title, "field 'mTitleText' and method 'afterInputChanged'");
    target.mTitleText = finder.castView(view, com.zalvono.dschat.R.id.title, "field 'mTitleText'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(
          CharSequence p0,
          int p1,
          int p2,
          int p3) {
      }
      @Override
      public void beforeTextChanged(
          CharSequence p0,
          int p1,
          int p2,
          int p3) {
      }
      @Override
      public void afterTextChanged(Editable p0) {
        // The live Editable is passed on, so the fragment can delete characters from the field
        // itself, for example a trailing newline.
        target.afterInputChanged(p0);
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, com.zalvono.dschat.R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.add_option, "field 'mAddOptionView' and method 'addOption'");
    target.mAddOptionView = finder.castView(view, com.zalvono.dschat.R.id.add_option, "field 'mAddOptionView'");
    // The debouncing listener ignores further clicks until the current one is handled, so a quick
    // double tap adds only one empty option row.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.addOption();
        }
      });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.vote_options_content_layout, "field 'mVoteOptionContentLayout'");
    target.mVoteOptionContentLayout = finder.castView(view, com.zalvono.dschat.R.id.vote_options_content_layout, "field 'mVoteOptionContentLayout'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.allow_multiple_switch, "field 'mMultipleChoiceSwitch'");
    target.mMultipleChoiceSwitch = finder.castView(view, com.zalvono.dschat.R.id.allow_multiple_switch, "field 'mMultipleChoiceSwitch'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.anonymous_switch, "field 'mAnonymousSwitch'");
    target.mAnonymousSwitch = finder.castView(view, com.zalvono.dschat.R.id.anonymous_switch, "field 'mAnonymousSwitch'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.allow_add_switch, "field 'mAllowAddSwitch'");
    target.mAllowAddSwitch = finder.castView(view, com.zalvono.dschat.R.id.allow_add_switch, "field 'mAllowAddSwitch'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.expire_switch, "field 'mWillExpireSwitch' and method 'onExpireChange'");
    target.mWillExpireSwitch = finder.castView(view, com.zalvono.dschat.R.id.expire_switch, "field 'mWillExpireSwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onExpireChange();
        }
      });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.due_time_layout, "field 'mDueTimeLayout'");
    target.mDueTimeLayout = finder.castView(view, com.zalvono.dschat.R.id.due_time_layout, "field 'mDueTimeLayout'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.due_at_layout, "field 'mDueAtLayout'");
    // The field is declared as a plain View, so it is assigned directly without castView and any
    // view type at this id is accepted.
    target.mDueAtLayout = view;
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.due_after_layout, "field 'mDueAfterLayout'");
    target.mDueAfterLayout = view;
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.due_time_type, "field 'mDueTypeSpinner' and method 'onDueTimeTypeSelected'");
    target.mDueTypeSpinner = finder.castView(view, com.zalvono.dschat.R.id.due_time_type, "field 'mDueTypeSpinner'");
    ((AdapterView<?>) view).setOnItemSelectedListener(
      new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(
            AdapterView<?> p0,
            View p1,
            int p2,
            long p3) {
          // Only the parent and the position are forwarded; the row view and row id are dropped,
          // and having nothing selected is ignored.
          target.onDueTimeTypeSelected(p0, p2);
        }
        @Override
        public void onNothingSelected(AdapterView<?> p0) {
        }
      });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.due_after, "field 'mDueAfterSpinner' and method 'onDueAfterSelected'");
    target.mDueAfterSpinner = finder.castView(view, com.zalvono.dschat.R.id.due_after, "field 'mDueAfterSpinner'");
    ((AdapterView<?>) view).setOnItemSelectedListener(
      new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(
            AdapterView<?> p0,
            View p1,
            int p2,
            long p3) {
          // Only the position is forwarded; the fragment turns it into a delay in seconds.
          target.onDueAfterSelected(p2);
        }
        @Override
        public void onNothingSelected(AdapterView<?> p0) {
        }
      });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.due_date, "field 'mDueDateTextView' and method 'onDueDateClick'");
    target.mDueDateTextView = finder.castView(view, com.zalvono.dschat.R.id.due_date, "field 'mDueDateTextView'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onDueDateClick();
        }
      });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.due_time, "field 'mDueTimeTextView' and method 'onDueTimeClick'");
    target.mDueTimeTextView = finder.castView(view, com.zalvono.dschat.R.id.due_time, "field 'mDueTimeTextView'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onDueTimeClick();
        }
      });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.time_title, "field 'mTimeTitleView'");
    target.mTimeTitleView = finder.castView(view, com.zalvono.dschat.R.id.time_title, "field 'mTimeTitleView'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.time_bottom_line, "field 'mTimeBottomView'");
    // Also a plain View, so no cast is needed before storing it.
    target.mTimeBottomView = view;
  }

  /**
   * Nulls all twenty fields that bind set, so the fragment holds no view references after its view
   * is destroyed. The listeners attached in bind are not removed here.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mScrollView = null;
    target.mTitleInputLayout = null;
    target.mTitleText = null;
    target.mRecyclerView = null;
    target.mAddOptionView = null;
    target.mVoteOptionContentLayout = null;
    target.mMultipleChoiceSwitch = null;
    target.mAnonymousSwitch = null;
    target.mAllowAddSwitch = null;
    target.mWillExpireSwitch = null;
    target.mDueTimeLayout = null;
    target.mDueAtLayout = null;
    target.mDueAfterLayout = null;
    target.mDueTypeSpinner = null;
    target.mDueAfterSpinner = null;
    target.mDueDateTextView = null;
    target.mDueTimeTextView = null;
    target.mTimeTitleView = null;
    target.mTimeBottomView = null;
  }
}
