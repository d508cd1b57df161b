/*
 * Implements ButterKnife's ViewBinder for VoteContentHolder. bind looks up each required view
 * under the given source by resource id, casts it to the field's type and assigns it to the
 * holder, and unbind nulls the same eight fields. The description strings passed to the finder
 * name the target field, so a missing or mistyped view can be reported against it.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.zalvono.dschat.R;

public class VoteContentHolder$$ViewBinder<T extends VoteContentHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // voteLayout is declared as a plain View, so the found view is assigned without a cast.
    view = finder.findRequiredView(source, R.id.vote_part, "field 'voteLayout'");
    target.voteLayout = view;
    view = finder.findRequiredView(source, R.id.vote_title, "field 'voteTitleView'");
    target.voteTitleView = finder.castView(view, R.id.vote_title, "field 'voteTitleView'");
    view = finder.findRequiredView(source, R.id.vote_info, "field 'voteInfoView'");
    target.voteInfoView = finder.castView(view, R.id.vote_info, "field 'voteInfoView'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.vote, "field 'voteView'");
    target.voteView = finder.castView(view, R.id.vote, "field 'voteView'");
    view = finder.findRequiredView(source, R.id.more, "field 'moreView'");
    target.moreView = finder.castView(view, R.id.more, "field 'moreView'");
    view = finder.findRequiredView(source, R.id.more_options, "field 'moreOptionsView'");
    target.moreOptionsView = finder.castView(view, R.id.more_options, "field 'moreOptionsView'");
    view = finder.findRequiredView(source, R.id.vote_is_deleted, "field 'voteDeleted'");
    target.voteDeleted = finder.castView(view, R.id.vote_is_deleted, "field 'voteDeleted'");
  }

  /**
   * Clears every field set in bind so the holder no longer references the views; bind must run
   * again before they are used.
   */
  @Override public void unbind(T target) {
    target.voteLayout = null;
    target.voteTitleView = null;
    target.voteInfoView = null;
    target.recyclerView = null;
    target.voteView = null;
    target.moreView = null;
    target.moreOptionsView = null;
    target.voteDeleted = null;
  }
}
