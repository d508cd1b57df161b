/*
 * Connects StickerPagerFragment to its inflated layout. bind() looks up each required view by id
 * from source and assigns the fields by casting the views. It hooks the four radio buttons to
 * target.onCheckStickerRecent and the emoji image to target.stickerClick. unbind() nulls the
 * assigned fields only, and the listeners stay attached to the views.
 */
package com.zalvono.dschat.ui.fragment;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;

public class StickerPagerFragment$$ViewBinder<T extends StickerPagerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent. The description string names the field or
    // method in that error message.
    view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
    target.mIndicator = finder.castView(view, R.id.indicator, "field 'mIndicator'");
    view = finder.findRequiredView(source, R.id.sticker, "field 'mStickerGroup'");
    target.mStickerGroup = finder.castView(view, R.id.sticker, "field 'mStickerGroup'");
    // One view serves both as a field and as a listener source. The listener cast assumes the view
    // is a CompoundButton, and a different widget type would fail here with a ClassCastException.
    view = finder.findRequiredView(source, R.id.sticker_recent, "field 'mStickerRecentButton' and method 'onCheckStickerRecent'");
    target.mStickerRecentButton = finder.castView(view, R.id.sticker_recent, "field 'mStickerRecentButton'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.onCheckStickerRecent(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.sticker1, "field 'mDogButton' and method 'onCheckStickerRecent'");
    target.mDogButton = finder.castView(view, R.id.sticker1, "field 'mDogButton'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.onCheckStickerRecent(p0, p1);
        }
      });
    // sticker2 and sticker3 have no fields on the target. They are only wired to the shared
    // checked-change handler.
    view = finder.findRequiredView(source, R.id.sticker2, "method 'onCheckStickerRecent'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.onCheckStickerRecent(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.sticker3, "method 'onCheckStickerRecent'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.onCheckStickerRecent(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.emoji_img, "method 'stickerClick'");
    // DebouncingOnClickListener ignores further clicks until a re-enable it posted to the main
    // thread has run, so a rapid double tap calls stickerClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.stickerClick();
        }
      });
  }

  /**
   * The views from sticker2, sticker3 and emoji_img were never stored in fields, so there is
   * nothing of theirs to clear.
   */
  @Override public void unbind(T target) {
    target.mPager = null;
    target.mIndicator = null;
    target.mStickerGroup = null;
    target.mStickerRecentButton = null;
    target.mDogButton = null;
  }
}
