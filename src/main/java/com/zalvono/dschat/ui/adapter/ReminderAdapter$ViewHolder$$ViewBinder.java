/*
 * Binds a ReminderAdapter.ViewHolder to its card. bind first lets the AvatarHolder binder set up
 * the fields it handles, then stores five text and link views on the holder. It also routes taps
 * on the card, thumbnail and option views to the holder's handlers through debouncing listeners.
 * unbind reverses the field assignments in the same order: the parent's fields first, then this
 * holder's.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;
import com.zalvono.dschat.widget.UrlsView;

/**
 * Connects ReminderAdapter.ViewHolder fields to the card's views by id and routes taps on the
 * card, thumbnail and option views. Every id is required, so the card layout must contain all
 * eight.
 */
public class ReminderAdapter$ViewHolder$$ViewBinder<T extends ReminderAdapter.ViewHolder> extends ReminderAdapter$AvatarHolder$$ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The binder's type bound requires ReminderAdapter.ViewHolder to also fit the AvatarHolder
    // binder, so the parent binder handles the fields declared for AvatarHolder before this class
    // adds its own.
    super.bind(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
        target.nameView = finder.castView(view, R.id.name, "field 'nameView'");
        view = finder.findRequiredView(source, R.id.create_time, "field 'createTimeView'");
        target.createTimeView = finder.castView(view, R.id.create_time, "field 'createTimeView'");
        view = finder.findRequiredView(source, R.id.message, "field 'messageView'");
        target.messageView = finder.castView(view, R.id.message, "field 'messageView'");
        view = finder.findRequiredView(source, R.id.urls, "field 'urlsView'");
        target.urlsView = finder.castView(view, R.id.urls, "field 'urlsView'");
        view = finder.findRequiredView(source, R.id.remind_at_time_text, "field 'remindAtView'");
        target.remindAtView = finder.castView(view, R.id.remind_at_time_text, "field 'remindAtView'");
        // The card, thumbnail and option views only get listeners; they are not kept in fields.
        view = finder.findRequiredView(source, R.id.card_view, "method 'onPostClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    android.view.View p0
            ) {
                target.onPostClick();
            }
        });
        view = finder.findRequiredView(source, R.id.thumbnail, "method 'open'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    android.view.View p0
            ) {
                target.open();
            }
        });
        // option is the only handler that receives the tapped view (p0); onPostClick and open take
        // no arguments.
        view = finder.findRequiredView(source, R.id.option, "method 'option'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    android.view.View p0
            ) {
                target.option(p0);
            }
        });
    }

    /**
     * Only the five stored view fields are nulled here; the click listeners stay attached to their
     * views.
     */
    @Override public void unbind(T target) {
    super.unbind(target);
        target.nameView = null;
        target.createTimeView = null;
        target.messageView = null;
        target.urlsView = null;
        target.remindAtView = null;
    }
}
