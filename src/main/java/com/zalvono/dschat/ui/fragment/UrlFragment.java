/*
 * Shows one channel's posts in a paged list, with an empty-state view when the list has nothing.
 * The channel id comes from the fragment arguments, and the injected presenter fetches posts in
 * pages of SEARCH_LIMIT. It reports back through the UrlMvpView methods, which fill or change the
 * adapter and then recheck the empty state. Lifecycle order matters: onCreate injects,
 * onCreateView binds views and attaches the presenter, onActivityCreated installs the content and
 * starts the first fetch, and onDestroyView detaches and unbinds. Adapter callbacks pass jumps to
 * the host activity and bookmark changes to the presenter.
 */
package com.zalvono.dschat.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalvono.dschat.baidu.R;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.ui.adapter.PostsUrlAdapter;
import com.zalvono.dschat.ui.mvpview.UrlMvpView;
import com.zalvono.dschat.ui.presenter.UrlPresenter;
import com.zalvono.dschat.util.EndlessRecyclerViewScrollListener;
import com.zalvono.dschat.util.KeyboardUtil;

import java.util.List;

import javax.inject.Inject;

public class UrlFragment extends BaseProgressFragment implements
    UrlMvpView,
    PostsUrlAdapter.Callbacks {

    private static final String TAG = "UrlFragment";
    /**
     * Page size for every fetch; the offset is the adapter's current item count.
     */
    private static final int SEARCH_LIMIT = 50;

    /**
     * The host activity, set in onAttach; onJump depends on it.
     */
    private Callbacks mCallbacks;

    @Inject PostsUrlAdapter mAdapter;
    @Inject UrlPresenter mPresenter;
    @Bind(R.id.empty_view) View mEmptyView;
    @Bind(R.id.empty_image_view) ImageView mEmptyImageView;
    @Bind(R.id.empty_text_view) TextView mEmptyTextView;
    @Bind(com.zalvono.dschat.R.id.recycler_view) RecyclerView mRecyclerView;

    private View mView;
    /**
     * Stays 0 when the fragment was created without arguments.
     */
    private int mChannelId;

    public interface Callbacks {
        void onJump(int channelId, long postId);
        void onJump(int channelId, long postId, long rootId);
    }

    /**
     * Stores the channel id under "channelId", the key onCreate reads back.
     */
    static public UrlFragment newInstance(int channelId) {
        UrlFragment uf = new UrlFragment();
        Bundle args = new Bundle();
        args.putInt("channelId", channelId);
        uf.setArguments(args);
        return uf;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that lacks Callbacks fails here at attach time rather than at the first jump.
        if (!(context instanceof UrlFragment.Callbacks)) {
            throw new ClassCastException(context.toString()
                + " must implement " + TAG + ".Callbacks");
        }
        mCallbacks = (UrlFragment.Callbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mChannelId = args.getInt("channelId");
        }

        setHasOptionsMenu(true);
        // Injection must run before onCreateView uses mAdapter and mPresenter.
        getFragmentComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The real content is inflated here and kept in mView until onActivityCreated installs it.
        mView = inflater.inflate(com.zalvono.dschat.R.layout.fragment_url, container, false);
        ButterKnife.bind(this, mView);
        // Attached before any fetch so results can reach this view.
        mPresenter.attachView(this);

        mRecyclerView.setAdapter(mAdapter);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener() {
            @Override
            public void onNext() {
                // Offset is the number of posts already loaded, e.g. after one full page of 50
                // this asks for 50 more starting at 50.
                mPresenter.fetchPosts(mChannelId, mAdapter.getItemCount(), SEARCH_LIMIT);
            }
            // Scrolling back up triggers no fetch.
            public void onPrev() {
            }
        });

        // The returned view is the progress layout, so getView() is that layout, not mView.
        return inflater.inflate(com.zalvono.dschat.R.layout.fragment_progress, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setContentView(mView);

        // First page starts at offset 0; the progress shown next stays until a view callback hides
        // it.
        mPresenter.fetchPosts(mChannelId, 0, SEARCH_LIMIT);

        showProgress();

        KeyboardUtil.hideKeyboard(getView());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is detached before the bound fields are nulled.
        mPresenter.detachView();
        ButterKnife.unbind(this);
        mView = null;
    }

    @Override
    public void showPosts(List<Post> posts) {
        // Any result, even null, ends the progress; a null list adds nothing but still rechecks
        // the empty state.
        hideProgress(false);
        if (posts != null) {
            mAdapter.addAll(posts);
        }
        showEmptyViewOrNot();
    }

    @Override
    public void updatePost(Post post) {
        // Updates for other channels are ignored, yet the empty state is still rechecked.
        if (post.channelId() == mChannelId) {
            mAdapter.updatePost(post);
        }
        showEmptyViewOrNot();
    }

    @Override
    public void deletePost(int channelId, long postId) {
        if (channelId != mChannelId) {
            return;
        }
        mAdapter.remove(postId);
        showEmptyViewOrNot();
    }

    @Override
    public void showEmpty() {
        // Only hides progress, passing true here unlike the other callbacks; the empty-view
        // contents are not set.
        hideProgress(true);
    }

    @Override
    public void showError(Throwable error) {
        hideProgress(false);
    }

    /*
     * CallBacks implementation
     */

    @Override
    public void onJump(int channelId, long postId, long rootId) {
        /*
         * If this is a reply item, jump with the root id as well,
         * so that thread is located first.
         */
        if (rootId == 0 || postId == rootId) {
            // Top-level post: e.g. postId 7 with rootId 0 or 7 takes the two-argument jump.
            mCallbacks.onJump(channelId, postId);
        } else {
            // Reply: e.g. postId 9 with rootId 7 passes both ids.
            mCallbacks.onJump(channelId, postId, rootId);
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

    private void showEmptyViewOrNot() {
        // Uses the adapter count, so the result reflects every add, update and removal made so
        // far.
        if (mAdapter.getItemCount() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            // Text and image are set only when the empty view is shown.
            mEmptyTextView.setText(getString(com.zalvono.dschat.R.string.no_url_available));
            mEmptyImageView.setImageResource(com.zalvono.dschat.R.drawable.empty_url);
        }
    }
}
