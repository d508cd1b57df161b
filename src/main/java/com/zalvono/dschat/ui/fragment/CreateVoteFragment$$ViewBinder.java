/*
 * Connects the create-vote fragment's fields and handlers to the views in its inflated layout.
 * bind looks up each required view in the source through the finder, casts it to the field's type,
 * and stores it in the fragment. It then attaches listeners that forward text changes, clicks,
 * checked changes and spinner selections to the fragment's handler methods. bind must finish
 * before any handler can run, because the handlers read the fields it fills. unbind clears the
 * field references, and the fragment calls it when its view is destroyed.
 */
package com.zalvono.dschat.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.uiguideline.R;

public class CreateVoteFragment$$ViewBinder<T extends CreateVoteFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup passes a description naming the field and/or method that needs the view, so a
   * layout missing that id is reported in terms of the fragment's member rather than a bare id.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // A single local is reused for every lookup; each listener below is attached to whatever view
    // it holds at that moment.
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field \'mToolbar\'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field \'mToolbar\'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.scroll_view, "field \'mScrollView\'");
    target.mScrollView = finder.castView(view, com.zalvono.dschat.R.id.scroll_view, "field \'mScrollView\'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.title_input_Layout, "field \'mTitleInputLayout\'");
    target.mTitleInputLayout = finder.castView(view, com.zalvono.dschat.R.id.title_input_Layout, "field \'mTitleInputLayout\'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.title, "field \'mTitleText\' and method \'afterInputChanged\'");
    target.mTitleText = finder.castView(view, com.zalvono.dschat.R.id.title, "field \'mTitleText\'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(
          CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        // Edits made here to the Editable re-enter this watcher, so afterInputChanged has to
        // tolerate being called again with the shortened text.
        target.afterInputChanged(p0);
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.add_attachment_layout, "field \'mAddAttachmentLayout\' and method \'addAttachment\'");
    // The field is declared as a plain View, so it is stored without a cast.
    target.mAddAttachmentLayout = view;
    // DebouncingOnClickListener drops rapid repeated taps, so the file picker is not launched
    // twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addAttachment();
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.attachment_layout, "field \'mAttachmentLayout\'");
    target.mAttachmentLayout = view;
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.attachment, "field \'mAttachment\'");
    target.mAttachment = finder.castView(view, com.zalvono.dschat.R.id.attachment, "field \'mAttachment\'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.recycler_view, "field \'mRecyclerView\'");
    target.mRecyclerView = finder.castView(view, com.zalvono.dschat.R.id.recycler_view, "field \'mRecyclerView\'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.allow_multiple_switch, "field \'mMultipleChoiceSwitch\'");
    target.mMultipleChoiceSwitch = finder.castView(view, com.zalvono.dschat.R.id.allow_multiple_switch, "field \'mMultipleChoiceSwitch\'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.anonymous_switch, "field \'mAnonymousSwitch\'");
    target.mAnonymousSwitch = finder.castView(view, com.zalvono.dschat.R.id.anonymous_switch, "field \'mAnonymousSwitch\'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.allow_add_switch, "field \'mAllowAddSwitch\'");
    target.mAllowAddSwitch = finder.castView(view, com.zalvono.dschat.R.id.allow_add_switch, "field \'mAllowAddSwitch\'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.expire_switch, "field \'mWillExpireSwitch\' and method \'onExpireChange\'");
    target.mWillExpireSwitch = finder.castView(view, com.zalvono.dschat.R.id.expire_switch, "field \'mWillExpireSwitch\'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onExpireChange();
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.due_time_layout, "field \'mDueTimeLayout\'");
    target.mDueTimeLayout = finder.castView(view, com.zalvono.dschat.R.id.due_time_layout, "field \'mDueTimeLayout\'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.due_at_layout, "field \'mDueAtLayout\'");
    target.mDueAtLayout = view;
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.due_after_layout, "field \'mDueAfterLayout\'");
    target.mDueAfterLayout = view;
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.due_time_type, "field \'mDueTypeSpinner\' and method \'onDueTimeTypeSelected\'");
    target.mDueTypeSpinner = finder.castView(view, com.zalvono.dschat.R.id.due_time_type, "field \'mDueTypeSpinner\'");
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(
          AdapterView<?> p0, View p1, int p2, long p3) {
        // The fragment decides between the relative and absolute expiry layouts from this
        // position, so the order of the spinner's entries matters.
        target.onDueTimeTypeSelected(p0, p2);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.due_after, "field \'mDueAfterSpinner\' and method \'onDueAfterSelected\'");
    target.mDueAfterSpinner = finder.castView(view, com.zalvono.dschat.R.id.due_after, "field \'mDueAfterSpinner\'");
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(
          AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the position is forwarded; the fragment maps it to a number of seconds.
        target.onDueAfterSelected(p2);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.due_date, "field \'mDueDateTextView\' and method \'onDueDateClick\'");
    target.mDueDateTextView = finder.castView(view, com.zalvono.dschat.R.id.due_date, "field \'mDueDateTextView\'");
    // The date and time labels act as buttons that open picker dialogs in the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDueDateClick();
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.due_time, "field \'mDueTimeTextView\' and method \'onDueTimeClick\'");
    target.mDueTimeTextView = finder.castView(view, com.zalvono.dschat.R.id.due_time, "field \'mDueTimeTextView\'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDueTimeClick();
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.time_title, "field \'mTimeTitleView\'");
    target.mTimeTitleView = finder.castView(view, com.zalvono.dschat.R.id.time_title, "field \'mTimeTitleView\'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.time_bottom_line, "field \'mTimeBottomView\'");
    target.mTimeBottomView = view;
    // Remove-attachment and add-option need no field; they are looked up only to receive click
    // listeners.
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.remove_attachment, "method \'removeAttachment\'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.removeAttachment();
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.add_option, "method \'addOption\'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addOption();
      }
    });
  }

  /**
   * Clears only field references; listeners stay on the discarded views, and mMenuCreate is left
   * alone because it is not bound here.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mScrollView = null;
    target.mTitleInputLayout = null;
    target.mTitleText = null;
    target.mAddAttachmentLayout = null;
    target.mAttachmentLayout = null;
    target.mAttachment = null;
    target.mRecyclerView = null;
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
