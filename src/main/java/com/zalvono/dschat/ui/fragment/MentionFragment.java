/*
 * Shows a paged list of posts for one channel, 50 per request, with an empty-state image, and
 * hands jump requests up to the hosting Activity through Callbacks. onCreateView inflates and
 * binds the real content into mView but returns a progress layout; onActivityCreated installs
 * mView with setContentView and requests the first page. Scrolling to the end asks for the next
 * page, using the adapter's item count as the offset. The presenter answers through the
 * MentionMvpView methods, which change the adapter and then show or hide the empty view; adapter
 * actions come back through MentionAdapter.Callbacks.
 */
package com.zalvono.dschat.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalvono.dschat.baidu.R;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.FileProp;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.ui.adapter.MentionAdapter;
import com.zalvono.dschat.ui.mvpview.MentionMvpView;
import com.zalvono.dschat.ui.presenter.MentionPresenter;
import com.zalvono.dschat.util.EndlessRecyclerViewScrollListener;

import java.util.List;

import javax.inject.Inject;

public class MentionFragment extends BaseProgressFragment implements MentionMvpView, MentionAdapter.Callbacks {
    private static final String TAG = "MentionFragment";
    /**
     * Page size for every fetch. With 100 posts loaded the next call is fetchPosts(channelId, 100,
     * 50).
     */
    private static final int SEARCH_LIMIT = 50;

    @Inject
    MentionPresenter mPresenter;

    @Inject
    MentionAdapter mAdapter;

    @Inject
    PreferencesHelper mPreferencesHelper;

    @Bind(com.zalvono.dschat.R.id.recycler_view)
    RecyclerView mRecyclerView;

    @Bind(R.id.empty_view)
    View mEmptyView;
    @Bind(R.id.empty_image_view)
    ImageView mEmptyImageView;

    private Callbacks mCallbacks;
    /**
     * Holds the content view from onCreateView until onActivityCreated installs it; set to null in
     * onDestroyView.
     */
    private View mView;
    private int mChannelId;

    /**
     * The host context has to implement this, or onAttach throws a ClassCastException.
     */
    public interface Callbacks {
        void onJump(int channelId, long postId);
        void onJump(int channelId, long postId, long parentPostId);
    }

    public static MentionFragment newInstance(int channelId) {
        MentionFragment fragment = new MentionFragment();
        Bundle args = new Bundle();
        args.putInt("channelId", channelId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof Callbacks)) {
            throw new ClassCastException(context.toString() + " must implement " + TAG + ".Callbacks");
        }
        mCallbacks = (Callbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mChannelId = args.getInt("channelId");
        }
        setHasOptionsMenu(true);
        getFragmentComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(com.zalvono.dschat.R.layout.fragment_bookmark, container, false);
        ButterKnife.bind(this, mView);
        mPresenter.attachView(this);

        mRecyclerView.setAdapter(mAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener() {
            // Example: after a first page of 50 posts this asks for offset 50 with limit 50.
            @Override
            public void onNext() {
                // Fetch the next page after the items already loaded.
                mPresenter.fetchPosts(mChannelId, mAdapter.getItemCount(), SEARCH_LIMIT);
            }

            @Override
            public void onPrev() {
                // Do nothing
            }
        });

        // The returned view is the progress layout; the bound content in mView replaces it in
        // onActivityCreated.
        return inflater.inflate(com.zalvono.dschat.R.layout.fragment_progress, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(mView);
        // The first page starts at offset 0; the progress view stays until showPosts, showEmpty or
        // showError hides it.
        mPresenter.fetchPosts(mChannelId, 0, SEARCH_LIMIT);
        showProgress(); // initial progress view
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching comes before unbind so presenter callbacks stop before the bound view fields
        // become null.
        mPresenter.detachView();
        ButterKnife.unbind(this);
        mView = null;
    }

    //region MentionMvpView
    @Override
    public void showPosts(List<Post> posts) {
        hideProgress(false);

        // A null list adds nothing, but the empty view is still updated, so an empty adapter shows
        // the empty image.
        if (posts != null) {
            mAdapter.addAll(posts);
        }
        showEmptyViewOrNot();
    }

    @Override
    public void updatePost(Post updatedPost) {
        // Updates for other channels are ignored, but the empty view is checked again either way.
        if (updatedPost.channelId() == mChannelId) {
            mAdapter.updatePost(updatedPost);
        }
        showEmptyViewOrNot();
    }

    @Override
    public void deletePost(int channelId, long postId) {
        if (channelId != mChannelId) return;
        mAdapter.remove(postId);
        showEmptyViewOrNot();
    }

    @Override
    public void showEmpty() {
        hideProgress(true);
    }

    @Override
    public void showError(Throwable e) {
        hideProgress(true);
    }
    //endregion

    //region MentionAdapter.Callbacks
    @Override
    public void onJump(int channelId, long postId, long parentPostId) {
        // The three-argument jump is used only when the post has a parent that differs from
        // itself. Example: post 7 with parent 3 uses it; post 7 with parent 0 or parent 7 uses the
        // two-argument jump.
        if (parentPostId != 0 && postId != parentPostId) {
            mCallbacks.onJump(channelId, postId, parentPostId);
        } else {
            mCallbacks.onJump(channelId, postId);
        }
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
        FileProp file = post.file();
        // Posts without a file do nothing. A download always passes true as the last argument,
        // whereas onOpen passes the adapter's isThumbnailExist value.
        if (file != null) {
            FragmentManager fm = getFragmentManager();
            DownloadFragment downloadFragment = DownloadFragment.newInstance(mChannelId, post.postId(), file.name(), true);
            downloadFragment.show(fm, DownloadFragment.class.getSimpleName());
        }
    }

    @Override
    public void onOpen(long postId, String fileName, boolean isThumbnailExist) {
        FragmentManager fm = getFragmentManager();
        DownloadFragment downloadFragment = DownloadFragment.newInstance(mChannelId, postId, fileName, isThumbnailExist);
        downloadFragment.show(fm, DownloadFragment.class.getSimpleName());
    }
    //endregion

    //region Helper methods
    private void showEmptyViewOrNot() {
        // The empty view is shown, with the empty_mention image, only when the adapter holds 0
        // items.
        if (mAdapter.getItemCount() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyImageView.setImageResource(com.zalvono.dschat.R.drawable.empty_mention);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }
    //endregion
}
