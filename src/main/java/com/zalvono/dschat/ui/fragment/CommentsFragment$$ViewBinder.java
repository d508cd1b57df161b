/*
 * Connects a CommentsFragment to the views of its inflated layout. bind finds each required view
 * in source by id, stores it in the matching fragment field (casting where the field has a
 * narrower type), and adds debounced click listeners that call the fragment's
 * viewChannelAllThreads and refresh. unbind later clears those fields so the fragment stops
 * holding the views; the click listeners stay on the views.
 */
package com.zalvono.dschat.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;

public class CommentsFragment$$ViewBinder<T extends CommentsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call gets a description naming the field or method. ButterKnife puts
   * that text in its error when the id is missing from source. One local variable is reused for
   * every lookup.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, com.zalvono.dschat.baidu.R.id.empty_view, "field 'mEmptyView'");
    target.mEmptyView = view;
    view = finder.findRequiredView(source, com.zalvono.dschat.baidu.R.id.empty_image_view, "field 'mEmptyImageView'");
    target.mEmptyImageView = finder.castView(view, com.zalvono.dschat.baidu.R.id.empty_image_view, "field 'mEmptyImageView'");
    view = finder.findRequiredView(source, com.zalvono.dschat.baidu.R.id.empty_text_view, "field 'mEmptyTextView'");
    target.mEmptyTextView = finder.castView(view, com.zalvono.dschat.baidu.R.id.empty_text_view, "field 'mEmptyTextView'");
    view = finder.findRequiredView(source, R.id.mark_all_read_layout, "field 'mViewAllThreadsLayout'");
    target.mViewAllThreadsLayout = view;
    view = finder.findRequiredView(source, R.id.mark_all_read, "field 'mViewAllThreadsView' and method 'viewChannelAllThreads'");
    target.mViewAllThreadsView = view;
    // DebouncingOnClickListener ignores a click that comes straight after another, so a fast
    // double tap calls viewChannelAllThreads once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.viewChannelAllThreads();
      }
    });
    view = finder.findRequiredView(source, R.id.new_threads, "field 'mNewThreadsLayout'");
    target.mNewThreadsLayout = finder.castView(view, R.id.new_threads, "field 'mNewThreadsLayout'");
    view = finder.findRequiredView(source, R.id.toast_new_post, "field 'mNewPostView'");
    target.mNewPostView = view;
    view = finder.findRequiredView(source, R.id.toast_new_post_icon, "field 'mNewPostImageView'");
    target.mNewPostImageView = finder.castView(view, R.id.toast_new_post_icon, "field 'mNewPostImageView'");
    view = finder.findRequiredView(source, R.id.toast_new_post_text, "field 'mNewPostTextView'");
    target.mNewPostTextView = finder.castView(view, R.id.toast_new_post_text, "field 'mNewPostTextView'");
    // This view is looked up only to attach its click handler; no field keeps it, so unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.new_threads_text, "method 'refresh'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.refresh();
      }
    });
  }

  /**
   * Nulls the same ten fields that bind assigns, and leaves the listeners alone. A new field added
   * to bind must also be cleared here.
   */
  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mEmptyImageView = null;
    target.mEmptyTextView = null;
    target.mViewAllThreadsLayout = null;
    target.mViewAllThreadsView = null;
    target.mNewThreadsLayout = null;
    target.mNewPostView = null;
    target.mNewPostImageView = null;
    target.mNewPostTextView = null;
  }
}
