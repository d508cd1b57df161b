/*
 * Binds VoteResultAdapter.ViewHolder to its result row. bind looks up and casts the ranking icon
 * and text, name, count, progress bar, voters area, avatar list and more indicator, and routes
 * clicks on info_root_layout to onShowUsers. unbind nulls the eight fields.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;

public class VoteResultAdapter$ViewHolder$$ViewBinder<T extends VoteResultAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ranking_icon, "field 'rankingIcon'");
    target.rankingIcon = finder.castView(view, R.id.ranking_icon, "field 'rankingIcon'");
    view = finder.findRequiredView(source, R.id.ranking, "field 'rankingView'");
    target.rankingView = finder.castView(view, R.id.ranking, "field 'rankingView'");
    view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.number, "field 'numberView'");
    target.numberView = finder.castView(view, R.id.number, "field 'numberView'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progressView'");
    target.progressView = finder.castView(view, R.id.progress, "field 'progressView'");
    view = finder.findRequiredView(source, R.id.users_layout, "field 'usersLayout'");
    // usersLayout is a plain View, so no cast is needed.
    target.usersLayout = view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.user_more, "field 'userMore'");
    target.userMore = finder.castView(view, R.id.user_more, "field 'userMore'");
    // info_root_layout is only a click target with no field, so it is looked up for the listener
    // and never stored; unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.info_root_layout, "method 'onShowUsers'");
    // Debounced so a double tap does not report the same voters twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onShowUsers();
      }
    });
  }

  @Override public void unbind(T target) {
    target.rankingIcon = null;
    target.rankingView = null;
    target.nameView = null;
    target.numberView = null;
    target.progressView = null;
    target.usersLayout = null;
    target.recyclerView = null;
    target.userMore = null;
  }
}
