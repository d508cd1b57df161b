/*
 * Shows a channel's posts around a chosen post, scrolls to that post once the first posts arrive,
 * and then pages in more posts as the user scrolls. The presenter pushes data in through
 * showChannel, showPosts and updatePost, and the fragment asks for more pages with fetchPrev and
 * fetchNext. Loading newer posts waits until scrollTo has finished the jump, which is tracked by
 * mStartJumped and mEndJumped. The host activity must implement Callbacks, and it supplies the
 * pane title and the jump menu.
 */
package com.zalvono.dschat.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalvono.certmanager.MyVerifyCertsManager;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Hashtag;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.Reaction;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.adapter.ChannelAdapter;
import com.zalvono.dschat.ui.mvpview.SearchChannelMvpView;
import com.zalvono.dschat.ui.presenter.SearchChannelPresenter;
import com.zalvono.dschat.util.DeviceUtil;
import com.zalvono.dschat.util.EndlessRecyclerViewScrollListener;
import com.zalvono.dschat.util.FileUtil;
import com.zalvono.dschat.util.VideoUtil;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class SearchChannelFragment extends BaseProgressFragment implements SearchChannelMvpView, ChannelAdapter.Callbacks {
    public static final String TAG = "SearchChannelFragment";

    /**
     * Contract the host activity must meet; onAttach throws if it does not.
     */
    public interface Callbacks {
        void onJump(int channelId, long postId, boolean propagate);
        void showPaneTitle(String title, boolean separator);
        void showPanelMenu(int menu, Toolbar.OnMenuItemClickListener listener);
        Menu getPanelMenu();
    }

    public static SearchChannelFragment newInstance() {
        return new SearchChannelFragment();
    }

    /**
     * Any id missing from the arguments falls back to -1 in onCreate.
     */
    public static SearchChannelFragment newInstance(int channelId, long postId, long threadId) {
        SearchChannelFragment fragment = new SearchChannelFragment();
        Bundle args = new Bundle();
        args.putInt("channelId", channelId);
        args.putLong("postId", postId);
        args.putLong("threadId", threadId);
        fragment.setArguments(args);
        return fragment;
    }

    @Inject
    SearchChannelPresenter mPresenter;
    @Inject
    AccountManager mAccountManager;
    @Inject
    ChannelAdapter mAdapter;
    @Inject
    PreferencesHelper mPreferencesHelper;

    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @Bind(com.zalvono.dschat.baidu.R.id.empty_view)
    View mEmptyView;
    @Bind(com.zalvono.dschat.baidu.R.id.empty_image_view)
    ImageView mEmptyImageView;

    private int mChannelId;
    /**
     * -1 means there is no post to jump to.
     */
    private long mJumpPostId = -1;
    private long mThreadId = -1;
    /**
     * Set once the first non-empty batch of posts has started the jump, so later batches do not
     * start another one.
     */
    private boolean mStartJumped = false;
    /**
     * Gates fetchNext from scrolling: it is false from the start of the jump until scrollTo
     * finishes or gives up, so newer pages are not loaded while the list is still moving to the
     * target.
     */
    private boolean mEndJumped = true;
    private Callbacks mCallbacks;
    private LinearLayoutManager mLayoutManager;

    private View mView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof Callbacks)) {
            throw new ClassCastException(context.toString()
                    + " must implement " + TAG + ".Callbacks");
        }
        mCallbacks = (Callbacks)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // With the no-argument newInstance the bundle is null, mChannelId stays 0 and
            // mJumpPostId stays -1.
            mChannelId = bundle.getInt("channelId", -1);
            mJumpPostId = bundle.getLong("postId", -1);
            mThreadId = bundle.getLong("threadId", -1);
        }

        getFragmentComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The real layout is kept in mView, while the method returns the progress layout;
        // onActivityCreated then passes mView to setContentView.
        mView = inflater.inflate(R.layout.fragment_search_channel, container, false);
        ButterKnife.bind(this, mView);
        mPresenter.attachView(this);

        mRecyclerView.setAdapter(mAdapter);
        mAdapter.bind(mChannelId, false);

        mLayoutManager = new LinearLayoutManager(getContext());
        // Stacking from the end makes a short list sit at the bottom of the screen.
        mLayoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener() {
            @Override
            public void onPrev() {
                fetchPrev();
            }

            @Override
            public void onNext() {
                if (mEndJumped) {
                    fetchNext();
                }
            }
        });

        StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(headersDecoration);

        return inflater.inflate(R.layout.fragment_progress, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(mView);

        mAdapter.clear();
        // Without a channel or a jump target nothing is requested and the progress indicator is
        // hidden at once.
        if (mChannelId == -1 || mJumpPostId == -1) {
            hideProgress(false);
        } else {
            // A positive thread id that differs from the post id becomes the jump target; for
            // example, postId 55 with threadId 50 jumps to post 50.
            if (mThreadId > 0 && mThreadId != mJumpPostId) {
                mJumpPostId = mThreadId;
            }

            mPresenter.init(mChannelId, mJumpPostId);
        }
        // Runs in both branches, so the channel is observed even when no posts are requested.
        mPresenter.observeDBChannel(mChannelId);

        mCallbacks.showPanelMenu(R.menu.menu_search_channel, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.jump) {
                    mCallbacks.onJump(mChannelId, mJumpPostId, true);
                }
                return true;
            }
        });
        MenuItem menuItem = mCallbacks.getPanelMenu().findItem(R.id.jump);
        if (menuItem != null) {
            // The jump item is enabled only when there is a target post.
            menuItem.setEnabled(mJumpPostId != -1);
        }

        // The title stays empty until showChannel supplies the channel's display name.
        mCallbacks.showPaneTitle("", DeviceUtil.isMobile(getContext()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.detachView();
    }

    @Override
    public void showChannel(Channel channel) {
        mCallbacks.showPaneTitle(channel.displayName(), DeviceUtil.isMobile(getContext()));
    }

    @Override
    public void showPosts(List<Post> posts) {
        hideProgress(false);
        if (posts != null) {
            mAdapter.addAll(posts);
        }

        showEmptyViewOrNot();

        // Only the first non-empty batch starts the jump; an empty batch returns here and leaves
        // the jump pending for a later call.
        if (!mStartJumped) {
            List<Post> postList = mAdapter.getPosts();
            if (postList.isEmpty()) {
                return;
            }
            mStartJumped = true;
            mEndJumped = false;
            // Each post in the adapter whose id equals the target is passed to scrollTo.
            Observable.from(postList).filter(new Func1<Post, Boolean>() {
                @Override
                public Boolean call(Post p) {
                    return p.postId() == mJumpPostId;
                }
            }).subscribe(new Action1<Post>() {
                @Override
                public void call(Post post) {
                    scrollTo(post);
                }
            });
        }
    }

    @Override
    public void showAllUsers(List<User> users) {

    }

    /**
     * While the view exists and holds the post, this re-posts itself to the main looper until no
     * smooth scroll is running and the target row is on screen, then acts on it.
     */
    private synchronized void scrollTo(final Post post) {
        // Once the view is gone, the jump is marked finished so that paging is not left blocked.
        if (getView() == null) {
            mEndJumped = true;
            return;
        }
        // While a smooth scroll is still running, the check is retried on a later pass instead of
        // starting a new scroll.
        if (mLayoutManager.isSmoothScrolling()) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    scrollTo(post);
                }
            });
            return;
        }

        final int pos = mAdapter.getPosts().indexOf(post);
        // The post is no longer in the adapter, so the jump ends.
        if (pos < 0) {
            mEndJumped = true;
            return;
        }
        mRecyclerView.smoothScrollToPosition(pos);
        final int fVis = mLayoutManager.findFirstVisibleItemPosition();
        final int lVis = mLayoutManager.findLastVisibleItemPosition();
        // If the row is still off screen after the scroll request, the method retries on a later
        // pass until the row is visible.
        if (pos < fVis || pos > lVis) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    scrollTo(post);
                }
            });
            return;
        }

        if (post.postId() == mJumpPostId) {
            // When the target is the top visible row, the list is moved 100 pixels further up so
            // that content shows above it. If a smooth scroll is still running, the move is
            // deferred through the RecyclerView's post.
            if (pos == fVis) {
                if (mLayoutManager.isSmoothScrolling()) {
                    mRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            mRecyclerView.scrollBy(0, -100);
                        }
                    });
                } else {
                    mRecyclerView.scrollBy(0, -100);
                }
            }

            // After activating the target, paging forward is allowed again and the page after the
            // current posts is requested at once.
            mAdapter.activate(post);
            mEndJumped = true;
            fetchNext();
        }
    }

    private void fetchPrev() {
        List<Post> posts = mAdapter.getPosts();
        if (posts == null || posts.isEmpty()) {
            return;
        }

        // The first post in adapter order whose state is CREATED serves as the anchor; other
        // states are skipped. If no post qualifies, no request is sent.
        Observable.from(posts).filter(new Func1<Post, Boolean>() {
            @Override
            public Boolean call(Post post) {
                return post.state() == Post.CREATED;
            }
        }).take(1).subscribe(new Action1<Post>() {
            @Override
            public void call(Post post) {
                if (post != null) {
                    long postId = post.postId();
                    // Counts 20 and 0 here, the mirror of the 0 and 20 that fetchNext passes.
                    mPresenter.fetchPosts(postId, mChannelId, 20, 0);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "fetchPrev() failed: ", throwable);
            }
        });
    }

    private void fetchNext() {
        List<Post> posts = mAdapter.getPosts();
        if (posts == null || posts.isEmpty()) {
            return;
        }

        // takeLast(1) picks the last CREATED post in adapter order as the anchor for the next
        // page.
        Observable.from(posts).filter(new Func1<Post, Boolean>() {
            @Override
            public Boolean call(Post post) {
                return post.state() == Post.CREATED;
            }
        }).takeLast(1).subscribe(new Action1<Post>() {
            @Override
            public void call(Post post) {
                if (post != null) {
                    long postId = post.postId();
                    mPresenter.fetchPosts(postId, mChannelId, 0, 20);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "fetchNext() failed: ", throwable);
            }
        });
    }

    @Override
    public void updatePost(Post post) {
        hideProgress(false);
        mAdapter.update(post);
        showEmptyViewOrNot();
    }

    @Override
    public void showEmpty() {
        hideProgress(true);
    }

    @Override
    public void showError(Throwable throwable) {
        hideProgress(true);
    }

    /**
     * This callback and the other empty ones from here to onSelectAvatar do nothing, so those post
     * actions have no effect in this list.
     */
    @Override
    public void onAddComment(Post post, boolean focus) {

    }

    @Override
    public void onEditPost(Post post) {

    }

    @Override
    public void onDeleteTemp(Post post) {

    }

    @Override
    public void onResendTemp(Post post) {

    }

    @Override
    public void onEditVote(Post post) {

    }

    @Override
    public void onDeleteVote(Post post) {

    }

    @Override
    public void onCloseVote(Post post) {

    }

    @Override
    public void onSetReaction(long postId, Reaction reaction, int source) {

    }

    @Override
    public void onDeleteReaction(long postId, Reaction reaction, int source) {

    }

    @Override
    public void onLongClickReaction(Reaction reaction) {

    }

    @Override
    public void onDeleteHashtag(long postId, Hashtag hashtag) {

    }

    @Override
    public void onSelectAvatar(int channelId) {

    }

    @Override
    public void onOpen(long postId, long fileId, String name, boolean offline) {
        FragmentManager fm = getFragmentManager();
        // Streaming files open the cached download if there is one. Otherwise, on HTTPS with a
        // certificate that is not accepted, the special handler runs; in all other cases they
        // stream directly.
        if (FileUtil.isStreaming(name)) {
            if (VideoUtil.ExistInDownloadCache(postId, mAccountManager)) {
                DownloadFragment f = DownloadFragment.newInstance(mChannelId, postId, name, false);
                f.show(fm, DownloadFragment.class.getSimpleName());
            } else if (mPreferencesHelper.getInputField().isHttps &&
                    !MyVerifyCertsManager.getInstance().isLegalCertificate()) {
                VideoUtil.handleIllegalCertificateStreaming(getActivity(), fm, postId, name, mChannelId, mPreferencesHelper);
            } else {
                VideoUtil.openStreaming(getContext(), mAccountManager, postId, name);
            }
        } else {
            // Non-streaming files always go through DownloadFragment, passing the caller's offline
            // flag.
            DownloadFragment f = DownloadFragment.newInstance(mChannelId, postId, name, offline);
            f.show(fm, DownloadFragment.class.getSimpleName());
        }
    }

    @Override
    public void onShowOption(Post post, View v) {

    }

    @Override
    public void onShowVote(Post post) {
        VoteFragment dialog = VoteFragment.newInstance(mChannelId, post.postId());
        // Uses the child fragment manager, so the vote dialog belongs to this fragment.
        dialog.show(getChildFragmentManager(), null);
    }

    @Override
    public void onClickUnsafeUrl(Post post) {
        // Only a warning is shown; the URL itself is not opened.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.unsafe_website_title)
                .setMessage(R.string.unsafe_website_desc)
                .setPositiveButton(R.string.str_ok, null)
                .show();

    }

    public void showEmptyViewOrNot() {
        // The empty view follows the adapter's item count and is shown when the count is 0.
        if (mAdapter.getItemCount() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }
}
