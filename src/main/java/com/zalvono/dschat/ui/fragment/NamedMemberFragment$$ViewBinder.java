/*
 * Binds the member-list fragment's layout views into its fields and routes clicks on the invite
 * area and edits to the filter box to the fragment's own methods. bind must run against the
 * inflated layout before any of those fields are read, and unbind clears them again when the view
 * goes away.
 */
package com.zalvono.dschat.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.uiguideline.R;

public class NamedMemberFragment$$ViewBinder<T extends com.zalvono.dschat.ui.fragment.NamedMemberFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.edit_toolbar, "field 'mEditToolbar'");
    target.mEditToolbar = finder.castView(view, com.zalvono.dschat.R.id.edit_toolbar, "field 'mEditToolbar'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, com.zalvono.dschat.R.id.recycler_view, "field 'mRecyclerView'");
    // One lookup serves both the field and the click handler, so the invite area is fetched once
    // and then given a listener.
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.invite_layout, "field 'mInviteLayout' and method 'onInvite'");
    target.mInviteLayout = finder.castView(view, com.zalvono.dschat.R.id.invite_layout, "field 'mInviteLayout'");
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap opens
    // the invite dialog only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInvite();
      }
    });
    // The field is a plain View, so the found view is stored without a cast.
    view = finder.findRequiredView(source, com.zalvono.dschat.baidu.R.id.empty_view, "field 'mEmptyView'");
    target.mEmptyView = view;
    view = finder.findRequiredView(source, com.zalvono.dschat.baidu.R.id.empty_image_view, "field 'mEmptyImageView'");
    target.mEmptyImageView = finder.castView(view, com.zalvono.dschat.baidu.R.id.empty_image_view, "field 'mEmptyImageView'");
    view = finder.findRequiredView(source, com.zalvono.dschat.baidu.R.id.empty_text_view, "field 'mEmptyTextView'");
    target.mEmptyTextView = finder.castView(view, com.zalvono.dschat.baidu.R.id.empty_text_view, "field 'mEmptyTextView'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.filter, "field 'mFilterView' and method 'afterFilterChanged'");
    target.mFilterView = finder.castView(view, com.zalvono.dschat.R.id.filter, "field 'mFilterView'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.afterFilterChanged(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mToolbar = null;
    target.mEditToolbar = null;
    target.mRecyclerView = null;
    target.mInviteLayout = null;
    target.mEmptyView = null;
    target.mEmptyImageView = null;
    target.mEmptyTextView = null;
    target.mFilterView = null;
  }
}
