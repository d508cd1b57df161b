/*
 * Connects CreateReminderFragment's view fields and event handlers to views in a layout through
 * ButterKnife's Finder. bind looks up each view by resource id, failing with the quoted field
 * description if a required view is absent, and casts it to the field's type. For the two spinners
 * and the date and time labels it also attaches listeners that forward events to the fragment's
 * methods. unbind sets the seven view fields to null, so they must not be read after unbinding
 * until bind runs again.
 */
package com.zalvono.dschat.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;

public class CreateReminderFragment$$ViewBinder<T extends CreateReminderFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleTextView'");
    target.mTitleTextView = finder.castView(view, R.id.title, "field 'mTitleTextView'");
    view = finder.findRequiredView(source, R.id.due_after_layout, "field 'mDueAfterLayout'");
    target.mDueAfterLayout = view;
    view = finder.findRequiredView(source, R.id.due_at_layout, "field 'mDueAtLayout'");
    target.mDueAtLayout = view;
    // One view object serves as both the field value and the listener host; the cast to
    // AdapterView requires the due_time_type view to be an AdapterView, as the Spinner field also
    // expects.
    view = finder.findRequiredView(source, R.id.due_time_type, "field 'mDueTypeSpinner' and method 'onDueTypeSelected'");
    target.mDueTypeSpinner = finder.castView(view, R.id.due_time_type, "field 'mDueTypeSpinner'");
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override public void onItemSelected(
        AdapterView<?> p0,
        View p1,
        int p2,
        long p3
      ) {
        // Only the parent view and the selected position reach the fragment; the row view and the
        // row id are dropped.
        target.onDueTypeSelected(p0, p2);
      }

      // An empty selection does nothing, so the fragment keeps whatever state its last
      // onDueTypeSelected call left.
      @Override public void onNothingSelected(
        AdapterView<?> p0
      ) {
      }
    });
    view = finder.findRequiredView(source, R.id.due_after, "field 'mDueAfterSpinner' and method 'onDueAfterSelected'");
    target.mDueAfterSpinner = finder.castView(view, R.id.due_after, "field 'mDueAfterSpinner'");
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override public void onItemSelected(
        AdapterView<?> p0,
        View p1,
        int p2,
        long p3
      ) {
        // Only the position is passed on, so the handler works by index into the spinner's entries
        // and does not receive the parent view.
        target.onDueAfterSelected(p2);
      }

      @Override public void onNothingSelected(
        AdapterView<?> p0
      ) {
      }
    });
    view = finder.findRequiredView(source, R.id.due_date, "field 'mDueDateTextView' and method 'onDueDateClick'");
    target.mDueDateTextView = finder.castView(view, R.id.due_date, "field 'mDueDateTextView'");
    // DebouncingOnClickListener ignores a burst of rapid repeat clicks, so a double tap calls
    // onDueDateClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onDueDateClick();
      }
    });
    view = finder.findRequiredView(source, R.id.due_time, "field 'mDueTimeTextView' and method 'onDueTimeClick'");
    target.mDueTimeTextView = finder.castView(view, R.id.due_time, "field 'mDueTimeTextView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onDueTimeClick();
      }
    });
  }

  /**
   * The listeners set in bind stay attached to their views; only the fragment's references to
   * those views are dropped.
   */
  @Override public void unbind(T target) {
    target.mTitleTextView = null;
    target.mDueAfterLayout = null;
    target.mDueAtLayout = null;
    target.mDueTypeSpinner = null;
    target.mDueAfterSpinner = null;
    target.mDueDateTextView = null;
    target.mDueTimeTextView = null;
  }
}
