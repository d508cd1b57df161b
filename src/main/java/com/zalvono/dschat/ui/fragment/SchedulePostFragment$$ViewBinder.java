/*
 * Copies seven views of a SchedulePostFragment's layout into its fields and later clears them. In
 * bind, each id is looked up in the source, views whose field type is narrower than View are cast
 * to that type, and the result is written onto the target. unbind writes null into the same seven
 * fields, so they are only usable between a bind and the next unbind.
 */
package com.zalvono.dschat.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvono.dschat.R;

public class SchedulePostFragment$$ViewBinder<T extends com.zalvono.dschat.ui.fragment.SchedulePostFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The field description passed with each lookup appears in the finder's failure message when
    // the layout lacks this id.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    // The three empty-state ids are taken from the baidu package R, the recycler and job-done ids
    // from the base package R, as in the fragment's own annotations.
    view = finder.findRequiredView(source, com.zalvono.dschat.baidu.R.id.empty_view, "field 'mEmptyView'");
    target.mEmptyView = view;
    view = finder.findRequiredView(source, com.zalvono.dschat.baidu.R.id.empty_image_view, "field 'mEmptyImageView'");
    target.mEmptyImageView = finder.castView(view, com.zalvono.dschat.baidu.R.id.empty_image_view, "field 'mEmptyImageView'");
    view = finder.findRequiredView(source, com.zalvono.dschat.baidu.R.id.empty_text_view, "field 'mEmptyTextView'");
    target.mEmptyTextView = finder.castView(view, com.zalvono.dschat.baidu.R.id.empty_text_view, "field 'mEmptyTextView'");
    view = finder.findRequiredView(source, R.id.job_done_view, "field 'mJobDoneView'");
    target.mJobDoneView = view;
    view = finder.findRequiredView(source, R.id.job_done_text, "field 'mJobTextView'");
    target.mJobTextView = finder.castView(view, R.id.job_done_text, "field 'mJobTextView'");
    view = finder.findRequiredView(source, R.id.job_done_jump_view, "field 'mJobJumpView'");
    target.mJobJumpView = finder.castView(view, R.id.job_done_jump_view, "field 'mJobJumpView'");
  }

  /**
   * Once this runs, code such as the fragment's delayed dismiss task sees null in these fields.
   */
  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mEmptyImageView = null;
    target.mEmptyTextView = null;
    target.mJobDoneView = null;
    target.mJobTextView = null;
    target.mJobJumpView = null;
  }
}
