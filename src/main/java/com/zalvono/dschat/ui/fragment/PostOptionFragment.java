/*
 * Shows a dialog of actions for one chat post and hands each chosen action to the parent fragment
 * through Callbacks. newInstance packs the channel id, post id and three permission flags into
 * arguments, which onCreate reads before injection. onCreateDialog inflates and binds the layout,
 * attaches the presenter and hides items the server API does not support. onResume shows a loading
 * dialog and asks the presenter to load the channel and post. The view methods showChannel and
 * showPost then set the items: showChannel by channel type and member state, and showPost by the
 * post itself, which it also stores. Each click handler acts only once a post has been stored, and
 * always dismisses the dialog.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.Prop;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.mvpview.PostOptionMvpView;
import com.zalvono.dschat.ui.presenter.PostOptionPresenter;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

public class PostOptionFragment extends BaseDialogFragment implements PostOptionMvpView {

    private static final String TAG = PostOptionFragment.class.getSimpleName();

    /**
     * Set only when the parent fragment implements Callbacks; if it stays null, every action
     * handler just closes the dialog.
     */
    private Callbacks mCallbacks;

    @Inject PostOptionPresenter mPresenter;
    @Inject PreferencesHelper mPreferencesHelper;
    @Inject ApiManager mApiManager;

    @Bind(R.id.add_bookmark) TextView mAddBookmarkView;
    @Bind(R.id.remove_bookmark) TextView mRemoveBookmarkView;
    @Bind(R.id.pin_post) TextView mPinPostView;
    @Bind(R.id.unpin_post) TextView mUnPinPostView;
    @Bind(R.id.copy) TextView mCopyView;
    @Bind(R.id.comment) TextView mCommentView;
    @Bind(R.id.download) TextView mDownloadView;
    @Bind(R.id.reaction) TextView mReactionView;
    @Bind(R.id.hashtag) TextView mHashtagView;
    @Bind(R.id.set_reminder) TextView mReminderView;
    @Bind(R.id.forward) TextView mForwardView;
    @Bind(R.id.edit_layout1) LinearLayout mEditLayout1;
    @Bind(R.id.edit_layout2) LinearLayout mEditLayout2;
    @Bind(R.id.edit_layout3) LinearLayout mEditLayout3;
    @Bind(R.id.edit) TextView mEditView;

    /**
     * Stays null until showPost runs, so a click before loading finishes does nothing but dismiss.
     */
    private Post mPost;

    /**
     * Copied from the arguments in onCreate; the three flags decide whether the pin, comment and
     * edit items can appear at all.
     */
    private int mChannelId;
    private long mPostId;
    private boolean mAllowPin;
    private boolean mAllowComment;
    private boolean mAllowEdit;

    /**
     * Shown in onResume while the post loads, and dismissed by showPost or onDestroyView.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Implemented by the parent fragment, which carries out each action; each method receives the
     * whole Post or only its id, as its signature states.
     */
    public interface Callbacks {

        void onAddComment(Post post, boolean autoFocus);
        void onShowEmoji(long postId);
        void onShowHashtag(long postId);
        void onDownload(Post post);
        void onEditPost(Post post);
        void onAddBookmark(Post post);
        void onRemoveBookmark(Post post);
        void onPinPost(long postId);
        void onUnpinPost(long postId);
        void onForward(Post post);
        void onSetReminder(Post post);
    }

    /**
     * The keys written here must match those read back in onCreate; arguments are kept when the
     * framework recreates the fragment, unlike constructor fields.
     */
    public static PostOptionFragment newInstance(int channelId, long postId, boolean allowPin, boolean allowComment, boolean allowEdit) {
        PostOptionFragment fragment = new PostOptionFragment();
        Bundle args = new Bundle();
        args.putInt("channelId", channelId);
        args.putLong("postId", postId);
        args.putBoolean("allowPin", allowPin);
        args.putBoolean("allowComment", allowComment);
        args.putBoolean("allowEdit", allowEdit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only a parent fragment is checked, so a host activity that implements Callbacks is not
        // picked up.
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof Callbacks) {
            mCallbacks = (Callbacks) parentFragment;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mChannelId = bundle.getInt("channelId");
            mPostId = bundle.getLong("postId");
            mAllowPin = bundle.getBoolean("allowPin");
            mAllowComment = bundle.getBoolean("allowComment");
            mAllowEdit = bundle.getBoolean("allowEdit");
        }

        // Injection happens here so the presenter, preferences and API manager exist before
        // onCreateDialog uses them.
        getFragmentComponent().inject(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_post_option, null);
        ButterKnife.bind(this, view);

        mPresenter.attachView(this);

        // Reminder needs the reminder API at version 1, and forward needs the post API at version
        // 3; once hidden here they stay hidden, since later code in this class only ever hides
        // these two items.
        if (!mApiManager.support("SYNO.Chat.Post.Reminder", 1)) {
            mReminderView.setVisibility(View.GONE);
        }

        if (!mApiManager.support("SYNO.Chat.Post", 3)) {
            mForwardView.setVisibility(View.GONE);
        }

        // Server support for the subscribe API switches the pin items to message wording; only the
        // labels change, not the callbacks.
        if (mApiManager.support("SYNO.Chat.Post.Subscribe", 1)) {
            mPinPostView.setText(R.string.pin_message);
            mUnPinPostView.setText(R.string.unpin_message);
        } else {
            mPinPostView.setText(R.string.pin_post);
            mUnPinPostView.setText(R.string.unpin_post);
        }

        // Cancelable, but not by a touch outside, so only the back action cancels it.
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

                // Cancelling the loading dialog closes the whole options dialog instead of leaving
                // it half filled.
                dismiss();
            }
        });


        return new AlertDialog.Builder(getActivity()).setView(view).create();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to the fragment shows the loading dialog again and
        // reloads the channel and post.
        mProgressDialog.show();

        mPresenter.init(mChannelId, mPostId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The presenter is detached before ButterKnife.unbind clears the bound view fields.
        mPresenter.detachView();

        // Dismissing here keeps the loading dialog from outliving the fragment's view.
        mProgressDialog.dismiss();

        ButterKnife.unbind(this);
    }

    @OnClick(R.id.copy)
    public void copyToClipboard() {
        if (mPost != null) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the post's formatted text as plain text under the label "copyToClipboard";
            // showPost hides this item when that text is null or empty.
            ClipData clip = ClipData.newPlainText("copyToClipboard", mPost.spannable());
            clipboard.setPrimaryClip(clip);
        }

        dismiss();
    }

    @OnClick(R.id.reaction)
    public void showEmoji() {
        if (mPost != null && mCallbacks != null) {
            mCallbacks.onShowEmoji(mPost.postId());
        }

        dismiss();
    }

    @OnClick(R.id.hashtag)
    public void showHashtag() {
        if (mPost != null && mCallbacks != null) {
            mCallbacks.onShowHashtag(mPost.postId());
        }

        dismiss();
    }

    @OnClick(R.id.comment)
    public void addComment() {
        if (mPost != null && mCallbacks != null) {
            mCallbacks.onAddComment(mPost, true);
        }

        dismiss();
    }

    @OnClick(R.id.add_bookmark)
    public void addBookmark() {
        if (mPost != null && mCallbacks != null) {
            mCallbacks.onAddBookmark(mPost);
        }

        dismiss();
    }

    @OnClick(R.id.remove_bookmark)
    public void removeBookmark() {
        if (mPost != null && mCallbacks != null) {
            mCallbacks.onRemoveBookmark(mPost);
        }

        dismiss();
    }

    @OnClick(R.id.pin_post)
    public void pinPost() {
        if (mPost != null && mCallbacks != null) {
            mCallbacks.onPinPost(mPost.postId());
        }

        dismiss();
    }

    @OnClick(R.id.unpin_post)
    public void unpinPost() {
        if (mPost != null && mCallbacks != null) {
            mCallbacks.onUnpinPost(mPost.postId());
        }

        dismiss();
    }

    @OnClick(R.id.download)
    public void download() {
        // Also requires an attached file; showPost makes this item visible only when the post has
        // one.
        if (mPost != null && mPost.file() != null && mCallbacks != null) {
            mCallbacks.onDownload(mPost);
        }

        dismiss();
    }

    @OnClick(R.id.edit)
    public void edit() {
        if (mPost != null && mCallbacks != null) {
            mCallbacks.onEditPost(mPost);
        }

        dismiss();
    }

    @OnClick(R.id.set_reminder)
    public void setReminder() {
        if (mPost != null && mCallbacks != null) {
            mCallbacks.onSetReminder(mPost);
        }

        dismiss();
    }

    @OnClick(R.id.forward)
    public void forward() {
        if (mPost != null && mCallbacks != null) {
            mCallbacks.onForward(mPost);
        }

        dismiss();
    }

    @Override
    public void showChannel(final Channel channel) {
        // A null channel leaves every item as the layout and onCreateDialog set it.
        if (channel == null) {
            return;
        }

        // Comment is only hidden here, never shown, so the layout's own visibility applies when
        // comments are allowed.
        if (!mAllowComment) {
            mCommentView.setVisibility(View.GONE);
        }

        // Forward and reminder are hidden for encrypted channels, whatever the member checks below
        // decide.
        if (channel.encrypted()) {
            mForwardView.setVisibility(View.GONE);
            mReminderView.setVisibility(View.GONE);
        }

        // Conversation: returns before touching the edit rows when the member list is missing.
        if (channel.isConversation()) {
            if (channel.users() == null) {
                return;
            }

            final int myUserId = mPreferencesHelper.getMyUserId();

            // Each other member maps to true when disabled or deleted, and the reduce ANDs these
            // starting from true, so the result is true only if no active member remains. Example:
            // me, A disabled, B active gives true & true & false = false; with only me in the list
            // the result stays true and chatting is turned off.
            Observable.from(channel.users())
                    .filter(new Func1<User, Boolean>() {
                        @Override
                        public Boolean call(User user) {
                            return user.userId() != myUserId;
                        }
                    })
                    .map(new Func1<User, Boolean>() {
                        @Override
                        public Boolean call(User user) {
                            return user.isDisabled() || user.isDeleted();
                        }
                    })
                    .reduce(true, new Func2<Boolean, Boolean, Boolean>() {
                        @Override
                        public Boolean call(Boolean a, Boolean b) {
                            return a & b;
                        }
                    })
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean disableOtherUsers) {
                            boolean allowEncryption = mPreferencesHelper.allowEncryption();
                            // Chatting needs an active other member and, for an encrypted channel,
                            // encryption allowed in preferences; otherwise the three edit rows
                            // plus forward, reminder and comment are hidden.
                            boolean canChat = !disableOtherUsers
                                    && (allowEncryption || !channel.encrypted());
                            if (canChat) {
                                mEditLayout1.setVisibility(View.VISIBLE);
                                mEditLayout2.setVisibility(View.VISIBLE);
                                mEditLayout3.setVisibility(View.VISIBLE);
                            } else {
                                mEditLayout1.setVisibility(View.GONE);
                                mEditLayout2.setVisibility(View.GONE);
                                mEditLayout3.setVisibility(View.GONE);

                                mForwardView.setVisibility(View.GONE);
                                mReminderView.setVisibility(View.GONE);
                                mCommentView.setVisibility(View.GONE);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            Log.e(TAG, "showChannel() failed: ", e);
                        }
                    });
        } else if (channel.isChatBot()) {
            if (channel.users() == null) {
                return;
            }

            final int myUserId = mPreferencesHelper.getMyUserId();

            // Chat bot: a member also counts as unusable when it has no outgoing URL. No reduce is
            // applied, so the subscriber runs once for each other member; each run rewrites the
            // edit rows, so the last member decides them, while hides of forward, reminder and
            // comment from any run remain. With no other member it never runs.
            Observable.from(channel.users())
                    .filter(new Func1<User, Boolean>() {
                        @Override
                        public Boolean call(User user) {
                            return user.userId() != myUserId;
                        }
                    })
                    .map(new Func1<User, Boolean>() {
                        @Override
                        public Boolean call(User user) {
                            return user.isDisabled()
                                    || user.isDeleted()
                                    || !user.hasChatBotOutgoingUrl();
                        }
                    })
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean disableOtherUsers) {
                            boolean allowEncryption = mPreferencesHelper.allowEncryption();
                            boolean canChat = !disableOtherUsers
                                    && (allowEncryption || !channel.encrypted());
                            if (canChat) {
                                mEditLayout1.setVisibility(View.VISIBLE);
                                mEditLayout2.setVisibility(View.VISIBLE);
                                mEditLayout3.setVisibility(View.VISIBLE);
                            } else {
                                mEditLayout1.setVisibility(View.GONE);
                                mEditLayout2.setVisibility(View.GONE);
                                mEditLayout3.setVisibility(View.GONE);

                                mForwardView.setVisibility(View.GONE);
                                mReminderView.setVisibility(View.GONE);
                                mCommentView.setVisibility(View.GONE);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            Log.e(TAG, "showChannel() failed: ", e);
                        }
                    });
        } else {
            // Other channels: the edit rows are hidden only when the channel is encrypted and
            // encryption is not allowed in preferences.
            if (!mPreferencesHelper.allowEncryption() && channel.encrypted()) {
                mEditLayout1.setVisibility(View.GONE);
                mEditLayout2.setVisibility(View.GONE);
                mEditLayout3.setVisibility(View.GONE);
            } else {
                mEditLayout1.setVisibility(View.VISIBLE);
                mEditLayout2.setVisibility(View.VISIBLE);
                mEditLayout3.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showPost(Post post) {
        // A post arriving means loading is done, so the progress dialog closes first.
        mProgressDialog.dismiss();

        mPost = post;

        // Starred posts offer remove bookmark and others add bookmark; exactly one of the two is
        // visible.
        if (post.isStar()) {
            mAddBookmarkView.setVisibility(View.GONE);
            mRemoveBookmarkView.setVisibility(View.VISIBLE);
        } else {
            mAddBookmarkView.setVisibility(View.VISIBLE);
            mRemoveBookmarkView.setVisibility(View.GONE);
        }

        // Without pin permission both pin items are hidden; otherwise a lastPinAt of 0 means not
        // pinned and offers pin, and any other value offers unpin.
        if (!mAllowPin) {
            mPinPostView.setVisibility(View.GONE);
            mUnPinPostView.setVisibility(View.GONE);
        } else if (post.lastPinAt() == 0) {
            mPinPostView.setVisibility(View.VISIBLE);
            mUnPinPostView.setVisibility(View.GONE);
        } else {
            mPinPostView.setVisibility(View.GONE);
            mUnPinPostView.setVisibility(View.VISIBLE);
        }

        if (post.prop() != null && post.prop().encrypted()) {
            mHashtagView.setVisibility(View.GONE);
        }

        // Posts with at least one attachment can be neither forwarded nor given a reminder.
        if (post.prop() != null && post.prop().attachments() != null && post.prop().attachments().size() > 0) {
            mForwardView.setVisibility(View.GONE);
            mReminderView.setVisibility(View.GONE);
        }

        // Download is only ever made visible here; the vote check below is what hides it again.
        if (post.file() != null) {
            mDownloadView.setVisibility(View.VISIBLE);
        }

        // edit message
        mEditView.setVisibility(mAllowEdit ? View.VISIBLE : View.GONE);

        // vote
        if (post.isVote()) {
            // A vote hides copy, download, reminder, forward and edit, overriding the checks above
            // that may have shown them.
            mCopyView.setVisibility(View.GONE);
            mDownloadView.setVisibility(View.GONE);
            mReminderView.setVisibility(View.GONE);
            mForwardView.setVisibility(View.GONE);
            mEditView.setVisibility(View.GONE);
        }

        // Empty or missing text leaves nothing to copy.
        if (post.spannable() == null || post.spannable().length() == 0) {
            mCopyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void dismissFragmentWhenDisjoinChannel() {
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state, at the cost of the removal being lost if that state is restored.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public void showEmpty() {
        // nothing to do
    }

    @Override
    public void showError(Throwable e) {
        // nothing to do
    }
}
