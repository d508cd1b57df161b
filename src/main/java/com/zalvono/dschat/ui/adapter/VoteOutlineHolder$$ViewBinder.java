/*
 * Finds the vote row's layout, title and description views in the given source by resource id and
 * stores them on the holder; bind must run before the holder reads these fields, and unbind nulls
 * the same three so the holder no longer references the views.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvono.dschat.R;

public class VoteOutlineHolder$$ViewBinder<T extends VoteOutlineHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vote_layout, "field 'voteLayout'");
    // Stored without castView, so this field takes the plain View that was found.
    target.voteLayout = view;
    view = finder.findRequiredView(source, R.id.vote_title, "field 'voteTitle'");
    target.voteTitle = finder.castView(view, R.id.vote_title, "field 'voteTitle'");
    view = finder.findRequiredView(source, R.id.vote_description, "field 'voteDescription'");
    target.voteDescription = finder.castView(view, R.id.vote_description, "field 'voteDescription'");
  }

  @Override public void unbind(T target) {
    target.voteLayout = null;
    target.voteTitle = null;
    target.voteDescription = null;
  }
}
