/*
 * Finds each view a ChannelFragment uses inside the given source by id, stores it in the matching
 * field, and attaches listeners that forward clicks, focus changes and text edits to the
 * fragment's handler methods. Every lookup except the two split lines is required and stops
 * binding with the quoted description if the id is absent; the split lines are optional and may
 * stay null. unbind reverses only the field assignments.
 */
package com.zalvono.dschat.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.eyalbira.loadingdots.LoadingDots;
import com.zalvono.dschat.R;
import com.zalvono.dschat.widget.KeyboardImageView;
import com.zalvono.dschat.widget.MsgMultiAutoCompleteTextView;
import com.zalvono.dschat.widget.ToggleImageView;

// Generated code from Butter Knife. Do not modify!
public class ChannelFragment$$ViewBinder<T extends ChannelFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The local view is reused for each lookup, so each listener attaches to the view found just
   * before it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    // The message field is the only view with more than a click handler: the same view also gets a
    // focus listener and a text watcher.
    view = finder.findRequiredView(source, R.id.message, "field 'mMessageView', method 'onClickMessage', method 'onMessageFocusChange', method 'afterMessageChanged', and method 'setAutoCompleteSlashEnable'");
    target.mMessageView = finder.castView(view, R.id.message, "field 'mMessageView'");
    // Like every click listener here, DebouncingOnClickListener ignores further clicks until its
    // queued re-enable runs, so rapid taps call doClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickMessage();
      }
    });
    ((View) view).setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(android.view.View p0, boolean p1) {
        target.onMessageFocusChange(p1);
      }
    });
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // castParam turns the changed text into an Editable for setAutoCompleteSlashEnable,
        // failing with the quoted method names if it is not one; this runs on each change, before
        // afterTextChanged.
        target.setAutoCompleteSlashEnable((Editable) finder.castParam(p0, "onTextChanged", 0, "setAutoCompleteSlashEnable", 0)
        );
      }
      // Nothing happens before a change; only the during and after callbacks reach the fragment.
      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }
      @Override public void afterTextChanged(Editable p0) {
        target.afterMessageChanged(p0);
      }
    });
    // Sending goes through onCreatePost on a debounced click.
    view = finder.findRequiredView(source, R.id.send, "field 'mSendView' and method 'onCreatePost'");
    target.mSendView = finder.castView(view, R.id.send, "field 'mSendView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCreatePost();
      }
    });
    // mNewPostView, like mJobDoneView further down, is a plain View and is stored without a cast.
    view = finder.findRequiredView(source, R.id.toast_new_post, "field 'mNewPostView'");
    target.mNewPostView = view;
    view = finder.findRequiredView(source, R.id.toast_new_post_icon, "field 'mNewPostImageView'");
    target.mNewPostImageView = finder.castView(view, R.id.toast_new_post_icon, "field 'mNewPostImageView'");
    view = finder.findRequiredView(source, R.id.toast_new_post_text, "field 'mNewPostTextView'");
    target.mNewPostTextView = finder.castView(view, R.id.toast_new_post_text, "field 'mNewPostTextView'");
    // Status and connection views carry no listeners; only the refresh control in this group
    // reacts to clicks, through onRefresh.
    view = finder.findRequiredView(source, R.id.status, "field 'mStatusLayout'");
    target.mStatusLayout = finder.castView(view, R.id.status, "field 'mStatusLayout'");
    view = finder.findRequiredView(source, R.id.status_text, "field 'mStatusView'");
    target.mStatusView = finder.castView(view, R.id.status_text, "field 'mStatusView'");
    view = finder.findRequiredView(source, R.id.connect_layout, "field 'mConnectLayout'");
    target.mConnectLayout = finder.castView(view, R.id.connect_layout, "field 'mConnectLayout'");
    view = finder.findRequiredView(source, R.id.refresh, "field 'mRefreshView' and method 'onRefresh'");
    target.mRefreshView = finder.castView(view, R.id.refresh, "field 'mRefreshView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRefresh();
      }
    });
    // Typing-indicator views are bound as fields only.
    view = finder.findRequiredView(source, R.id.typing_layout, "field 'mTypingLayout'");
    target.mTypingLayout = finder.castView(view, R.id.typing_layout, "field 'mTypingLayout'");
    view = finder.findRequiredView(source, R.id.typing, "field 'mTypingView'");
    target.mTypingView = finder.castView(view, R.id.typing, "field 'mTypingView'");
    view = finder.findRequiredView(source, R.id.dots, "field 'mDotsView'");
    target.mDotsView = finder.castView(view, R.id.dots, "field 'mDotsView'");
    view = finder.findRequiredView(source, R.id.connect_image, "field 'mConnectImageView'");
    target.mConnectImageView = finder.castView(view, R.id.connect_image, "field 'mConnectImageView'");
    // The view with id keyboard is stored as mMentionView and its clicks call onMentionClick.
    view = finder.findRequiredView(source, R.id.keyboard, "field 'mMentionView' and method 'onMentionClick'");
    target.mMentionView = finder.castView(view, R.id.keyboard, "field 'mMentionView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onMentionClick();
      }
    });
    // Each input action from here on (sticker or emoji, camera, record, photo, video, file, vote,
    // scheduled send) follows the same pattern: a required lookup, a cast to its field, and its
    // own debounced click listener calling one fragment method.
    view = finder.findRequiredView(source, R.id.sticker, "field 'mStickerView' and method 'onShowStickerOrEmoji'");
    target.mStickerView = finder.castView(view, R.id.sticker, "field 'mStickerView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShowStickerOrEmoji();
      }
    });
    // launchCamera, launchRecord, launchVideo and launchFile take no arguments; the clicked view
    // is ignored.
    view = finder.findRequiredView(source, R.id.camera, "field 'mCameraView' and method 'launchCamera'");
    target.mCameraView = finder.castView(view, R.id.camera, "field 'mCameraView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.launchCamera();
      }
    });
    view = finder.findRequiredView(source, R.id.record, "field 'mRecordView' and method 'launchRecord'");
    target.mRecordView = finder.castView(view, R.id.record, "field 'mRecordView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.launchRecord();
      }
    });
    // Its click calls onShowPhotoSelect rather than a launch method.
    view = finder.findRequiredView(source, R.id.photo, "field 'mPhotoView' and method 'onShowPhotoSelect'");
    target.mPhotoView = finder.castView(view, R.id.photo, "field 'mPhotoView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShowPhotoSelect();
      }
    });
    view = finder.findRequiredView(source, R.id.video, "field 'mVideoView' and method 'launchVideo'");
    target.mVideoView = finder.castView(view, R.id.video, "field 'mVideoView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.launchVideo();
      }
    });
    view = finder.findRequiredView(source, R.id.file, "field 'mFileView' and method 'launchFile'");
    target.mFileView = finder.castView(view, R.id.file, "field 'mFileView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.launchFile();
      }
    });
    // Vote and scheduled send are the last clickable views; the job-done views after them are
    // fields only.
    view = finder.findRequiredView(source, R.id.vote, "field 'mVoteView' and method 'vote'");
    target.mVoteView = finder.castView(view, R.id.vote, "field 'mVoteView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.vote();
      }
    });
    view = finder.findRequiredView(source, R.id.schedule_send, "field 'mScheduleSendView' and method 'scheduleSend'");
    target.mScheduleSendView = finder.castView(view, R.id.schedule_send, "field 'mScheduleSendView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.scheduleSend();
      }
    });
    // The job-done group is bound without listeners, so any reaction to it must be set by the
    // fragment itself.
    view = finder.findRequiredView(source, R.id.job_done_view, "field 'mJobDoneView'");
    target.mJobDoneView = view;
    view = finder.findRequiredView(source, R.id.job_done_text, "field 'mJobTextView'");
    target.mJobTextView = finder.castView(view, R.id.job_done_text, "field 'mJobTextView'");
    view = finder.findRequiredView(source, R.id.job_done_jump_view, "field 'mJobJumpView'");
    target.mJobJumpView = finder.castView(view, R.id.job_done_jump_view, "field 'mJobJumpView'");
    // findOptionalView returns null when the id is absent, so layouts without split lines still
    // bind and the fragment has to check these fields for null before use.
    view = finder.findOptionalView(source, R.id.left_split_line, null);
    target.mLeftSplitLine = view;
    view = finder.findOptionalView(source, R.id.right_split_line, null);
    target.mRightSplitLine = view;
  }

  /**
   * Clears each field set in bind, optional ones included, so the fragment's bound fields hold no
   * views afterwards; the listeners set in bind are not removed here.
   */
  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mMessageView = null;
    target.mSendView = null;
    target.mNewPostView = null;
    target.mNewPostImageView = null;
    target.mNewPostTextView = null;
    target.mStatusLayout = null;
    target.mStatusView = null;
    target.mConnectLayout = null;
    target.mRefreshView = null;
    target.mTypingLayout = null;
    target.mTypingView = null;
    target.mDotsView = null;
    target.mConnectImageView = null;
    target.mMentionView = null;
    target.mStickerView = null;
    target.mCameraView = null;
    target.mRecordView = null;
    target.mPhotoView = null;
    target.mVideoView = null;
    target.mFileView = null;
    target.mVoteView = null;
    target.mScheduleSendView = null;
    target.mJobDoneView = null;
    target.mJobTextView = null;
    target.mJobJumpView = null;
    target.mLeftSplitLine = null;
    target.mRightSplitLine = null;
  }
}
