/*
 * Ties SnoozeFragment's views to its fields. bind looks up eight views by id within source and
 * casts each into a field of target. It gives seven of them a click listener that forwards to
 * target.onSnoozeClicked, and unbind clears the fields again. bind needs a source whose hierarchy
 * holds every one of these ids, and the fields read null after unbind.
 */
package com.zalvono.dschat.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;

public class SnoozeFragment$$ViewBinder<T extends com.zalvono.dschat.ui.fragment.SnoozeFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, so each listener must be attached right after its own
    // lookup, before the next findRequiredView replaces view.
    View view;
    // findRequiredView fails rather than returning null when the id is absent, and the description
    // string only feeds that error message. castView uses its string the same way when the view
    // has the wrong type.
    view = finder.findRequiredView(source, R.id.remain, "field 'mRemainView'");
    // The remain view is only stored and gets no click listener.
    target.mRemainView = finder.castView(view, R.id.remain, "field 'mRemainView'");
    view = finder.findRequiredView(source, R.id.off, "field 'mOffView' and method 'onSnoozeClicked'");
    target.mOffView = finder.castView(view, R.id.off, "field 'mOffView'");
    // Each listener captures the final target, and DebouncingOnClickListener filters out quick
    // repeated clicks before doClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        // All seven snooze options share this handler, so the clicked view passed through here is
        // what tells onSnoozeClicked which option was picked.
        target.onSnoozeClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.twenty_mins, "field 'mTwentyMinsView' and method 'onSnoozeClicked'");
    target.mTwentyMinsView = finder.castView(view, R.id.twenty_mins, "field 'mTwentyMinsView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onSnoozeClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.one_hour, "field 'mOneHourView' and method 'onSnoozeClicked'");
    target.mOneHourView = finder.castView(view, R.id.one_hour, "field 'mOneHourView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onSnoozeClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.two_hours, "field 'mTwoHoursView' and method 'onSnoozeClicked'");
    target.mTwoHoursView = finder.castView(view, R.id.two_hours, "field 'mTwoHoursView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onSnoozeClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.four_hours, "field 'mFourHoursView' and method 'onSnoozeClicked'");
    target.mFourHoursView = finder.castView(view, R.id.four_hours, "field 'mFourHoursView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onSnoozeClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.eight_hours, "field 'mEightHoursView' and method 'onSnoozeClicked'");
    target.mEightHoursView = finder.castView(view, R.id.eight_hours, "field 'mEightHoursView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onSnoozeClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.twenty_four_hours, "field 'mTwentyFourHoursView' and method 'onSnoozeClicked'");
    target.mTwentyFourHoursView = finder.castView(view, R.id.twenty_four_hours, "field 'mTwentyFourHoursView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onSnoozeClicked(p0);
      }
    });
  }

  /**
   * Nulls all eight fields so the fragment stops referencing its views; the listeners set in bind
   * stay attached to the views themselves.
   */
  @Override
  public void unbind(T target) {
    target.mRemainView = null;
    target.mOffView = null;
    target.mTwentyMinsView = null;
    target.mOneHourView = null;
    target.mTwoHoursView = null;
    target.mFourHoursView = null;
    target.mEightHoursView = null;
    target.mTwentyFourHoursView = null;
  }
}
