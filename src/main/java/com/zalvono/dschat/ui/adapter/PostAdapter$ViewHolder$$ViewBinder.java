/*
 * Binds the views of one post row to a PostAdapter.ViewHolder. bind looks up each required view by
 * id in the source, casts it into a holder field, and attaches click listeners that call methods
 * on the holder. unbind later clears those fields.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;
import com.zalvono.dschat.widget.UrlsView;

// Generated code from Butter Knife. Do not modify!
public class PostAdapter$ViewHolder$$ViewBinder<T extends com.zalvono.dschat.ui.adapter.PostAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails if an id is missing from source, so every id listed here must exist in
   * the row layout. The quoted text names the field or method that needs it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pin_icon, "field 'pinImageView'");
    target.pinImageView = finder.castView(view, R.id.pin_icon, "field 'pinImageView'");
    view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.create_time, "field 'createTimeView'");
    target.createTimeView = finder.castView(view, R.id.create_time, "field 'createTimeView'");
    view = finder.findRequiredView(source, R.id.message, "field 'messageView'");
    target.messageView = finder.castView(view, R.id.message, "field 'messageView'");
    view = finder.findRequiredView(source, R.id.unsafe_url_layout, "field 'unsafeUrlLayout' and method 'onUnSafeUrlClick'");
    // This view both fills a field and takes a click listener. The listener keeps a reference to
    // the final target, so a click calls back into the holder that was bound.
    target.unsafeUrlLayout = view;
    // DebouncingOnClickListener drops clicks that arrive too soon after one it has already
    // handled, so a quick double tap runs onUnSafeUrlClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onUnSafeUrlClick();
      }
    });
    view = finder.findRequiredView(source, R.id.urls, "field 'urlsView'");
    target.urlsView = finder.castView(view, R.id.urls, "field 'urlsView'");
    view = finder.findRequiredView(source, R.id.comment, "field 'commentView' and method 'comment'");
    target.commentView = finder.castView(view, R.id.comment, "field 'commentView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.comment();
      }
    });
    // open, option and vote_layout are wired for clicks only and are not stored in fields.
    view = finder.findRequiredView(source, R.id.open, "method 'open'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.open();
      }
    });
    view = finder.findRequiredView(source, R.id.option, "method 'option'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // option is the only callback that is passed the clicked view.
        target.option(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.vote_layout, "method 'onVoteClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onVoteClick();
      }
    });
  }

  /**
   * Only the seven stored fields are set to null. Listeners set in bind stay attached to their
   * views.
   */
  @Override public void unbind(T target) {
    target.pinImageView = null;
    target.nameView = null;
    target.createTimeView = null;
    target.messageView = null;
    target.unsafeUrlLayout = null;
    target.urlsView = null;
    target.commentView = null;
  }
}
