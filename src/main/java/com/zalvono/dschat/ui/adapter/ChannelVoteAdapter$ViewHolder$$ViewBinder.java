/*
 * Binds a vote row's views to its ChannelVoteAdapter ViewHolder: bind finds the name, number,
 * progress and ranking-icon views in source and casts each into the holder's fields, while unbind
 * sets those same four fields to null.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.zalvono.dschat.R;

public class ChannelVoteAdapter$ViewHolder$$ViewBinder<T extends com.zalvono.dschat.ui.adapter.ChannelVoteAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent and names the field in its message; castView
    // converts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.number, "field 'numberView'");
    target.numberView = finder.castView(view, R.id.number, "field 'numberView'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progressView'");
    target.progressView = finder.castView(view, R.id.progress, "field 'progressView'");
    view = finder.findRequiredView(source, R.id.ranking_icon, "field 'rankingIcon'");
    target.rankingIcon = finder.castView(view, R.id.ranking_icon, "field 'rankingIcon'");
  }

  @Override public void unbind(T target) {
    target.nameView = null;
    target.numberView = null;
    target.progressView = null;
    target.rankingIcon = null;
  }
}
