/*
 * Shows one channel's posts in a scrolling list and routes user actions on them. newInstance
 * stores the channel id and encrypt flag as arguments. onCreate reads them and injects the
 * adapter, presenter and helpers. onCreateView binds views, attaches the presenter and wires
 * paging on scroll. The presenter reports back through the PostMvpView methods, which change the
 * adapter and then refresh the empty view; adapter clicks arrive through PostAdapter.Callbacks and
 * either go to the presenter or open a dialog fragment, and the host activity must implement
 * Callbacks to receive jump requests.
 */
package com.zalvono.dschat.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvono.certmanager.MyVerifyCertsManager;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.FileProp;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.data.model.Vote;
import com.zalvono.dschat.ui.adapter.PostAdapter;
import com.zalvono.dschat.ui.mvpview.PostMvpView;
import com.zalvono.dschat.ui.presenter.PostPresenter;
import com.zalvono.dschat.util.EndlessRecyclerViewScrollListener;
import com.zalvono.dschat.util.FileUtil;
import com.zalvono.dschat.util.KeyboardUtil;
import com.zalvono.dschat.util.VideoUtil;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

public class PostFragment extends BaseProgressFragment implements PostMvpView, PostAdapter.Callbacks, ImagePagerFragment.Callbacks {

    private static final String TAG = "PostFragment";
    /**
     * Page size for every fetchPosts call; the first page asks for offset 0 and later pages
     * continue from the adapter's current item count.
     */
    private static final int SEARCH_LIMIT = 50;

    /**
     * Implemented by the hosting activity, as checked in onAttach; the three-argument form also
     * carries a thread id.
     */
    public interface Callbacks {
        void onJump(int channelId, long stickedPostId, long threadId);
        void onJump(int channelId, long stickedPostId);
    }

    @Bind(R.id.recycler_view) RecyclerView mRecyclerView;
    @Bind(R.id.operation) FloatingActionButton mOptionButton;
    @Bind(com.zalvono.dschat.baidu.R.id.empty_image_view) ImageView mEmptyImageView;
    @Bind(com.zalvono.dschat.baidu.R.id.empty_text_view) TextView mEmptyTextView;
    @Bind(com.zalvono.dschat.baidu.R.id.empty_view) View mEmptyView;
    @Bind(R.id.toast_new_post_icon) ImageView mNewPostImageView;
    @Bind(R.id.toast_new_post_text) TextView mNewPostTextView;
    @Bind(R.id.toast_new_post) View mNewPostView;
    @Inject AccountManager mAccountManager;
    @Inject ApiManager mApiManager;
    @Inject PostAdapter mAdapter;
    @Inject PostPresenter mPresenter;
    @Inject PreferencesHelper mPreferencesHelper;

    /**
     * The real post layout, inflated and bound in onCreateView but handed to setContentView only
     * in onActivityCreated.
     */
    private View mView;
    private LinearLayoutManager mLayoutManager;
    private Callbacks mCallbacks;
    private int mChannelId;
    /**
     * When true, pictures skip the image pager, streaming goes through the encrypted handler, and
     * the option button's enabled state follows allowEncryption.
     */
    private boolean mEncrypt;

    public static PostFragment newInstance(int channelId, boolean encrypt) {
        PostFragment fragment = new PostFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("channelId", channelId);
        bundle.putBoolean("encrypt", encrypt);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails during attach so later mCallbacks calls never meet a host of the wrong type.
        if (!(context instanceof Callbacks))
            throw new ClassCastException(context.toString() + " must implement " + TAG + ".Callbacks");

        mCallbacks = (Callbacks)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments the channel id stays 0 and encryption stays off.
        if (bundle != null) {
            mChannelId = bundle.getInt("channelId");
            mEncrypt = bundle.getBoolean("encrypt");
        }

        setHasOptionsMenu(Boolean.TRUE);

        // Injection must happen here, before onCreateView uses mAdapter, mPresenter and
        // mPreferencesHelper.
        getFragmentComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_post, container, false);
        ButterKnife.bind(this, mView);

        // Attached before any fetch so results have a view to report to; detached again in
        // onDestroyView.
        mPresenter.attachView(PostFragment.this);

        mRecyclerView.setAdapter(mAdapter);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener() {
            @Override
            public void onNext() {
                // Using the item count as the offset continues after what is already shown, e.g.
                // with 50 posts loaded the next call asks for offset 50, limit 50.
                mPresenter.fetchPosts(mChannelId, mAdapter.getItemCount(), SEARCH_LIMIT);
            }

            @Override
            public void onPrev() {}
        });

        // in an encrypted channel, the option button is enabled only if encryption is allowed
        allowEncryption(mPreferencesHelper.allowEncryption());

        // The returned view is the progress layout, not mView; the bound fields already work here
        // even though mView is not yet on screen.
        return inflater.inflate(R.layout.fragment_progress, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setContentView(mView);

        // With subscription support the button is hidden and member observation is skipped;
        // otherwise showUsers sets visibility from the member list the presenter reports.
        if (mAccountManager.isSupportSubscribeApi()) {
            mOptionButton.setVisibility(View.GONE); // always hide option button if host support message subscription
        } else {
            // determine if show option button by members' states
            mPresenter.observeChannelMembers(mChannelId);
        }

        // The progress view stays up until showPosts, showLatest, showEmpty or showError hides it.
        mPresenter.fetchPosts(mChannelId, 0, SEARCH_LIMIT);
        showProgress();

        KeyboardUtil.hideKeyboard(getView());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mPresenter.detachView();
    }

    @OnClick(R.id.operation)
    public void onCreateNewPost() {
        // Reached through the click listener bound on the operation button.
        FragmentManager fm = getFragmentManager();
        CreatePostFragment fragment = CreatePostFragment.newInstance(mChannelId);
        fragment.show(fm, CreatePostFragment.class.getSimpleName());
    }

    @Override
    public void showUsers(List<User> users) {
        final int self = mPreferencesHelper.getMyUserId();

        // A list holding only the current user shows the button; an empty list falls to the else
        // branch, where reduce emits its seed true, so no other members counts as all disabled and
        // hides the button.
        if (users.size() == 1 && users.get(0).userId() == self) {
            // case 1: the only member is the current user
            mOptionButton.setVisibility(View.VISIBLE);
        } else {
            // case 2: hide the button if all other members are disabled
            Observable.from(users)
                    .filter(new Func1<User, Boolean>() {
                        @Override
                        public Boolean call(User user) {
                            return user.userId() != self;
                        }
                    })
                    .map(new Func1<User, Boolean>() {
                        @Override
                        public Boolean call(User user) {
                            return user.isDisabled();
                        }
                    })
                    .reduce(true, new Func2<Boolean, Boolean, Boolean>() {
                        @Override
                        public Boolean call(Boolean status, Boolean state) {
                            return status & state;
                        }
                    })
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean disabled) {
                            mOptionButton.setVisibility(disabled ? View.GONE : View.VISIBLE);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Log.e(TAG, "showUsers() failed: ", throwable);
                        }
                    });
        }
    }

    @Override
    public void allowEncryption(boolean allowed) {
        // Outside encrypted channels the flag is ignored and the button keeps its current enabled
        // state.
        if (mEncrypt)
            mOptionButton.setEnabled(allowed);
    }

    @Override
    public void showPosts(List<Post> posts) {
        hideProgress(Boolean.FALSE);

        // A null or empty page adds nothing, but the empty view is still re-evaluated.
        if (posts != null && !posts.isEmpty())
            mAdapter.addAll(posts);

        showEmptyViewOrNot();
    }

    @Override
    public void showLatest(Post post) {
        hideProgress(Boolean.FALSE);

        // The new post goes to the top, so position 0 is where the scroll below targets.
        mAdapter.add(0, post);
        showEmptyViewOrNot();

        // The scroll runs 100 ms later, after the insertion has been handled by the list.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollTo(0);
            }
        }, 100L);
    }

    /**
     * Posts the scroll to the current thread's looper and re-posts itself while the first visible
     * item is still below position, e.g. scrollTo(0) repeats until item 0 is the first visible
     * one.
     */
    private void scrollTo(final int position) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.scrollToPosition(position);
                // check if needed to keep scrolling to correct position
                if (mLayoutManager.findFirstVisibleItemPosition() > position) {
                    scrollTo(position);
                }
            }
        });
    }

    @Override
    public void updatePost(Post post) {
        mAdapter.updatePost(post);
        showEmptyViewOrNot();
    }

    @Override
    public void deletePost(int channelId, long postId) {
        // A deletion reported for another channel leaves this list unchanged.
        if (channelId != mChannelId) return;

        mAdapter.remove(postId);
        showEmptyViewOrNot();
    }

    @Override
    public void unPinSuccess() {
        mNewPostImageView.setImageResource(R.drawable.icon_unpinned_done);

        int stringId = R.string.unpin_post;
        // The tip text replaces the default unpin string only when the API manager reports the
        // post-subscribe API at version 1.
        if (mApiManager.support("SYNO.Chat.Post.Subscribe", 1)) {
            stringId = R.string.tip_msg_unpinned;
        }
        Toast.makeText(getContext(), getString(stringId), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showEmpty() {
        hideProgress(Boolean.TRUE);
    }

    @Override
    public void showError(Throwable e) {
        // No error message is shown here; only the progress view is hidden.
        hideProgress(Boolean.TRUE);
    }

    @Override
    public void onJump(int channelId, long stickerPostId, long threadId) {
        // consider both normal and sticker post case
        if (threadId != 0 && stickerPostId != threadId) {
            // case 2. within thread, sticker post in main channel
            mCallbacks.onJump(channelId, stickerPostId, threadId);
        } else {
            // case 1. thread post, from main channel
            // case 3. normal post, from main channel
            mCallbacks.onJump(channelId, stickerPostId);
        }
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

    @Override
    public void onDownload(Post post) {
        FileProp fileProp = post.file();
        // Posts without a file do nothing.
        if (fileProp != null) {
            FragmentManager fm = getFragmentManager();
            DownloadFragment fragment = DownloadFragment.newInstance(mChannelId, post.postId(), fileProp.name(), 1);
            fragment.show(fm, DownloadFragment.class.getSimpleName());
        }
    }

    @Override
    public void onShare(Post post) {
        FileProp fileProp = post.file();
        if (fileProp == null)
            return;

        long postId = post.postId();
        String filename = fileProp.name();
        // Mode 2 here versus 1 in onDownload picks the download fragment's behaviour; no dialog is
        // shown, the fragment is only added.
        DownloadFragment fragment = DownloadFragment.newInstance(mChannelId, postId, filename, 2);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(fragment, DownloadFragment.class.getSimpleName());
        // commitAllowingStateLoss lets the add go through even after the fragment's state has been
        // saved, at the cost of not restoring it afterwards.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onOpen(long postId, long fileId, int threadId, String filePath, boolean isNewFile) {
        FragmentManager fm = getChildFragmentManager();
        // Pictures open in the pager only in unencrypted channels; streamable files try the
        // download cache, then the encrypted handler, the certificate handler or direct streaming;
        // everything else goes to DownloadFragment.
        if (FileUtil.isPicture(filePath) && (! mEncrypt)) {
            ImagePagerFragment fragment = ImagePagerFragment.newInstance(mChannelId, postId, fileId, threadId, "post", "search");
            fragment.show(fm, ImagePagerFragment.class.getSimpleName());
        } else if (FileUtil.isStreaming(filePath)) {
            if (VideoUtil.ExistInDownloadCache(postId, mAccountManager)) {
                DownloadFragment dlfragment = DownloadFragment.newInstance(mChannelId, postId, filePath, false);
                dlfragment.show(fm, DownloadFragment.class.getSimpleName());
            } else {
                // Encrypted channels never reach the certificate check or direct streaming.
                if (mEncrypt) {
                    VideoUtil.handleEncryptedStreaming(getActivity(), fm, postId, filePath, mChannelId, mPreferencesHelper);
                    return;
                }

                // Direct streaming runs over plain HTTP or with a certificate the manager accepts;
                // an HTTPS host with a rejected certificate goes to the separate handler.
                if (mPreferencesHelper.getInputField().isHttps && !MyVerifyCertsManager.getInstance().isLegalCertificate()) {
                    VideoUtil.handleIllegalCertificateStreaming(getActivity(), fm, postId, filePath, mChannelId, mPreferencesHelper);
                } else {
                    VideoUtil.openStreaming(getContext(), mAccountManager, postId, filePath);
                }

            }
        } else {
            DownloadFragment fragment = DownloadFragment.newInstance(mChannelId, postId, filePath, isNewFile);
            fragment.show(fm, DownloadFragment.class.getSimpleName());
        }
    }

    @Override
    public void onComment(long postId) {
        FragmentManager fm = getChildFragmentManager();
        CommentFragment fragment = CommentFragment.newInstance(mChannelId, postId);
        fragment.show(fm, CommentFragment.class.getSimpleName());
    }

    @Override
    public void onStick(long stickerPostId) {
        mPresenter.stick(stickerPostId);
    }

    @Override
    public void onUnStick(long stickerPostId) {
        mPresenter.unStick(stickerPostId);
    }

    @Override
    public void onClickUnsafeUrl(Post post) {
        // Only informs the user; the OK button has no action and nothing is opened.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.unsafe_website_title)
                .setMessage(R.string.unsafe_website_desc)
                .setPositiveButton(R.string.str_ok, null)
                .show();
    }

    @Override
    public void onShowVote(Post post) {
        Vote vote = post.prop().vote();
        // A vote that is neither open nor closed opens nothing.
        if (vote.isOpen()) {
            VoteFragment.newInstance(mChannelId, post.postId()).show(getChildFragmentManager(), VoteFragment.class.getSimpleName());

        } else if (vote.isClose()) {
            VoteResultFragment.newInstance(mChannelId, post.postId()).show(getChildFragmentManager(), VoteResultFragment.class.getSimpleName());

        }
    }

    /**
     * Chooses the empty state from the adapter count, so it must run after every adapter change;
     * the empty image and text describe pinned items.
     */
    private void showEmptyViewOrNot() {
        if (mAdapter.getItemCount() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyImageView.setImageResource(R.drawable.empty_pinned_item);
            mEmptyTextView.setText(getString(R.string.no_pinned_available));
        }
    }
}
