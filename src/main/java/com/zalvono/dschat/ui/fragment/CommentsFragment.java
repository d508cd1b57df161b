/*
 * Shows the comment threads of one channel and keeps them in step with presenter events.
 * newInstance stores the channel id and encrypt flag as arguments, and onCreate reads them back.
 * onCreateView inflates and binds the real layout and attaches the presenter, but returns a
 * progress layout; onActivityCreated then swaps the real view in, marks the fragment prepared and
 * calls lazyLoad. The presenter answers through the CommentsMvpView methods, which update the
 * adapter and then recompute the empty view and the view-all-threads control. Adapter row actions
 * for files, votes, pins, subscriptions and jumps go to dialogs, to the presenter or to the host
 * activity's Callbacks.
 */
package com.zalvono.dschat.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvono.certmanager.MyVerifyCertsManager;
import com.zalvono.dschat.baidu.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.FileProp;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.Vote;
import com.zalvono.dschat.ui.adapter.CommentsAdapter;
import com.zalvono.dschat.ui.mvpview.CommentsMvpView;
import com.zalvono.dschat.ui.presenter.CommentsPresenter;
import com.zalvono.dschat.util.FileUtil;
import com.zalvono.dschat.util.VideoUtil;
import com.zalvono.dschat.widget.LinearLayoutManagerWrapper;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Plays three roles: the view the presenter drives, the receiver of adapter row actions, and the
 * callback target of ImagePagerFragment.
 */
public class CommentsFragment extends BaseLazyFragment implements CommentsMvpView,
        CommentsAdapter.Callbacks, ImagePagerFragment.Callbacks {
    /**
     * Used in the onAttach exception message to name the interface the host must implement.
     */
    public static final String TAG = "CommentsFragment";

    @Inject
    AccountManager mAccountManager;
    @Inject CommentsAdapter mAdapter;
    @Inject CommentsPresenter mPresenter;
    @Inject PreferencesHelper mPreferencesHelper;
    @Inject ApiManager mApiManager;

    @Bind(com.zalvono.dschat.R.id.recycler_view) RecyclerView mRecyclerView;
    @Bind(R.id.empty_view) View mEmptyView;
    @Bind(R.id.empty_image_view) ImageView mEmptyImageView;
    @Bind(R.id.empty_text_view) TextView mEmptyTextView;
    @Bind(com.zalvono.dschat.R.id.mark_all_read_layout) View mViewAllThreadsLayout;
    @Bind(com.zalvono.dschat.R.id.mark_all_read) View mViewAllThreadsView;
    @Bind(com.zalvono.dschat.R.id.new_threads) LinearLayout mNewThreadsLayout;
    @Bind(com.zalvono.dschat.R.id.toast_new_post) View mNewPostView;
    @Bind(com.zalvono.dschat.R.id.toast_new_post_icon) ImageView mNewPostImageView;
    @Bind(com.zalvono.dschat.R.id.toast_new_post_text) TextView mNewPostTextView;
    private LinearLayoutManager mLayoutManager;

    /**
     * Read from the account manager each time lazyLoad starts a load, then handed to the adapter
     * with the posts, so it holds the value from the time of the request.
     */
    long mLastViewCommentAt;
    private View mView;
    private int mChannelId;
    /**
     * Set by the presenter and used up once: showThreadAreDeletedDialogIfNecessary resets it after
     * showing its dialog.
     */
    private boolean mContainDeletedThreads;
    /**
     * True from onActivityCreated until onDestroyView. lazyLoad returns early while it is false,
     * which keeps it away from views that are not bound.
     */
    private boolean isPrepared;
    private boolean mEncrypt;
    private Callbacks mCallbacks;
    /**
     * Channel of the pending jump. It is stored because isPostExist gets only post and thread ids
     * back from the presenter.
     */
    private int mJumpChannelId;

    public static String ADD_COMMENT = "ADD_COMMENT";
    public static String ON_JUMP = "ON_JUMP";
    /**
     * Static, so one value is shared by every instance. It records which request queryIsPostExist
     * was started for, so isPostExist can choose between jumping and opening the comment editor.
     * It stays null until onAddComment or onJump runs.
     */
    public static String mAction;

    /**
     * The host activity must implement this, as onAttach enforces. isPostExist uses the
     * two-argument form when the target is treated as a thread root, and the three-argument form
     * otherwise.
     */
    public interface Callbacks {
        void onJump(int channelId, long postId);
        void onJump(int channelId, long postId, long threadId);
    }

    /**
     * The values go into the argument bundle so they survive recreation; onCreate reads them back
     * under the same keys.
     */
    public static CommentsFragment newInstance(int channelId, boolean encrypt) {
        CommentsFragment f = new CommentsFragment();
        Bundle args = new Bundle();
        args.putInt("channelId", channelId);
        args.putBoolean("encrypt", encrypt);
        f.setArguments(args);
        return f;
    }

    @Override
    public void allowEncryption(boolean response) {

    }

    /**
     * Reloads the whole list; lazyLoad also hides the new-threads bubble.
     */
    @OnClick(com.zalvono.dschat.R.id.new_threads_text)
    public void refresh() {
        lazyLoad();
    }

    /**
     * Asks the presenter to mark every thread of this channel as viewed; on success
     * viewChannelAllThreadsSuccess reloads the list.
     */
    @OnClick(com.zalvono.dschat.R.id.mark_all_read)
    public void viewChannelAllThreads() {
        mPresenter.viewChannelAllThreads(mChannelId);
    }

    @Override
    public void viewChannelAllThreadsSuccess() {
        lazyLoad();
    }

    /**
     * A null channel is ignored. Otherwise the adapter's unread counts are replaced with the
     * channel's, the thread id is passed to the adapter, and the enabled state of the view-all
     * control is recomputed from the new counts.
     */
    @Override
    public void viewSingleThread(Channel mainChannel, long threadId) {
        if (mainChannel != null) {
            mAdapter.setUnreadThreadMap(mainChannel.unreadThreadMap());
            mAdapter.viewSingleThread(threadId);
            updateViewAllThreadsView();
        }
    }

    @Override
    public void viewAllThreads() {
        viewChannelAllThreadsSuccess();
    }

    /**
     * Throws ClassCastException when the host context does not implement Callbacks. Because of
     * this check, isPostExist calls mCallbacks without testing it for null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Callbacks) {
            mCallbacks = (Callbacks) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement " + TAG + ".Callbacks");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mChannelId = args.getInt("channelId");
            mEncrypt = args.getBoolean("encrypt");
        }

        setHasOptionsMenu(true);
        // Injection must run here, before onCreateView, because onCreateView uses the injected
        // adapter and presenter.
        getFragmentComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The real layout is kept in mView, bound and wired to the adapter here. The presenter is
        // attached before any load can start.
        mView = inflater.inflate(com.zalvono.dschat.R.layout.fragment_comments, container, false);
        ButterKnife.bind(this, mView);
        mPresenter.attachView(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManagerWrapper(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The real content view is set in onActivityCreated; show a progress layout until then.
        return inflater.inflate(com.zalvono.dschat.R.layout.fragment_progress, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Puts the held real layout in place of the progress layout that onCreateView returned.
        setContentView(mView);
        isPrepared = true;
        lazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching keeps presenter results away from views that are gone. Clearing isPrepared
        // blocks lazyLoad until the next onActivityCreated.
        mPresenter.detachView();
        isPrepared = false;
    }

    /**
     * Nothing happens for a null post or a post without a file. Download passes mode 1 to
     * DownloadFragment, where onShare passes 2.
     */
    @Override
    public void onDownload(Post post) {
        if (post == null) return;
        FileProp prop = post.file();
        if (prop != null) {
            FragmentManager fm = getFragmentManager();
            DownloadFragment.newInstance(mChannelId, post.postId(), prop.name(), 1)
                    .show(fm, DownloadFragment.class.getSimpleName());
        }
    }

    @Override
    public void onShare(Post post) {
        if (post == null) return;
        FileProp prop = post.file();
        if (prop != null) {
            FragmentManager fm = getFragmentManager();
            DownloadFragment.newInstance(mChannelId, post.postId(), prop.name(), 2)
                    .show(fm, DownloadFragment.class.getSimpleName());
        }
    }

    /**
     * isVisible comes from the base class, so a load starts only once the view is prepared and the
     * fragment is shown. It hides the new-threads bubble, captures the last-viewed time, asks the
     * presenter for the channel with 0 and -1, and shows progress until showPosts hides it.
     */
    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible)
            return;

        mNewThreadsLayout.setVisibility(View.GONE);
        if (mAdapter == null)
            return;

        mLastViewCommentAt = mAccountManager.getLastViewCommentAt(mChannelId);
        mPresenter.init(mChannelId, 0, -1);
        this.showProgress();
    }

    /**
     * A null list leaves the adapter untouched, but progress is still hidden and the empty view
     * and view-all state are still recomputed. The deleted-threads check runs after the adapter
     * has taken the posts.
     */
    @Override
    public void showPosts(Map<Long, Integer> outMap, Map<Long, Integer> unreadThreadMap, List<List<Post>> posts) {
        hideProgress(false);
        if (posts != null) {
            mAdapter.setOutDateCommentsMap(outMap);
            mAdapter.setUnreadThreadMap(unreadThreadMap);
            mAdapter.addAllPosts(posts, mLastViewCommentAt);
            showThreadAreDeletedDialogIfNecessary(posts);
        }
        showEmptyViewOrNot();
        updateViewAllThreadsView();
    }

    @Override
    public void setContainDeletedThreads(boolean containDeletedThreads) {
        this.mContainDeletedThreads = containDeletedThreads;
    }

    @Override
    public void showBubble() {
        mNewThreadsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Posts from another channel are ignored, yet the empty view and view-all state are recomputed
     * in every case.
     */
    @Override
    public void updatePost(Post post) {
        if (post != null  &&  post.channelId() == mChannelId)
            mAdapter.updatePost(post);
        showEmptyViewOrNot();
        updateViewAllThreadsView();
    }

    /**
     * A comment whose thread root is already a parent post in the adapter is inserted in place;
     * otherwise the whole list is reloaded so the thread appears. For example, thread 42 on screen
     * means the comment is inserted, while thread 99 not on screen triggers refresh.
     */
    @Override
    public void addNewComment(Post post) {
        if (post != null && post.channelId() == mChannelId) {
            if(existedInParentPosts(post.threadId())) {
                mAdapter.addNewComment(post);
            } else {
                refresh();
            }
        }
        showEmptyViewOrNot();
        updateViewAllThreadsView();
    }

    @Override
    public void refreshIfNecessary(long threadId) {
        if(!existedInParentPosts(threadId)) {
            refresh();
        }
    }

    /**
     * Walks the adapter's parent posts and compares each postId with the thread id. It returns
     * false when the list is empty.
     */
    private Boolean existedInParentPosts(long threadId) {

        Boolean isExistedInParentPosts = false;

        for(Post post: mAdapter.getParentPosts()) {
            if(post.postId() == threadId) {
               isExistedInParentPosts = true;
                break;
            }
        }

        return isExistedInParentPosts;
    }

    /**
     * Builds a Post that carries only the post id and hands it to the adapter. A delete for
     * another channel still recomputes the empty view and view-all state.
     */
    @Override
    public void deletePost(int channelId, long postId) {
        if (channelId == mChannelId) {
            Post post = new Post.Builder()
                    .postId(postId)
                    .build();
            mAdapter.deletePost(post);
        }
        showEmptyViewOrNot();
        updateViewAllThreadsView();
    }

    /**
     * Which tip the toast shows depends on whether the server reports support for the subscribe
     * API at version 1. The row is then updated through updatePost, which applies its channel
     * check.
     */
    @Override
    public void pinSuccess(Post post) {
        mNewPostImageView.setImageResource(com.zalvono.dschat.R.drawable.icon_pinned_done);
        int tipId = mApiManager.support("SYNO.Chat.Post.Subscribe", 1) ?
                com.zalvono.dschat.R.string.tip_msg_pinned : com.zalvono.dschat.R.string.tip_thread_created;
        Toast.makeText(getContext(), getString(tipId), Toast.LENGTH_SHORT).show();
        updatePost(post);
    }

    @Override
    public void unPinSuccess(Post post) {
        mNewPostImageView.setImageResource(com.zalvono.dschat.R.drawable.icon_unpinned_done);
        int tipId = mApiManager.support("SYNO.Chat.Post.Subscribe", 1) ?
                com.zalvono.dschat.R.string.tip_msg_unpinned : com.zalvono.dschat.R.string.unpin_post;
        Toast.makeText(getContext(), getString(tipId), Toast.LENGTH_SHORT).show();
        updatePost(post);
    }

    @Override
    public void subscribeSuccess() {
        Toast.makeText(getContext(), getString(com.zalvono.dschat.R.string.post_subscribed), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void unSubscribeSuccess() {
        Toast.makeText(getContext(), getString(com.zalvono.dschat.R.string.post_unsubscribed), Toast.LENGTH_SHORT).show();
    }

    /**
     * Pictures open in ImagePagerFragment only for unencrypted channels, with the pager variant
     * chosen by source; any source other than search or list opens nothing. Streamable files go,
     * in order, to the cached download, the encrypted path, the certificate path (HTTPS with a
     * certificate not judged legal), or direct streaming. Every other file opens in
     * DownloadFragment.
     */
    @Override
    public void onOpen(long postId, long threadId, int position, String name, boolean isSharedFile, String source) {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (FileUtil.isPicture(name) && !mEncrypt) {
            if (source.equals("search")) {
                ImagePagerFragment.newInstance(mChannelId, postId, threadId, position, "threading", "search").show(fragmentManager, ImagePagerFragment.class.getSimpleName());
            } else if (source.equals("list")) {
                ImagePagerFragment.newInstance(mChannelId, postId, threadId, "list").show(fragmentManager, ImagePagerFragment.class.getSimpleName());
            }
        } else if (FileUtil.isStreaming(name)) {
            if (VideoUtil.ExistInDownloadCache(postId, mAccountManager)) {
                DownloadFragment.newInstance(mChannelId, postId, name, Boolean.valueOf(false)).show(fragmentManager, DownloadFragment.class.getSimpleName());
            } else if (mEncrypt) {
                VideoUtil.handleEncryptedStreaming(getActivity(), fragmentManager, postId, name, mChannelId, mPreferencesHelper);
            } else if (mPreferencesHelper.getInputField().isHttps && !MyVerifyCertsManager.getInstance().isLegalCertificate()) {
                VideoUtil.handleIllegalCertificateStreaming(getActivity(), fragmentManager, postId, name, mChannelId, mPreferencesHelper);
            } else {
                VideoUtil.openStreaming(getContext(), mAccountManager, postId, name);
            }
        } else {
            DownloadFragment.newInstance(mChannelId, postId, name, Boolean.valueOf(isSharedFile)).show(fragmentManager, DownloadFragment.class.getSimpleName());
        }
    }

    /**
     * Only shows a warning. The OK button has no listener, so the dialog just closes and the link
     * is not opened.
     */
    @Override
    public void onClickUnsafeUrl(Post post) {
        new AlertDialog.Builder(getContext())
                .setTitle(com.zalvono.dschat.R.string.unsafe_website_title)
                .setMessage(com.zalvono.dschat.R.string.unsafe_website_desc)
                .setPositiveButton(com.zalvono.dschat.R.string.str_ok, null)
                .show();
    }

    /**
     * An open vote shows the voting dialog and a closed one shows the results; a vote that is
     * neither shows nothing.
     */
    @Override
    public void onShowVote(Post post) {
        Vote vote = post.prop().vote();
        if (vote.isOpen()) {
            VoteFragment.newInstance(mChannelId, post.postId()).show(getChildFragmentManager(), VoteFragment.class.getSimpleName());
        } else if (vote.isClose()) {
            VoteResultFragment.newInstance(mChannelId, post.postId()).show(getChildFragmentManager(), VoteResultFragment.class.getSimpleName());
        }
    }

    /**
     * The comment editor opens only after the presenter confirms the post exists, in isPostExist;
     * -1 is sent as the thread id.
     */
    @Override
    public void onAddComment(long postId) {
        mAction = ADD_COMMENT;
        mPresenter.queryIsPostExist(mChannelId, postId, -1);
    }

    @Override
    public void onJump(int channelId, long postId, long threadId) {
        mAction = ON_JUMP;
        mJumpChannelId = channelId;
        mPresenter.queryIsPostExist(channelId, postId, threadId);
    }

    /**
     * A missing post shows the error dialog whatever the action was. For a jump, a thread id of 0
     * or one equal to the post id is treated as a thread root. For example, post 7 in thread 7
     * calls onJump(channel, 7), while post 8 in thread 7 calls onJump(channel, 8, 7).
     */
    @Override
    public void isPostExist(boolean isExist, long postId, long threadId) {
        if(!isExist) {
            showPostNotAvailable();
            return;
        }

        if(mAction.equals(ON_JUMP)) {
            if (threadId == 0 || postId == threadId) {
                mCallbacks.onJump(mJumpChannelId, postId);
            } else {
                mCallbacks.onJump(mJumpChannelId, postId, threadId);
            }
        } else if (mAction.equals(ADD_COMMENT)) {
            FragmentManager fragmentManager = getChildFragmentManager();
            CommentFragment.newInstance(mChannelId, postId).show(fragmentManager, CommentFragment.class.getSimpleName());
        }
    }

    @Override
    public void subscribe(long postId) {
        mPresenter.subscribePost(postId, mChannelId);
    }

    /**
     * Unlike subscribe, this recomputes the empty view and view-all state at once, before the
     * presenter has answered.
     */
    @Override
    public void unSubscribe(long postId) {
        mPresenter.unSubscribePost(postId, mChannelId);
        showEmptyViewOrNot();
        updateViewAllThreadsView();
    }

    @Override
    public void onPin(long postId) {
        mPresenter.pin(postId);
    }

    @Override
    public void onUnpin(long postId) {
        mPresenter.unpin(postId);
    }

    @Override
    public void onAddBookmark(long postId) {
        mPresenter.star(postId);
    }

    @Override
    public void onRemoveBookmark(long postId) {
        mPresenter.unstar(postId);
    }

    /**
     * Shows only when a load returned no threads and the presenter flagged deleted ones. Clearing
     * the flag afterwards shows the dialog once per flag, not on every later empty load.
     */
    private void showThreadAreDeletedDialogIfNecessary(List<List<Post>> posts) {
        if (posts != null && posts.size() == 0 && mContainDeletedThreads) {
            new AlertDialog.Builder(getContext())
                    .setMessage(com.zalvono.dschat.R.string.str_failed_comments_are_deleted)
                    .setPositiveButton(com.zalvono.dschat.R.string.str_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .show();
            mContainDeletedThreads = false;
        }
    }

    public void showPostNotAvailable() {
        new AlertDialog.Builder(getContext())
                .setTitle(com.zalvono.dschat.R.string.error)
                .setMessage(com.zalvono.dschat.R.string.error_post_not_found)
                .setPositiveButton(com.zalvono.dschat.R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void showError(Throwable throwable) {
    }

    /**
     * Emptiness comes from the adapter's item count, so this must run after the adapter has been
     * changed.
     */
    private void showEmptyViewOrNot() {
        if (mAdapter.getItemCount() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyImageView.setImageResource(com.zalvono.dschat.R.drawable.empty_thread);
            mEmptyTextView.setText(getString(com.zalvono.dschat.R.string.no_subscribe_available));
        }
    }

    /**
     * The control is hidden when the account lacks single-thread viewing or the list is empty.
     * Otherwise it is shown and enabled only if some thread has a positive unread count: counts
     * {1:0, 2:3} enable it and {1:0} disable it. A null unread map leaves the enabled state as it
     * was.
     */
    private void updateViewAllThreadsView() {
        if (!mAccountManager.isSupportViewSingleThread() || mAdapter.getItemCount() == 0) {
            mViewAllThreadsLayout.setVisibility(View.GONE);
            return;
        }
        mViewAllThreadsLayout.setVisibility(View.VISIBLE);

        Map<Long, Integer> unreadThreads = mAdapter.getUnreadThreadMap();
        if (unreadThreads == null) return;
        boolean enable = false;
        for(int count : unreadThreads.values()) {
            if (count > 0) {
                enable = true;
                break;
            }
        }
        mViewAllThreadsView.setEnabled(enable);
    }
}
