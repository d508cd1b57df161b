/*
 * Binds the views of the thread screen's layout into a CommentFragment and wires their click,
 * focus and text-change events to the fragment's handler methods, then clears those same fields on
 * unbind. bind looks up each view by resource id through the supplied Finder, casts it to the
 * field's type and stores it, installing listeners on the views that have handlers. Every lookup
 * is required except the two split lines, which are optional and may be left null. unbind only
 * nulls the fields and leaves the listeners attached to the views.
 */
package com.zalvono.dschat.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.widget.KeyboardImageView;
import com.zalvono.dschat.widget.MsgMultiAutoCompleteTextView;
import com.zalvono.dschat.widget.ToggleImageView;
import com.zalvono.uiguideline.R;

/**
 * Generic over T extends CommentFragment so the same binder serves subclasses; it writes the
 * target's fields directly, so they must be visible from this package.
 */
public class CommentFragment$$ViewBinder<T extends CommentFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Lookups run in order, and a required view that is missing or of the wrong type stops binding
   * at that point; the description string names the field and methods in the resulting error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The toolbar id comes from the other resource package imported at the top, unlike every other
    // id here.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, com.zalvono.dschat.R.id.recycler_view, "field 'mRecyclerView'");
    // This one view carries four bindings (the field, a click handler, a focus handler and a text
    // handler), so its description lists all of them.
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.message, "field 'mMessageView', method 'onClickMessage', method 'onMessageFocusChange', and method 'afterMessageChanged'");
    target.mMessageView = finder.castView(view, com.zalvono.dschat.R.id.message, "field 'mMessageView'");
    // ButterKnife's debouncing listener ignores clicks that arrive before the previous click has
    // finished dispatching, so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickMessage();
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      // Only the has-focus flag is forwarded; the fragment reacts only when focus is gained.
      @Override public void onFocusChange(View p0, boolean p1) {
        target.onMessageFocusChange(p1);
      }
    });
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      // Only the after-change callback is forwarded, so the handler sees the text with the edit
      // already applied; the other two callbacks stay empty.
      @Override public void afterTextChanged(Editable p0) {
        target.afterMessageChanged(p0);
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.send, "field 'mSendView' and method 'onCreatePost'");
    target.mSendView = finder.castView(view, com.zalvono.dschat.R.id.send, "field 'mSendView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCreatePost();
      }
    });
    // The keyboard id is bound to the field named mMentionView, so one widget serves both roles.
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.keyboard, "field 'mMentionView' and method 'onKeyboardClick'");
    target.mMentionView = finder.castView(view, com.zalvono.dschat.R.id.keyboard, "field 'mMentionView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onKeyboardClick();
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.sticker, "field 'mStickerView' and method 'onShowStickerOrEmoji'");
    target.mStickerView = finder.castView(view, com.zalvono.dschat.R.id.sticker, "field 'mStickerView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShowStickerOrEmoji();
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.camera, "field 'mCameraView' and method 'launchCamera'");
    target.mCameraView = finder.castView(view, com.zalvono.dschat.R.id.camera, "field 'mCameraView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.launchCamera();
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.record, "field 'mRecordView' and method 'launchRecord'");
    target.mRecordView = finder.castView(view, com.zalvono.dschat.R.id.record, "field 'mRecordView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.launchRecord();
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.photo, "field 'mPhotoView' and method 'onShowPhotoSelect'");
    target.mPhotoView = finder.castView(view, com.zalvono.dschat.R.id.photo, "field 'mPhotoView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShowPhotoSelect();
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.video, "field 'mVideoView' and method 'launchVideo'");
    target.mVideoView = finder.castView(view, com.zalvono.dschat.R.id.video, "field 'mVideoView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.launchVideo();
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.file, "field 'mFileView' and method 'launchFile'");
    target.mFileView = finder.castView(view, com.zalvono.dschat.R.id.file, "field 'mFileView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.launchFile();
      }
    });
    // These views get fields but no listeners; the fragment configures them itself.
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.schedule_send, "field 'mScheduleSendView'");
    target.mScheduleSendView = finder.castView(view, com.zalvono.dschat.R.id.schedule_send, "field 'mScheduleSendView'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.vote, "field 'mVoteView'");
    target.mVoteView = finder.castView(view, com.zalvono.dschat.R.id.vote, "field 'mVoteView'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.loading_spinner, "field 'mLoadingBar'");
    target.mLoadingBar = finder.castView(view, com.zalvono.dschat.R.id.loading_spinner, "field 'mLoadingBar'");
    // No cast is needed because the field is a plain View.
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.job_done_view, "field 'mJobDoneView'");
    target.mJobDoneView = view;
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.job_done_text, "field 'mJobTextView'");
    target.mJobTextView = finder.castView(view, com.zalvono.dschat.R.id.job_done_text, "field 'mJobTextView'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.job_done_jump_view, "field 'mJobJumpView'");
    target.mJobJumpView = finder.castView(view, com.zalvono.dschat.R.id.job_done_jump_view, "field 'mJobJumpView'");
    // Optional lookups store null instead of failing when a layout variant has no such view, so
    // the fragment must null-check these two fields.
    view = finder.findOptionalView(source, com.zalvono.dschat.R.id.left_split_line, null);
    target.mLeftSplitLine = view;
    view = finder.findOptionalView(source, com.zalvono.dschat.R.id.right_split_line, null);
    target.mRightSplitLine = view;
  }

  /**
   * Nulls every field that bind set so the fragment holds no references into a destroyed view
   * hierarchy; after this, any handler that touches a view must check for null.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mRecyclerView = null;
    target.mMessageView = null;
    target.mSendView = null;
    target.mMentionView = null;
    target.mStickerView = null;
    target.mCameraView = null;
    target.mRecordView = null;
    target.mPhotoView = null;
    target.mVideoView = null;
    target.mFileView = null;
    target.mScheduleSendView = null;
    target.mVoteView = null;
    target.mLoadingBar = null;
    target.mJobDoneView = null;
    target.mJobTextView = null;
    target.mJobJumpView = null;
    target.mLeftSplitLine = null;
    target.mRightSplitLine = null;
  }
}
