/*
 * Connects each of six buttons in the popup layout to the target's onClickIndex, so every click
 * reaches one handler that tells the buttons apart by view id. Each lookup is required, so a
 * layout missing any of the six ids fails during binding instead of at click time. The debouncing
 * listener drops clicks that arrive in quick succession.
 */
package com.zalvono.dschat.widget;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;

public class EmojiQuickAction$$ViewBinder<T extends EmojiQuickAction> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is used only in the error message when the view is not found.
    view = (View) finder.findRequiredView(source, R.id.index0, "method 'onClickIndex'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickIndex(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.index1, "method 'onClickIndex'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickIndex(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.index2, "method 'onClickIndex'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickIndex(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.index3, "method 'onClickIndex'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickIndex(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.index4, "method 'onClickIndex'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickIndex(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.index5, "method 'onClickIndex'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickIndex(p0);
      }
    });
  }

  /**
   * Nothing to undo, since binding set listeners and assigned no fields on the target.
   */
  @Override public void unbind(T target) {
  }
}
