/*
 * Binds an EmojiFragment to its inflated layout. bind looks up each required view in the source,
 * casts it into the fragment's field, and gives each of the nine radio buttons a checked-change
 * listener that passes the checked flag to the matching fragment method. unbind clears only the
 * five view fields and leaves the listeners on the views. bind must run before the fragment reads
 * any of those fields, and unbind once its view is torn down.
 */
package com.zalvono.dschat.ui.fragment;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;

import com.zalvono.uiguideline.R;

public class EmojiFragment$$ViewBinder<T extends EmojiFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when the id is absent from the source. The quoted description names
   * the field or method in the error message, so a layout missing any of these ids fails here at
   * bind time rather than on first use.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The toolbar id comes from com.zalvono.uiguideline.R, as the imports show; the other ids
    // come from com.zalvono.dschat.R, matching the fragment's @Bind ids.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.grid_view, "field 'mGridView'");
    target.mGridView = finder.castView(view, com.zalvono.dschat.R.id.grid_view, "field 'mGridView'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.emoji, "field 'mEmojiGroup'");
    target.mEmojiGroup = finder.castView(view, com.zalvono.dschat.R.id.emoji, "field 'mEmojiGroup'");
    // This one view is both stored in a field and given a listener, so its description names both.
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.emoji_recent, "field 'mEmojiRecentButton' and method 'onCheckEmojiRecent'");
    target.mEmojiRecentButton = finder.castView(view, com.zalvono.dschat.R.id.emoji_recent, "field 'mEmojiRecentButton'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
          // The listener fires on both check and uncheck. The fragment handlers return early when
          // checked is false, so only the newly selected button triggers a load.
          target.onCheckEmojiRecent(checked);
        }
      });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.emojione1, "field 'mPeopleButton' and method 'onCheckEmojiOnePeople'");
    target.mPeopleButton = finder.castView(view, com.zalvono.dschat.R.id.emojione1, "field 'mPeopleButton'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
          target.onCheckEmojiOnePeople(checked);
        }
      });
    // emojione2 through emojione8 have no fragment field. Each view is looked up only so a
    // listener can be attached, and later only the listener holds it.
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.emojione2, "method 'onCheckEmojiOneNature'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
          target.onCheckEmojiOneNature(checked);
        }
      });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.emojione3, "method 'onCheckEmojiOneFood'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
          target.onCheckEmojiOneFood(checked);
        }
      });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.emojione4, "method 'onCheckEmojiOneActivity'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
          target.onCheckEmojiOneActivity(checked);
        }
      });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.emojione5, "method 'onCheckEmojiOneTravel'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
          target.onCheckEmojiOneTravel(checked);
        }
      });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.emojione6, "method 'onCheckEmojiOneObjects'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
          target.onCheckEmojiOneObjects(checked);
        }
      });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.emojione7, "method 'onCheckEmojiOneSymbols'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
          target.onCheckEmojiOneSymbols(checked);
        }
      });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.emojione8, "method 'onCheckEmojiOneFlags'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
          target.onCheckEmojiOneFlags(checked);
        }
      });
  }

  /**
   * Only the field references are cleared. The listeners stay attached to the views and keep a
   * reference to target until those views are discarded.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mGridView = null;
    target.mEmojiGroup = null;
    target.mEmojiRecentButton = null;
    target.mPeopleButton = null;
  }
}
