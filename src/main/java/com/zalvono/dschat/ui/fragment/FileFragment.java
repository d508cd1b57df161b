/*
 * Lists the file posts of one channel in a RecyclerView that can switch between a single-column
 * list and a three-column grid, and shows an empty-state view when there are none. The channel id
 * and encryption flag come from the arguments set in newInstance. The presenter fetches posts once
 * the activity is created and pushes results, updates and deletions back through the FileMvpView
 * methods; updates and deletions for other channels are ignored. Tapping a file opens an image
 * pager, a video stream or a download dialog, depending on file type, encryption and connection,
 * while jump requests go to the activity, which must implement Callbacks.
 */
package com.zalvono.dschat.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalvono.certmanager.MyVerifyCertsManager;
import com.zalvono.dschat.baidu.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.FileProp;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.ui.adapter.FileAdapter;
import com.zalvono.dschat.ui.mvpview.FileMvpView;
import com.zalvono.dschat.ui.presenter.FilePresenter;
import com.zalvono.dschat.util.FileUtil;
import com.zalvono.dschat.util.KeyboardUtil;
import com.zalvono.dschat.util.VideoUtil;
import com.zalvono.dschat.widget.DividerItemDecoration;
import com.zalvono.dschat.widget.GridItemDecoration;

import java.util.List;

import javax.inject.Inject;

public class FileFragment extends BaseProgressFragment implements FileMvpView, FileAdapter.Callbacks, ImagePagerFragment.Callbacks {

    @Inject FilePresenter mPresenter;
    @Inject FileAdapter mAdapter;
    @Inject AccountManager mAccountManager;
    @Inject PreferencesHelper mPreferencesHelper;
    @Bind(com.zalvono.dschat.R.id.recycler_view) RecyclerView mRecyclerView;

    /**
     * Kept so the previous divider or grid spacing can be removed before a new one is added.
     * Without that step, each switch would stack another decoration.
     */
    private RecyclerView.ItemDecoration mItemDecoration;

    @Bind(R.id.empty_view) View mEmptyView;
    @Bind(R.id.empty_image_view) ImageView mEmptyImageView;
    @Bind(R.id.empty_text_view) TextView mEmptyTextView;

    private Callbacks mCallbacks;

    /**
     * Read from the arguments in onCreate; they stay 0 and false when no arguments are set.
     */
    private int mChannelId;
    private boolean mEncrypt;

    private View mView;
    /**
     * 0 selects the linear list and 1 the three-column grid; toggleView flips between them.
     */
    private int mViewType = 0;

    private static final String TAG = FileFragment.class.getSimpleName();

    public FileFragment() {
        super();
    }

    public static FileFragment newInstance(int channelId, boolean encrypt) {
        FileFragment fragment = new FileFragment();
        Bundle args = new Bundle();
        args.putInt("channelId", channelId);
        args.putBoolean("encrypt", encrypt);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Callbacks) {
            mCallbacks = (Callbacks) context;
        } else {
            // Attaching to an activity that lacks Callbacks fails at once, because onJump calls
            // mCallbacks without a null check.
            throw new ClassCastException(context.toString()
                    + " must implement " + TAG + ".Callbacks");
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
        getFragmentComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The file layout is inflated and bound here but kept in mView. The view returned below is
        // the progress layout, and onActivityCreated passes mView to setContentView.
        mView = inflater.inflate(com.zalvono.dschat.R.layout.fragment_file, container, false);
        ButterKnife.bind(this, mView);
        mPresenter.attachView(this);

        mRecyclerView.setAdapter(mAdapter);
        // Restores the layout chosen by toggleView when the view is recreated, because mViewType
        // is held by the fragment and not by the view.
        if(mViewType != 1) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            if(mItemDecoration != null) {
                mRecyclerView.removeItemDecoration(mItemDecoration);
            }
            mItemDecoration = new DividerItemDecoration(getContext(), com.zalvono.dschat.R.drawable.divider);
            mRecyclerView.addItemDecoration(mItemDecoration);
        } else {
            mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
            if(mItemDecoration != null) {
                mRecyclerView.removeItemDecoration(mItemDecoration);
            }
            mItemDecoration = new GridItemDecoration(getContext(), 5, 3);
            mRecyclerView.addItemDecoration(mItemDecoration);
        }

        return inflater.inflate(com.zalvono.dschat.R.layout.fragment_progress, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(mView);
        // The fetch starts before the progress display appears; showPosts, showEmpty and showError
        // each call hideProgress.
        mPresenter.fetchPosts(mChannelId);
        showProgress();
        KeyboardUtil.hideKeyboard(getView());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.detachView();
    }

    @Override
    public void showPosts(List<Post> posts) {
        hideProgress(false);
        // A null or empty list adds nothing, and the empty state then appears only if the adapter
        // holds no earlier posts.
        if (posts != null && !posts.isEmpty()) {
            mAdapter.addAll(posts);
        }
        showEmptyViewOrNot();
    }

    @Override
    public void updatePost(Post post) {
        // Only posts of this channel reach the adapter, but the empty-state check runs for every
        // update.
        if (post.channelId() == mChannelId) {
            mAdapter.updatePost(post);
        }
        showEmptyViewOrNot();
    }

    @Override
    public void deletePost(int channelId, long postId) {
        // Deletions for other channels return before the empty-state check.
        if (channelId != mChannelId) {
            return;
        }
        mAdapter.remove(postId);
        showEmptyViewOrNot();
    }


    @Override
    public void showEmpty() {
        // Empty and error results only call hideProgress; the empty-state view is not updated
        // here.
        hideProgress(true);
    }
    @Override
    public void showError(Throwable e) {
        hideProgress(true);
    }

    @Override
    public void onOpen(long postId, long fileId, int position, String fileName, boolean asDownload) {
        FragmentManager fm = getChildFragmentManager();
        // Branch order matters: pictures open in the image pager only for unencrypted channels, so
        // an encrypted picture skips it and goes on to the later branches.
        if (FileUtil.isPicture(fileName) && !mEncrypt) {
            ImagePagerFragment.newInstance(mChannelId, postId, fileId, position, "file", "search")
                    .show(fm, ImagePagerFragment.class.getSimpleName());
        } else if (FileUtil.isStreaming(fileName)) {
            // For streaming files, a copy already in the download cache opens through the download
            // dialog first. Otherwise encryption, and then an HTTPS connection whose certificate
            // fails isLegalCertificate, each pick their own handler before plain streaming.
            if(VideoUtil.ExistInDownloadCache(postId, mAccountManager)) {
                DownloadFragment.newInstance(mChannelId, postId, fileName, false)
                        .show(fm, DownloadFragment.class.getSimpleName());
            } else if(mEncrypt) {
                VideoUtil.handleEncryptedStreaming(getActivity(), fm,postId, fileName, mChannelId, mPreferencesHelper);
            } else if (mPreferencesHelper.getInputField().isHttps && !MyVerifyCertsManager.getInstance().isLegalCertificate()) {
                VideoUtil.handleIllegalCertificateStreaming(getActivity(), fm,postId, fileName, mChannelId, mPreferencesHelper);
            } else {
                VideoUtil.openStreaming(getContext(), mAccountManager, postId, fileName);
            }
        } else {
            DownloadFragment.newInstance(mChannelId, postId, fileName, asDownload)
                    .show(fm, DownloadFragment.class.getSimpleName());
        }
    }

    @Override
    public void onJump(int channelId, long postId, long threadId) {
        // A threadId of 0 goes to the two-argument form.
        if(threadId ==0 || postId == threadId) {
            // Reached for threadId 0 or when the post is its own thread root, such as postId 7
            // with threadId 7. A reply such as postId 9 in thread 7 takes the three-argument call
            // below.
            mCallbacks.onJump(channelId, postId);
        } else {
            mCallbacks.onJump(channelId, postId, threadId);
        }
    }

    @Override
    public void onAddBookmark(long postId) {
        // Bookmarking a file post stars it through the presenter, and removing the bookmark
        // unstars it.
        mPresenter.star(postId);
    }

    @Override
    public void onRemoveBookmark(long postId) {
        mPresenter.unstar(postId);
    }

    @Override
    public void onDownload(Post post) {
        FileProp prop = post.file();
        // Posts without a file are ignored, here and in onShare.
        if(prop != null) {
            long postId = post.postId();
            String fileName = prop.name();
            // Download and share differ only in the mode passed to DownloadFragment: 1 here and 2
            // in onShare.
            DownloadFragment frag = DownloadFragment.newInstance(mChannelId, postId, fileName, 1);
            FragmentTransaction tran = getChildFragmentManager().beginTransaction();
            tran.add(frag, DownloadFragment.class.getSimpleName());
            // commitAllowingStateLoss lets the transaction go through even after the host has
            // saved its state, but the added fragment can be lost if that state is later restored.
            tran.commitAllowingStateLoss();
        }
    }

    @Override
    public void onShare(Post post) {
        FileProp prop = post.file();
        if(prop != null) {
            long postId = post.postId();
            String fileName = prop.name();
            DownloadFragment fragment = DownloadFragment.newInstance(mChannelId, postId, fileName, 2);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(fragment, DownloadFragment.class.getSimpleName());
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public int calculateWidth() {
        // Returns the width of the file layout, which is 0 until that view has been laid out.
        return mView.getWidth();
    }

    public void toggleView() {
        // Alternates between 0 and 1: from 0, (0+1)%2 gives 1 and the grid; from 1, (1+1)%2 gives
        // 0 and the list. The view must exist, because this touches mRecyclerView.
        mViewType = (mViewType + 1) % 2;
        if(mViewType != 1) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            if(mItemDecoration != null) {
                mRecyclerView.removeItemDecoration(mItemDecoration);
            }
            mItemDecoration = new DividerItemDecoration(getContext(), com.zalvono.dschat.R.drawable.divider);
            mRecyclerView.addItemDecoration(mItemDecoration);
        } else {
            mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
            if(mItemDecoration != null) {
                mRecyclerView.removeItemDecoration(mItemDecoration);
            }
            mItemDecoration = new GridItemDecoration(getContext(), 5, 3);
            mRecyclerView.addItemDecoration(mItemDecoration);
        }
        // The adapter receives the same 0 or 1 value once the layout manager has been switched.
        mAdapter.setViewType(mViewType);
    }

    private void showEmptyViewOrNot() {
        // The decision follows the adapter's item count, not the last list received, so it
        // reflects adds, updates and removals alike.
        if (mAdapter.getItemCount() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            // The text and image are set again each time the empty state is shown.
            mEmptyTextView.setText(getString(com.zalvono.dschat.R.string.no_file_available));
            mEmptyImageView.setImageResource(com.zalvono.dschat.R.drawable.empty_file);
        }
    }

    /**
     * The two overloads let a jump target either a channel post or a post within a thread.
     */
    public interface Callbacks {
        void onJump(int channelId, long postId);
        void onJump(int channelId, long postId, long threadId);
    }
}
