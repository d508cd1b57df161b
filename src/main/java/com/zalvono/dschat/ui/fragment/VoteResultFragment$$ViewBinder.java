/*
 * Connects a VoteResultFragment to its inflated layout. bind looks up ten views by id, casts each
 * one to its field's type and stores it on the target. It also wires a click on the attachment row
 * to onClickAttachment, and unbind clears the same ten fields. bind must run on the inflated view
 * before any of these fields is read. The toolbar id comes from the uiguideline resources and
 * every other id from the dschat ones.
 */
package com.zalvono.dschat.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.uiguideline.R;

public class VoteResultFragment$$ViewBinder<T extends VoteResultFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from source, and the quoted text names the
    // field, so a layout missing any of these views fails here rather than later through a null
    // field.
    view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = (View) finder.findRequiredView(source, com.zalvono.dschat.R.id.expire_time, "field 'mExpireText'");
    target.mExpireText = finder.castView(view, com.zalvono.dschat.R.id.expire_time, "field 'mExpireText'");
    view = (View) finder.findRequiredView(source, com.zalvono.dschat.R.id.title, "field 'mTitleText'");
    target.mTitleText = finder.castView(view, com.zalvono.dschat.R.id.title, "field 'mTitleText'");
    view = (View) finder.findRequiredView(source, com.zalvono.dschat.R.id.property_layout, "field 'mPropertyLayout'");
    // mPropertyLayout and mPropertyLine are plain View fields, so the found view is stored as it
    // is, without a cast.
    target.mPropertyLayout = view;
    view = (View) finder.findRequiredView(source, com.zalvono.dschat.R.id.property_anonymous, "field 'mAnonymousView'");
    target.mAnonymousView = finder.castView(view, com.zalvono.dschat.R.id.property_anonymous, "field 'mAnonymousView'");
    view = (View) finder.findRequiredView(source, com.zalvono.dschat.R.id.property_line, "field 'mPropertyLine'");
    target.mPropertyLine = view;
    view = (View) finder.findRequiredView(source, com.zalvono.dschat.R.id.property_multiple, "field 'mMultipleView'");
    target.mMultipleView = finder.castView(view, com.zalvono.dschat.R.id.property_multiple, "field 'mMultipleView'");
    view = (View) finder.findRequiredView(source, com.zalvono.dschat.R.id.attachment_layout, "field 'mAttachmentLayout' and method 'onClickAttachment'");
    target.mAttachmentLayout = finder.castView(view, com.zalvono.dschat.R.id.attachment_layout, "field 'mAttachmentLayout'");
    // The debouncing listener ignores a click that arrives right after another one, so a quick
    // double tap on the attachment row leads to one onClickAttachment call rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickAttachment();
      }
    });
    view = (View) finder.findRequiredView(source, com.zalvono.dschat.R.id.attachment, "field 'mAttachmentView'");
    target.mAttachmentView = finder.castView(view, com.zalvono.dschat.R.id.attachment, "field 'mAttachmentView'");
    view = (View) finder.findRequiredView(source, com.zalvono.dschat.R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, com.zalvono.dschat.R.id.recycler_view, "field 'mRecyclerView'");
  }

  /**
   * Only the fields are nulled here; the click listener that bind set stays on the attachment
   * view.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mExpireText = null;
    target.mTitleText = null;
    target.mPropertyLayout = null;
    target.mAnonymousView = null;
    target.mPropertyLine = null;
    target.mMultipleView = null;
    target.mAttachmentLayout = null;
    target.mAttachmentView = null;
    target.mRecyclerView = null;
  }
}
