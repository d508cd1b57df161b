/*
 * Binds the views of ChannelSettingFragment's layout to its fields and connects its click and text
 * listeners to the fragment's handler methods. bind looks up each required view in source through
 * the ButterKnife Finder and casts it into the matching target field. For buttons, it also
 * attaches a listener that forwards to a target method. unbind clears the same fields afterwards.
 * The fragment must call bind after inflating its layout and unbind when its view goes away, so
 * the fields point at views only while the view hierarchy exists. Members, invite and notification
 * get a listener but no field.
 */
package com.zalvono.dschat.ui.fragment;

import android.view.View;
import android.widget.TextView;

public class ChannelSettingFragment$$ViewBinder<T extends com.zalvono.dschat.ui.fragment.ChannelSettingFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Each step first finds the view by id, then casts it. The quoted description only names the
   * field or method in the error ButterKnife raises when a required view is absent or has the
   * wrong type. A layout missing one of these ids therefore fails here at bind time rather than
   * later as a null field. The local view variable is reused for every lookup.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The toolbar id comes from the com.zalvono.uiguideline resource class, while every other id
    // comes from com.zalvono.dschat, so the inflated layout must contain a view with that shared
    // toolbar id.
    view = finder.findRequiredView(source, com.zalvono.uiguideline.R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, com.zalvono.uiguideline.R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.title_layout, "field 'mTitleLayout'");
    target.mTitleLayout = finder.castView(view, com.zalvono.dschat.R.id.title_layout, "field 'mTitleLayout'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.title_input_Layout, "field 'mTitleInputLayout'");
    target.mTitleInputLayout = finder.castView(view, com.zalvono.dschat.R.id.title_input_Layout, "field 'mTitleInputLayout'");
    // The title view is both a field and the source of the afterInputChanged handler. After the
    // field cast, the same found view is cast to TextView so a TextWatcher can be registered on
    // it.
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.title, "field 'mTitleText' and method 'afterInputChanged'");
    target.mTitleText = finder.castView(view, com.zalvono.dschat.R.id.title, "field 'mTitleText'");
    ((TextView) view).addTextChangedListener(new android.text.TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
      // Only the after-change callback forwards; the before and on-change callbacks stay empty.
      // The fragment therefore sees the Editable once per edit and may modify it there.
      @Override public void afterTextChanged(android.text.Editable editable) {
        target.afterInputChanged(editable);
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.description_input_Layout, "field 'mDescriptionInputLayout'");
    target.mDescriptionInputLayout = finder.castView(view, com.zalvono.dschat.R.id.description_input_Layout, "field 'mDescriptionInputLayout'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.description, "field 'mDescriptionText'");
    target.mDescriptionText = finder.castView(view, com.zalvono.dschat.R.id.description, "field 'mDescriptionText'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.members_layout, "field 'mMembersLayout'");
    target.mMembersLayout = finder.castView(view, com.zalvono.dschat.R.id.members_layout, "field 'mMembersLayout'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.invite_layout, "field 'mInviteLayout'");
    target.mInviteLayout = finder.castView(view, com.zalvono.dschat.R.id.invite_layout, "field 'mInviteLayout'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.favorite, "field 'mFavoriteSwitch'");
    target.mFavoriteSwitch = finder.castView(view, com.zalvono.dschat.R.id.favorite, "field 'mFavoriteSwitch'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.leave, "field 'mLeaveView' and method 'leave'");
    target.mLeaveView = finder.castView(view, com.zalvono.dschat.R.id.leave, "field 'mLeaveView'");
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled. A quick double tap on leave therefore calls target.leave once instead of opening
    // two confirmation dialogs.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.leave();
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.promote_to_channel, "field 'mPromoteToChannelView' and method 'promoteToChannel'");
    target.mPromoteToChannelView = finder.castView(view, com.zalvono.dschat.R.id.promote_to_channel, "field 'mPromoteToChannelView'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.promoteToChannel();
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.unsubscribe, "field 'mUnsubscribeView' and method 'unsubscribeChatBot'");
    target.mUnsubscribeView = finder.castView(view, com.zalvono.dschat.R.id.unsubscribe, "field 'mUnsubscribeView'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.unsubscribeChatBot();
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.close, "field 'mCloseView' and method 'close'");
    target.mCloseView = finder.castView(view, com.zalvono.dschat.R.id.close, "field 'mCloseView'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.close();
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.channel_management, "field 'mChannelManageView' and method 'channelManagement'");
    target.mChannelManageView = finder.castView(view, com.zalvono.dschat.R.id.channel_management, "field 'mChannelManageView'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.channelManagement();
      }
    });
    // Members, invite and notification are only click targets. Their views are looked up to attach
    // the listener but stored in no field, which is why unbind has nothing to clear for them.
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.members, "method 'showMembers'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.showMembers();
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.invite, "method 'inviteMembers'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.inviteMembers();
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.notification, "method 'onNotificationClicked'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onNotificationClicked();
      }
    });
  }

  /**
   * Nulls exactly the fields that bind assigned, so the fragment no longer holds the destroyed
   * view tree. Listeners stay attached to the views themselves and go away with them.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mTitleLayout = null;
    target.mTitleInputLayout = null;
    target.mTitleText = null;
    target.mDescriptionInputLayout = null;
    target.mDescriptionText = null;
    target.mMembersLayout = null;
    target.mInviteLayout = null;
    target.mFavoriteSwitch = null;
    target.mLeaveView = null;
    target.mPromoteToChannelView = null;
    target.mUnsubscribeView = null;
    target.mCloseView = null;
    target.mChannelManageView = null;
  }
}
