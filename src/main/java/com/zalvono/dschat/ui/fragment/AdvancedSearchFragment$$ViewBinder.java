/*
 * Wires the advanced-search fragment's views to its fields and handlers. bind looks up each view
 * by id in source, casts it into the matching field and attaches listeners. Keyword edits go to
 * afterInputChanged. The after and before text views, and their surrounding layouts, open the date
 * pickers through onClickFrom and onClickTo. has_layout calls onClickHas and reset calls onReset.
 * unbind clears the view fields afterwards but leaves the listeners attached.
 */
package com.zalvono.dschat.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;

public class AdvancedSearchFragment$$ViewBinder<T extends AdvancedSearchFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The toolbar id comes from the uiguideline module's R class, not this app's R.
    view = finder.findRequiredView(source, com.zalvono.uiguideline.R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, com.zalvono.uiguideline.R.id.toolbar, "field 'mToolbar'");
    // findRequiredView throws if the id is missing, and this description string names the field
    // and method in that error.
    view = finder.findRequiredView(source, R.id.keyword, "field 'mKeywordText' and method 'afterInputChanged'");
    target.mKeywordText = finder.castView(view, R.id.keyword, "field 'mKeywordText'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      // afterTextChanged is the only watcher callback that forwards, so the target sees the final
      // Editable and may change it in place.
      @Override public void afterTextChanged(Editable p0) {
        target.afterInputChanged(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.in_channel, "field 'mInChannelText'");
    target.mInChannelText = finder.castView(view, R.id.in_channel, "field 'mInChannelText'");
    view = finder.findRequiredView(source, R.id.from_user, "field 'mFromUserText'");
    target.mFromUserText = finder.castView(view, R.id.from_user, "field 'mFromUserText'");
    view = finder.findRequiredView(source, R.id.mention, "field 'mMentionUserText'");
    target.mMentionUserText = finder.castView(view, R.id.mention, "field 'mMentionUserText'");
    view = finder.findRequiredView(source, R.id.hashtag, "field 'mHashTagText'");
    target.mHashTagText = finder.castView(view, R.id.hashtag, "field 'mHashTagText'");
    view = finder.findRequiredView(source, R.id.filetype, "field 'mFiletypeText'");
    target.mFiletypeText = finder.castView(view, R.id.filetype, "field 'mFiletypeText'");
    view = finder.findRequiredView(source, R.id.has, "field 'mHasView'");
    target.mHasView = finder.castView(view, R.id.has, "field 'mHasView'");
    view = finder.findRequiredView(source, R.id.after, "field 'mAfterView' and method 'onClickFrom'");
    target.mAfterView = finder.castView(view, R.id.after, "field 'mAfterView'");
    // ButterKnife's debouncing listener drops repeated clicks in quick succession, so one tap
    // opens only one picker.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickFrom();
      }
    });
    view = finder.findRequiredView(source, R.id.before, "field 'mBeforeView' and method 'onClickTo'");
    target.mBeforeView = finder.castView(view, R.id.before, "field 'mBeforeView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickTo();
      }
    });
    // has_layout gets a handler but no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.has_layout, "method 'onClickHas'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickHas();
      }
    });
    // The after_layout row and the after text both call onClickFrom, so tapping either opens the
    // same picker.
    view = finder.findRequiredView(source, R.id.after_layout, "method 'onClickFrom'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickFrom();
      }
    });
    view = finder.findRequiredView(source, R.id.before_layout, "method 'onClickTo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickTo();
      }
    });
    view = finder.findRequiredView(source, R.id.reset, "method 'onReset'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onReset();
      }
    });
  }

  /**
   * Only the ten bound fields are nulled, and the listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mKeywordText = null;
    target.mInChannelText = null;
    target.mFromUserText = null;
    target.mMentionUserText = null;
    target.mHashTagText = null;
    target.mFiletypeText = null;
    target.mHasView = null;
    target.mAfterView = null;
    target.mBeforeView = null;
  }
}
