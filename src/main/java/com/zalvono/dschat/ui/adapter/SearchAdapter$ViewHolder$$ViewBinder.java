/*
 * Connects a SearchAdapter.ViewHolder to its item layout through ButterKnife. bind looks up each
 * required view by resource id in source, casts it and stores it into a holder field, and attaches
 * debounced click listeners that forward taps to holder methods. unbind clears the stored view
 * fields so the holder stops pointing at the views. bind must run before any of these holder
 * fields are read.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;
import com.zalvono.dschat.widget.UrlsView;

public class SearchAdapter$ViewHolder$$ViewBinder<T extends com.zalvono.dschat.ui.adapter.SearchAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws if the id is absent from source, and the message includes the
        // description string, so every id below must exist in the item layout.
        view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
        // castView converts the view to the field's declared type, and the same description is
        // reported if the types don't match.
        target.nameView = finder.castView(view, R.id.name, "field 'nameView'");
        view = finder.findRequiredView(source, R.id.create_time, "field 'createTimeView'");
        target.createTimeView = finder.castView(view, R.id.create_time, "field 'createTimeView'");
        view = finder.findRequiredView(source, R.id.message, "field 'messageView'");
        target.messageView = finder.castView(view, R.id.message, "field 'messageView'");
        view = finder.findRequiredView(source, R.id.urls, "field 'urlsView'");
        target.urlsView = finder.castView(view, R.id.urls, "field 'urlsView'");
        view = finder.findRequiredView(source, R.id.channel, "field 'channelView'");
        target.channelView = finder.castView(view, R.id.channel, "field 'channelView'");
        // This view is stored as a plain View with no cast, and it also gets a click handler,
        // which is why the description names both a field and a method.
        view = finder.findRequiredView(source, R.id.unsafe_url_layout, "field 'unsafeUrlLayout' and method 'onUnSafeUrlClick'");
        target.unsafeUrlLayout = view;
        // DebouncingOnClickListener suppresses clicks that arrive in quick succession, so a rapid
        // double tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onUnSafeUrlClick();
            }
        });
        // The card, vote and option views are looked up only to attach listeners; no field keeps
        // them, which is why unbind has nothing to clear for them.
        view = finder.findRequiredView(source, R.id.card, "method 'open'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                // open and option receive the clicked view, while the other two handlers take no
                // arguments.
                target.open(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.vote_outline_layout, "method 'onVoteClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onVoteClick();
            }
        });
        view = finder.findRequiredView(source, R.id.option, "method 'option'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.option(p0);
            }
        });
    }

    /**
     * Only the field references are cleared; the click listeners stay attached to the views.
     */
    @Override public void unbind(T target) {
        target.nameView = null;
        target.createTimeView = null;
        target.messageView = null;
        target.urlsView = null;
        target.channelView = null;
        target.unsafeUrlLayout = null;
    }
}
