/*
 * Wires a NotifyHolder to its views: bind finds three required views by ID, casts each into the
 * holder's field and gives the notify layout a click handler, and unbind nulls those fields, so
 * bind must precede any field use.
 */
package com.zalvono.dschat.widget;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;

public class NotifyHolder$$ViewBinder<T extends NotifyHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted description only labels the error raised when this ID is missing from the
        // source.
        view = finder.findRequiredView(source, R.id.desc, "field 'descView'");
        target.descView = finder.castView(view, R.id.desc, "field 'descView'");
        view = finder.findRequiredView(source, R.id.notify_layout, "field 'notifyLayout' and method 'onNotifyLayoutClicked'");
        target.notifyLayout = finder.castView(view, R.id.notify_layout, "field 'notifyLayout'");
        // Debouncing drops rapid repeat taps before calling onNotifyLayoutClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onNotifyLayoutClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.notify, "field 'notifyBox'");
        target.notifyBox = finder.castView(view, R.id.notify, "field 'notifyBox'");
    }

    @Override public void unbind(T target) {
        target.descView = null;
        target.notifyLayout = null;
        target.notifyBox = null;
    }
}
