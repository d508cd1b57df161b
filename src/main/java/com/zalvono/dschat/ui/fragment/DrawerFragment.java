package com.zalvono.dschat.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.exception.ApiException;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Drawer;
import com.zalvono.dschat.data.model.Query;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.activity.SettingActivity;
import com.zalvono.dschat.ui.activity.SnoozeSettingActivity;
import com.zalvono.dschat.ui.adapter.DrawerAdapter;
import com.zalvono.dschat.ui.mvpview.DrawerMvpView;
import com.zalvono.dschat.ui.presenter.DrawerPresenter;
import com.zalvono.dschat.util.NavigationController;
import com.zalvono.dschat.widget.LinearLayoutManagerWrapper;

import java.util.List;

import javax.inject.Inject;

/**
 * Navigation drawer that lists channels. It forwards channel selection, search and the unread
 * state to the host activity through Callbacks.
 */
public class DrawerFragment extends BaseFragment implements DrawerMvpView, DrawerAdapter.Callbacks {
    private static final String TAG = "DrawerFragment";

    @Inject DrawerPresenter mDrawerPresenter;
    @Inject DrawerAdapter mDrawerAdapter;
    @Inject PreferencesHelper mPreferencesHelper;
    @Inject AccountManager mAccountManager;
    @Bind(R.id.recycler_view) RecyclerView mRecyclerView;
    @Bind(R.id.unread_toast) LinearLayout mUnreadToast;

    private Callbacks mCallbacks;

    public interface Callbacks {
        void onSelectChannel(int channelId);
        void showSearch(Query query);
        void updateUnread(boolean hasUnread);
    }

    public DrawerFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement Callbacks, otherwise attaching fails with
        // ClassCastException.
        if (context instanceof Callbacks) {
            mCallbacks = (Callbacks) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement " + TAG + ".Callbacks");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getFragmentComponent().inject(this);
        setRetainInstance(true); // When the parent activity been recreated while changing configurations like changing device rotation, retain previous instance state of this fragment.
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.drawer, container, false);
        ButterKnife.bind(this, view);
        mDrawerPresenter.attachView(this);

        mRecyclerView.setAdapter(mDrawerAdapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManagerWrapper(getContext()));
        // Every scroll re-evaluates whether the unread toast should be visible.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                showOrHideUnreadToast();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDrawerPresenter.loadChannels();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The retained instance keeps the same injected adapter across recreation. Clearing it
        // here releases the destroyed RecyclerView before a new view attaches that adapter.
        mRecyclerView.setAdapter(null);
        ButterKnife.unbind(this);
        mDrawerPresenter.detachView();
    }

    @Override
    public void showDrawers(List<Drawer> drawers) {
        if (mDrawerAdapter != null) {
            mDrawerAdapter.addAll(drawers);
        }
    }

    @Override
    public void showSelf(User user) {
        if (mDrawerAdapter != null) {
            mDrawerAdapter.setUser(user);
        }
    }

    @Override
    public void invalidateSnooze() {
        mDrawerAdapter.refreshSnooze();
    }

    public void invalidate(int section) {
        if (mDrawerAdapter != null) {
            mDrawerAdapter.invalidate(section);
        }
    }

    public void invalidateChannel(int channelId) {
        if (mDrawerAdapter != null) {
            mDrawerAdapter.invalidateChannel(channelId);
        }
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void showError(Throwable e) {
    }

    @Override
    public void showAuthError(ApiException e) {
        invalidate(Drawer.DRAWER_USER);
    }

    @Override
    public void updateUnread(boolean hasUnread) {
        if (mCallbacks != null) {
            mCallbacks.updateUnread(hasUnread);
        }
    }

    @Override
    public void onEnterProfile(int userId) {
        final FragmentManager fragmentManager = getFragmentManager();
        // The user's own id opens ProfileEditFragment. Any other id opens ProfileFragment.
        if (userId == mPreferencesHelper.getMyUserId()) {
            NavigationController.showDialogFragment(fragmentManager, ProfileEditFragment.newInstance(userId));
        } else {
            NavigationController.showDialogFragment(fragmentManager, ProfileFragment.newInstance(userId));
        }
    }

    @Override
    public void onEnterSetting() {
        Intent intent = new Intent(getContext(), SettingActivity.class);
        getContext().startActivity(intent);
    }

    @Override
    public void onEnterSearch() {
        // A null query opens search with nothing preset.
        mCallbacks.showSearch(null);
    }

    @Override
    public void onEnterSnooze() {
        startActivity(new Intent(getContext(), SnoozeSettingActivity.class));
    }

    @Override
    public void onEnterChannel(int channelId) {
        mCallbacks.onSelectChannel(channelId);
    }

    @Override
    public void onCreateNamed() {
        FragmentManager fm = getFragmentManager();
        NamedChannelFragment
                .newInstance(mPreferencesHelper.getMyUserId())
                .show(fm, NamedChannelFragment.class.getSimpleName());
    }

    @Override
    public void onInviteAnonymous() {
        AnonymousInviteFragment
                .newInstance(false)
                .show(getChildFragmentManager(), AnonymousInviteFragment.class.getSimpleName());
    }

    @Override
    public void onEnterChatBot() {
        ChatBotFragment
                .newInstance()
                .show(getChildFragmentManager(), ChatBotFragment.class.getSimpleName());
    }

    private void showOrHideUnreadToast() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int firstUnreadPosition = mDrawerAdapter.getFirstUnreadPosition();
        // -1 means there are no unread items. Example: first unread at 2 and first visible at 5
        // shows the toast; first unread at 7 hides it.
        if(firstUnreadPosition != -1 && firstUnreadPosition < firstVisibleItemPosition) {
            mUnreadToast.setVisibility(View.VISIBLE);
        } else {
            mUnreadToast.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.unread_toast)
    void onClickUnreadToast() {
        // Scrolls to the top, not to the first unread position.
        mRecyclerView.smoothScrollToPosition(0);
    }

    /**
     * Adapter updates can move the first unread item without any scroll, so the toast is rechecked
     * here.
     */
    @Override
    public void onAdapterViewUpdated() {
        showOrHideUnreadToast();
    }
}
