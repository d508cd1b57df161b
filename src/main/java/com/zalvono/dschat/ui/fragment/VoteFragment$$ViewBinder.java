/*
 * Fills each view field of a VoteFragment from the layout it was inflated with, then connects the
 * attachment row and the add-option button to fragment methods. Each view is looked up by resource
 * id in the source and cast to its field's type. The toolbar id comes from the
 * com.zalvono.uiguideline R class, while every other id comes from com.zalvono.dschat. bind must
 * run before the fragment reads any of these fields, and unbind clears the same thirteen fields
 * afterwards.
 */
package com.zalvono.dschat.ui.fragment;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.uiguideline.R;

// Generated code from Butter Knife. Do not modify!
public class VoteFragment$$ViewBinder<T extends com.zalvono.dschat.ui.fragment.VoteFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, so a layout without one of these ids fails here instead of
   * leaving a null field. The quoted description names the field, and the method where there is
   * one, for the resulting error message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.scroll_view, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, com.zalvono.dschat.R.id.scroll_view, "field 'mScrollView'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.expire_time, "field 'mExpireText'");
    target.mExpireText = finder.castView(view, com.zalvono.dschat.R.id.expire_time, "field 'mExpireText'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.title_layout, "field 'mTitleLayout'");
    target.mTitleLayout = finder.castView(view, com.zalvono.dschat.R.id.title_layout, "field 'mTitleLayout'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.title, "field 'mTitleText'");
    target.mTitleText = finder.castView(view, com.zalvono.dschat.R.id.title, "field 'mTitleText'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.property_layout, "field 'mPropertyLayout'");
    // No cast is done because mPropertyLayout is declared as a plain View; mPropertyLine below is
    // handled the same way.
    target.mPropertyLayout = view;
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.property_anonymous, "field 'mAnonymousView'");
    target.mAnonymousView = finder.castView(view, com.zalvono.dschat.R.id.property_anonymous, "field 'mAnonymousView'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.property_line, "field 'mPropertyLine'");
    target.mPropertyLine = view;
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.property_multiple, "field 'mMultipleView'");
    target.mMultipleView = finder.castView(view, com.zalvono.dschat.R.id.property_multiple, "field 'mMultipleView'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.attachment_layout, "field 'mAttachmentLayout' and method 'onClickAttachment'");
    target.mAttachmentLayout = finder.castView(view, com.zalvono.dschat.R.id.attachment_layout, "field 'mAttachmentLayout'");
    // The listener is attached to the view just found, so it goes on the attachment layout. The
    // debouncing base class drops clicks that arrive in quick succession, so onClickAttachment
    // runs once per burst of taps.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClickAttachment();
        }
      });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.attachment, "field 'mAttachmentView'");
    target.mAttachmentView = finder.castView(view, com.zalvono.dschat.R.id.attachment, "field 'mAttachmentView'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, com.zalvono.dschat.R.id.recycler_view, "field 'mRecyclerView'");
    // This one id supplies both the mAddOptionView field and the addChoice click handler, so the
    // description names both.
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.add_option, "field 'mAddOptionView' and method 'addChoice'");
    target.mAddOptionView = finder.castView(view, com.zalvono.dschat.R.id.add_option, "field 'mAddOptionView'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.addChoice();
        }
      });
  }

  /**
   * Only the fields are cleared, so the fragment stops holding views after its view is torn down.
   * The click listeners stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mScrollView = null;
    target.mExpireText = null;
    target.mTitleLayout = null;
    target.mTitleText = null;
    target.mPropertyLayout = null;
    target.mAnonymousView = null;
    target.mPropertyLine = null;
    target.mMultipleView = null;
    target.mAttachmentLayout = null;
    target.mAttachmentView = null;
    target.mRecyclerView = null;
    target.mAddOptionView = null;
  }
}
