/*
 * Wires the views of an EmojiPagerFragment layout into the fragment's fields and routes their
 * events to its methods. bind looks up each required view by id in the source, casts it to the
 * field type and attaches listeners that forward to the target. unbind only nulls the view fields
 * again. All nine category buttons share one checked-change handler, onCheckEmojiRecent, which
 * tells them apart by button id. Every lookup is required, so bind must run on an inflated layout
 * that contains every id, or ButterKnife throws.
 */
package com.zalvono.dschat.ui.fragment;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;

import com.zalvono.dschat.R;

public class EmojiPagerFragment$$ViewBinder<T extends EmojiPagerFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, and each step overwrites it before the cast and the
    // wiring.
    View view;
    // The description string is only used in the error raised when the id is missing from the
    // source view.
    view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
    target.mIndicator = finder.castView(view, R.id.indicator, "field 'mIndicator'");
    // This view fills a field and also gets a listener, so one lookup serves both. The cast to
    // CompoundButton relies on the view at this id being one.
    view = finder.findRequiredView(source, R.id.emoji_recent, "field 'mEmojiRecentButton' and method 'onCheckEmojiRecent'");
    target.mEmojiRecentButton = finder.castView(view, R.id.emoji_recent, "field 'mEmojiRecentButton'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          // Forwards both the button and its new checked state; the target picks the category from
          // the button id and ignores unchecks.
          target.onCheckEmojiRecent(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.emojione1, "field 'mPeopleButton' and method 'onCheckEmojiRecent'");
    target.mPeopleButton = finder.castView(view, R.id.emojione1, "field 'mPeopleButton'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onCheckEmojiRecent(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.sticker_img, "field 'mStickerButton' and method 'stickerClick'");
    target.mStickerButton = finder.castView(view, R.id.sticker_img, "field 'mStickerButton'");
    // The debouncing listener ignores further clicks until the first one has been dispatched, so a
    // fast double tap calls stickerClick once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(android.view.View p0) {
          target.stickerClick();
        }
      });
    // Buttons emojione2 through emojione8 are bound for their listener only; the fragment keeps no
    // field for them.
    view = finder.findRequiredView(source, R.id.emojione2, "method 'onCheckEmojiRecent'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onCheckEmojiRecent(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.emojione3, "method 'onCheckEmojiRecent'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onCheckEmojiRecent(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.emojione4, "method 'onCheckEmojiRecent'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onCheckEmojiRecent(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.emojione5, "method 'onCheckEmojiRecent'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onCheckEmojiRecent(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.emojione6, "method 'onCheckEmojiRecent'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onCheckEmojiRecent(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.emojione7, "method 'onCheckEmojiRecent'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onCheckEmojiRecent(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.emojione8, "method 'onCheckEmojiRecent'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onCheckEmojiRecent(p0, p1);
        }
      });
    // The delete key also has no field, and its clicks are debounced like the sticker button's.
    view = finder.findRequiredView(source, R.id.emoji_delete, "method 'onEmojiDelete'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(android.view.View p0) {
          target.onEmojiDelete();
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Only the five view fields are cleared, so the fragment holds no view references after
    // unbind; the listeners set in bind are not removed here.
    target.mPager = null;
    target.mIndicator = null;
    target.mEmojiRecentButton = null;
    target.mPeopleButton = null;
    target.mStickerButton = null;
  }
}
