/*
 * Runs post searches for a host activity that supplies the SearchView and receives navigation
 * through Callbacks. Submitting text builds a Query, and onSearch sends it to SearchPresenter at
 * offset 0 with a page size of 50, then swaps the list to SearchAdapter. The presenter answers
 * through showPosts, updatePost and showQueries, and scrolling to the end asks for the next page.
 * Focusing the search view swaps the same RecyclerView back to the swipeable list of saved
 * queries. mQuery is the shared state: it is set from the arguments or the saved state and read by
 * paging and onSaveInstanceState.
 */
package com.zalvono.dschat.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.Query;
import com.zalvono.dschat.data.model.Vote;
import com.zalvono.dschat.ui.adapter.QueryAdapter;
import com.zalvono.dschat.ui.adapter.SearchAdapter;
import com.zalvono.dschat.ui.mvpview.SearchMvpView;
import com.zalvono.dschat.ui.presenter.SearchPresenter;
import com.zalvono.dschat.util.DeviceUtil;
import com.zalvono.dschat.util.EndlessRecyclerViewScrollListener;
import com.zalvono.dschat.util.PixelUtil;
import com.zalvono.dschat.util.UDCHelper;

import java.util.List;

import javax.inject.Inject;

public class SearchFragment extends BaseProgressFragment implements SearchMvpView,
        SearchAdapter.Callbacks, QueryAdapter.Callbacks, AdvancedSearchFragment.Callbacks {
    private static final String TAG = "SearchFragment";
    /**
     * Page size for every search call. Paging uses the current item count as the offset, so after
     * a full first page the next call is search(query, 50, 50).
     */
    private static final int SEARCH_LIMIT = 50;

    private Callbacks mCallbacks;
    /**
     * The query whose results are showing. It stays null until a query arrives through the
     * arguments, the saved state or onSearch, and while it is null no further pages are requested.
     */
    private Query mQuery;

    @Inject PreferencesHelper mPreferencesHelper;

    @Inject SearchPresenter mPresenter;
    @Inject SearchAdapter mAdapter;
    @Inject QueryAdapter mQueryAdapter;

    /**
     * The real search layout. onCreateView returns the progress layout instead, and
     * onActivityCreated installs this view through setContentView.
     */
    private View mView;
    /**
     * Takes focus from the search view after a search so that the keyboard and the query list step
     * aside.
     */
    @Bind(R.id.dummy) View mDummyView;
    @Bind(R.id.recycler_view) RecyclerView mRecyclerView;
    @Bind(R.id.no_result) TextView noResultView;

    /**
     * QueryAdapter wrapped by the swipe manager. It is built in onViewCreated, shown whenever the
     * search view gains focus, and released in onDestroyView.
     */
    private RecyclerView.Adapter mWrappedQueryAdapter;
    private SearchView mSearchView;

    private RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;
    private RecyclerViewSwipeManager mRecyclerViewSwipeManager;

    public SearchFragment() {}

    /**
     * A null query leaves the fragment without arguments, so it opens showing saved queries and
     * runs no search.
     */
    public static SearchFragment newInstance(Query query) {
        SearchFragment instance = new SearchFragment();
        if (query != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("searchQuery", query);
            instance.setArguments(bundle);
        }
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement Callbacks because searchView() is needed as soon as the
        // view is created.
        if (context instanceof Callbacks) {
            mCallbacks = (Callbacks) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement " + TAG + ".Callbacks");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mQuery = bundle.getParcelable("searchQuery");
        }
        setHasOptionsMenu(true);

        // Injection must happen here because onCreateView uses the presenter and the adapters
        // straight away.
        getFragmentComponent().inject(this);
        // The saved state takes priority over the arguments. Because onSaveInstanceState always
        // writes the key, a saved null query also clears the query from the arguments.
        if (savedInstanceState != null) {
            mQuery = savedInstanceState.getParcelable("searchQuery");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_search, container, false);
        ButterKnife.bind(this, mView);

        // The presenter is attached before any search can be submitted, so its results reach this
        // view.
        mPresenter.attachView(this);

        mSearchView = mCallbacks.searchView();
        mSearchView.setIconifiedByDefault(false);
        mSearchView.onActionViewExpanded();
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String keyword) {
                // A blank keyword such as "  " trims to empty. In that case the results are
                // cleared and nothing is searched.
                keyword = keyword.trim(); // keyword could be " "
                if (TextUtils.isEmpty(keyword)) {
                    mAdapter.clear();
                    return true;
                }
                Query query = new Query.Builder().keyword(keyword).build();
                onSearch(query);
                UDCHelper.recordSearch("keyword");
                noResultView.setVisibility(View.GONE);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves text changes to SearchView's default handling, so typing
                // alone never starts a search.
                return false;
            }
        });
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On gaining focus, the list shows the saved queries with no padding. Losing focus
                // does not swap back; only onSearch restores the results adapter.
                if (hasFocus) {
                    mRecyclerView.swapAdapter(mWrappedQueryAdapter, true);

                    int top = (int) PixelUtil.convertDpToPixel(0, getContext());
                    int right = (int) PixelUtil.convertDpToPixel(0, getContext());
                    int bottom = top;
                    int left = right;

                    mRecyclerView.setPadding(left, top, right, bottom);
                }
            }
        });
        mSearchView.requestFocus();

        // The progress layout is what the framework receives. mView, already bound above, is
        // attached later in onActivityCreated.
        return inflater.inflate(R.layout.fragment_progress, container, false);
    }

    /**
     * mRecyclerView belongs to mView, which was bound in onCreateView, not to the view passed in
     * here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // touch guard manager (suppresses vertical scrolling while an animation is running)
        mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        mRecyclerViewTouchActionGuardManager.setEnabled(true);

        // swipe manager
        mRecyclerViewSwipeManager = new RecyclerViewSwipeManager();

        // wrap for adapter
        mWrappedQueryAdapter = mRecyclerViewSwipeManager.createWrappedAdapter(mQueryAdapter);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        final GeneralItemAnimator animator = new SwipeDismissItemAnimator();
        // Change animations are turned off so that only swipe-dismiss animations run on this list.
        animator.setSupportsChangeAnimations(false);

        mRecyclerView.setLayoutManager(layoutManager);
        // The swipe manager only sees items that pass through its wrapper, so the plain
        // QueryAdapter must not be set here.
        mRecyclerView.setAdapter(mWrappedQueryAdapter);  // requires *wrapped* adapter
        mRecyclerView.setItemAnimator(animator);

        int top = (int) PixelUtil.convertDpToPixel(0, getContext());
        int right = (int) PixelUtil.convertDpToPixel(0, getContext());
        int bottom = top;
        int left = right;

        mRecyclerView.setPadding(left, top, right, bottom);

        // Only forward paging is handled. onNext asks for the page after the items already in
        // mAdapter.
        mRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener() {
            @Override
            public void onPrev() {
                return;
            }

            @Override
            public void onNext() {
                if (mQuery == null) return;
                mPresenter.search(mQuery, mAdapter.getItemCount(), SEARCH_LIMIT);
            }
        });

        mRecyclerViewTouchActionGuardManager.attachRecyclerView(mRecyclerView);
        mRecyclerViewSwipeManager.attachRecyclerView(mRecyclerView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mView is shown only now that the views and the adapters are wired. The saved queries are
        // then loaded, and any initial query is searched.
        setContentView(mView);
        mPresenter.queryQueries();
        if (mQuery != null) {
            onSearch(mQuery);
        }
        hideProgress(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is detached first so that late results do not touch views that are being
        // torn down.
        mPresenter.detachView();

        if (mRecyclerViewSwipeManager != null) {
            mRecyclerViewSwipeManager.release();
            mRecyclerViewSwipeManager = null;
        }
        if (mRecyclerViewTouchActionGuardManager != null) {
            mRecyclerViewTouchActionGuardManager.release();
            mRecyclerViewTouchActionGuardManager = null;
        }
        if (mWrappedQueryAdapter != null) {
            // releaseAll frees the whole wrapper chain built by the swipe manager. The field is
            // then nulled so that the wrapper is not released twice.
            WrapperAdapterUtils.releaseAll(mWrappedQueryAdapter);
            mWrappedQueryAdapter = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The host's menu items are cleared so that only the search menu shows while this fragment
        // is active.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.advanced:
                // The advanced search dialog opens prefilled with whatever keyword is currently
                // typed, even an empty one.
                String keyword = mSearchView.getQuery().toString().trim();
                Query query = new Query.Builder().keyword(keyword).build();
                AdvancedSearchFragment fragment = AdvancedSearchFragment.newInstance(query);
                fragment.show(getChildFragmentManager(), AdvancedSearchFragment.class.getSimpleName());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("searchQuery", mQuery);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showQueries(List<Query> items) {
        if (items != null) {
            // Saved queries are appended to whatever QueryAdapter already holds. A null list is
            // ignored.
            mQueryAdapter.addAll(items);
        }
    }

    @Override
    public void showPosts(List<Post> items) {
        hideProgress(false);
        // An empty page shows "no result" only when nothing is listed yet, meaning the first page
        // was empty. An empty later page just ends paging quietly. On tablets the host is also
        // told to show its empty view.
        if (items == null || items.isEmpty()) {
            if (mAdapter.getItemCount() == 0) {
                noResultView.setVisibility(View.VISIBLE);
                if (DeviceUtil.isTablet(getContext())) {
                    mCallbacks.showEmptyViewInSearchChannelFragment();
                }
            }
            return;
        }
        mAdapter.addAll(items);
        noResultView.setVisibility(View.GONE);
    }

    @Override
    public void updatePost(Post post) {
        hideProgress(false);
        mAdapter.update(post);
    }

    @Override
    public void showEmpty() {
        hideProgress(true);
    }

    @Override
    public void showError(Throwable e) {
        hideProgress(true);
    }

    /**
     * For example, threadId 0 or postId 7 with threadId 7 is a thread leader and uses the
     * three-argument jump. postId 12 with threadId 7 is a reply and also passes the thread.
     */
    @Override
    public void onJump(int channelId, long postId, long threadId) {
        // if threadId is 0 or postId == threadId => it's a thread leader
        if (threadId != 0 && postId != threadId) {
            mCallbacks.onJump(channelId, postId, threadId, true);
        } else {
            mCallbacks.onJump(channelId, postId, true);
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
    public void onShowPosts(Post post) {
        int channelId = post.channelId();
        long postId = post.postId();
        long threadId = post.threadId();
        // After the host opens the channel at this post, focus moves to the dummy view so the
        // search view stops showing saved queries.
        mCallbacks.showSearchChannel(channelId, postId, threadId);

        mSearchView.clearFocus();
        mDummyView.requestFocus();
    }

    @Override
    public void onShowVote(Post post) {
        Vote vote = post.prop().vote();

        // An open vote opens the voting dialog and a closed vote shows its results. If the vote is
        // neither, nothing happens.
        if (vote.isOpen()) {
            VoteFragment.newInstance(post.channelId(), post.postId())
                    .show(this.getChildFragmentManager(), VoteFragment.class.getSimpleName());
        } else if (vote.isClose()) {
            VoteResultFragment.newInstance(post.channelId(), post.postId())
                    .show(this.getChildFragmentManager(), VoteResultFragment.class.getSimpleName());
        }
    }

    @Override
    public void onClickUnsafeUrl(Post post) {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.unsafe_website_title)
                .setMessage(R.string.unsafe_website_desc)
                .setPositiveButton(R.string.str_ok, null)
                .show();
    }

    /**
     * Starts a fresh search. The presenter is asked for page 0, the old results are cleared, and
     * the list is swapped to the results adapter with 20dp vertical and 10dp horizontal padding.
     * Focus then leaves the search view, and the host is notified. Results arrive later through
     * showPosts.
     */
    @Override
    public void onSearch(Query q) {
        mQuery = q;
        mPresenter.search(mQuery, 0, SEARCH_LIMIT);

        showProgress();
        mAdapter.clear();
        mRecyclerView.swapAdapter(mAdapter, true);

        int top = (int) PixelUtil.convertDpToPixel(20, getContext());
        int right = (int) PixelUtil.convertDpToPixel(10, getContext());
        int bottom = top;
        int left = right;

        mRecyclerView.setPadding(left, top, right, bottom);

        mSearchView.clearFocus();
        mDummyView.requestFocus();

        // Query.EMPTY is never stored in the saved query history.
        if (!q.equals(Query.EMPTY)) {
            mPresenter.saveQuery(q);
        }

        mCallbacks.onSearch();
    }

    @Override
    public void onDelete(Query q) {
        mPresenter.deleteQuery(q);
    }

    @Override
    public void onAdvancedSearch(Query query) {
        AdvancedSearchFragment fragment = AdvancedSearchFragment.newInstance(query);
        fragment.show(getChildFragmentManager(), AdvancedSearchFragment.class.getSimpleName());
    }

    /**
     * Contract the host activity must fulfil. It supplies the shared SearchView and performs every
     * navigation this fragment asks for.
     */
    public interface Callbacks {
        SearchView searchView();
        void showSearchChannel(int channelId, long postId, long threadId);
        void onSearch();
        void showTitle(String title);
        void onJump(int channelId, long postId, boolean backTransition);
        void onJump(int channelId, long postId, long threadId, boolean backTransition);
        void showEmptyViewInSearchChannelFragment();
    }
}
