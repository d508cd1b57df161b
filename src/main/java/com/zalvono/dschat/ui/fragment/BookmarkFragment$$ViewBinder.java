/*
 * Looks up the four views a BookmarkFragment needs inside the given source by id, stores them in
 * its fields, and sets those fields back to null on unbind.
 */
package com.zalvono.dschat.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvono.dschat.R;

// Generated code from Butter Knife. Do not modify!
public class BookmarkFragment$$ViewBinder<T extends BookmarkFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call stops binding with the quoted field description when the id is
   * missing, and castView converts the found view to the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, com.zalvono.dschat.baidu.R.id.empty_view, "field 'mEmptyView'");
    // mEmptyView is kept as a plain View, so it needs no cast.
    target.mEmptyView = view;
    view = finder.findRequiredView(source, com.zalvono.dschat.baidu.R.id.empty_image_view, "field 'mEmptyImageView'");
    target.mEmptyImageView = finder.castView(view, com.zalvono.dschat.baidu.R.id.empty_image_view, "field 'mEmptyImageView'");
    view = finder.findRequiredView(source, com.zalvono.dschat.baidu.R.id.empty_text_view, "field 'mEmptyTextView'");
    target.mEmptyTextView = finder.castView(view, com.zalvono.dschat.baidu.R.id.empty_text_view, "field 'mEmptyTextView'");
  }

  /**
   * BookmarkFragment calls this through ButterKnife.unbind in onDestroyView, so the fields are
   * null from then on.
   */
  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mEmptyImageView = null;
    target.mEmptyTextView = null;
  }
}
