/*
 * Binds the option views of a PostOptionFragment from its layout and wires their clicks. bind
 * looks up each required view by id and casts it into the matching field on the target. For twelve
 * of those views it also attaches a debouncing click listener that calls the fragment method of
 * the same action. The three edit layouts get a field only, with no listener. unbind nulls the
 * same fifteen fields, so bind must run before any of them is read, and after unbind they must not
 * be read again.
 */
package com.zalvono.dschat.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;

/**
 * The bound T extends PostOptionFragment lets the binder write fields directly on a subclass
 * instance, so those fields must not be private.
 */
public class PostOptionFragment$$ViewBinder<T extends PostOptionFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // A single local is reused for every lookup, since each view is needed only long enough to
    // store it and attach its listener.
    View view;
    // findRequiredView throws if the id is not in the source view tree, so a layout missing any of
    // these ids fails here at bind time instead of later with a null field; the description string
    // names the field and method in that error.
    view = finder.findRequiredView(source, R.id.copy, "field 'mCopyView' and method 'copyToClipboard'");
    // castView checks that the found view fits the declared field type and reports a mismatch
    // using the field description.
    target.mCopyView = finder.castView(view, R.id.copy, "field 'mCopyView'");
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap runs copyToClipboard
    // once; the listener captures target, which is why it is final.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.copyToClipboard();
      }
    });
    // Every following block repeats the same find, cast and listen pattern, each with its own id,
    // field and handler.
    view = finder.findRequiredView(source, R.id.reaction, "field 'mReactionView' and method 'showEmoji'");
    target.mReactionView = finder.castView(view, R.id.reaction, "field 'mReactionView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showEmoji();
      }
    });
    view = finder.findRequiredView(source, R.id.hashtag, "field 'mHashtagView' and method 'showHashtag'");
    target.mHashtagView = finder.castView(view, R.id.hashtag, "field 'mHashtagView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showHashtag();
      }
    });
    view = finder.findRequiredView(source, R.id.add_bookmark, "field 'mAddBookmarkView' and method 'addBookmark'");
    target.mAddBookmarkView = finder.castView(view, R.id.add_bookmark, "field 'mAddBookmarkView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addBookmark();
      }
    });
    view = finder.findRequiredView(source, R.id.remove_bookmark, "field 'mRemoveBookmarkView' and method 'removeBookmark'");
    target.mRemoveBookmarkView = finder.castView(view, R.id.remove_bookmark, "field 'mRemoveBookmarkView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.removeBookmark();
      }
    });
    view = finder.findRequiredView(source, R.id.pin_post, "field 'mPinPostView' and method 'pinPost'");
    target.mPinPostView = finder.castView(view, R.id.pin_post, "field 'mPinPostView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pinPost();
      }
    });
    view = finder.findRequiredView(source, R.id.unpin_post, "field 'mUnPinPostView' and method 'unpinPost'");
    target.mUnPinPostView = finder.castView(view, R.id.unpin_post, "field 'mUnPinPostView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.unpinPost();
      }
    });
    view = finder.findRequiredView(source, R.id.download, "field 'mDownloadView' and method 'download'");
    target.mDownloadView = finder.castView(view, R.id.download, "field 'mDownloadView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.download();
      }
    });
    view = finder.findRequiredView(source, R.id.edit, "field 'mEditView' and method 'edit'");
    target.mEditView = finder.castView(view, R.id.edit, "field 'mEditView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.edit();
      }
    });
    view = finder.findRequiredView(source, R.id.set_reminder, "field 'mReminderView' and method 'setReminder'");
    target.mReminderView = finder.castView(view, R.id.set_reminder, "field 'mReminderView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setReminder();
      }
    });
    view = finder.findRequiredView(source, R.id.forward, "field 'mForwardView' and method 'forward'");
    target.mForwardView = finder.castView(view, R.id.forward, "field 'mForwardView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forward();
      }
    });
    view = finder.findRequiredView(source, R.id.comment, "field 'mCommentView' and method 'addComment'");
    target.mCommentView = finder.castView(view, R.id.comment, "field 'mCommentView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addComment();
      }
    });
    // These layouts are bound as fields only; the fragment presumably toggles or reads them
    // itself, so no handler is attached.
    view = finder.findRequiredView(source, R.id.edit_layout1, "field 'mEditLayout1'");
    target.mEditLayout1 = finder.castView(view, R.id.edit_layout1, "field 'mEditLayout1'");
    view = finder.findRequiredView(source, R.id.edit_layout2, "field 'mEditLayout2'");
    target.mEditLayout2 = finder.castView(view, R.id.edit_layout2, "field 'mEditLayout2'");
    view = finder.findRequiredView(source, R.id.edit_layout3, "field 'mEditLayout3'");
    target.mEditLayout3 = finder.castView(view, R.id.edit_layout3, "field 'mEditLayout3'");
  }

  @Override
  public void unbind(T target) {
    target.mCopyView = null;
    target.mReactionView = null;
    target.mHashtagView = null;
    target.mAddBookmarkView = null;
    target.mRemoveBookmarkView = null;
    target.mPinPostView = null;
    target.mUnPinPostView = null;
    target.mDownloadView = null;
    target.mEditView = null;
    target.mReminderView = null;
    target.mForwardView = null;
    target.mCommentView = null;
    // The edit layouts are cleared along with the clickable views, so every field set in bind is
    // reset here.
    target.mEditLayout1 = null;
    target.mEditLayout2 = null;
    target.mEditLayout3 = null;
  }
}
