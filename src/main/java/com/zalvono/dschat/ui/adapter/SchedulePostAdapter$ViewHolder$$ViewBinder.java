/*
 * Binds the views of one scheduled-post row onto a SchedulePostAdapter.ViewHolder, after the
 * avatar-holder binder it extends has bound its own part. bind looks up each view by id, casts it
 * into a holder field, and wires two click handlers to the holder; unbind clears the three text
 * fields.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;

public class SchedulePostAdapter$ViewHolder$$ViewBinder<T extends SchedulePostAdapter.ViewHolder> extends SchedulePostAdapter$AvatarHolder$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent runs first so the inherited fields are set before this row's fields.
    super.bind(finder, target, source);
    View view;
    // findRequiredView throws when the id is absent, using the quoted text to name the field.
    view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.message, "field 'messageView'");
    target.messageView = finder.castView(view, R.id.message, "field 'messageView'");
    view = finder.findRequiredView(source, R.id.schedule_on_time_text, "field 'ScheduleOnView'");
    target.ScheduleOnView = finder.castView(view, R.id.schedule_on_time_text, "field 'ScheduleOnView'");
    view = finder.findRequiredView(source, R.id.card_view, "method 'onPostClick'");
    // A debounced listener drops further clicks until the first one's handling resets.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onPostClick();
      }
    });
    view = finder.findRequiredView(source, R.id.option, "method 'option'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.option(view);
      }
    });
  }

  @Override public void unbind(T target) {
    // Only the fields are cleared; the click listeners stay attached to the views.
    super.unbind(target);
    target.nameView = null;
    target.messageView = null;
    target.ScheduleOnView = null;
  }
}
