/*
 * Read and Unread tabs over one RecyclerView. Selecting a tab sets mShowRead and asks
 * ReadStatusPresenter for that list for mPostId, and the presenter answers through showReadMember
 * into ReadStatusAdapter. onCreate must read the arguments and inject before onCreateDialog
 * attaches the view, and onDestroyView detaches it. onSelectUser, from
 * ReadStatusAdapter.Callbacks, opens a ProfileFragment as a child dialog.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.adapter.ReadStatusAdapter;
import com.zalvono.dschat.ui.mvpview.ReadStatusMvpView;
import com.zalvono.dschat.ui.presenter.ReadStatusPresenter;
import com.zalvono.dschat.util.ErrorUtil;
import com.zalvono.dschat.util.NavigationController;

import java.util.List;

import javax.inject.Inject;

/**
 * Dialog listing who has read a post and who has not, one tab each. The second argument of
 * newInstance opens the "read" tab first. Tapping a user opens the profile.
 */
public class ReadStatusFragment extends BaseDialogFragment implements ReadStatusMvpView,
        ReadStatusAdapter.Callbacks {
    @Inject ReadStatusPresenter mPresenter;
    @Inject ReadStatusAdapter mAdapter;

    /**
     * Post whose readers are listed; 0 when no arguments were set.
     */
    private long mPostId;
    /**
     * True while the Read tab (position 0) is shown; it starts from the showRead argument and then
     * follows tab selection.
     */
    private boolean mShowRead;

    public static ReadStatusFragment newInstance(long postId, boolean showReadTab) {
        ReadStatusFragment fragment = new ReadStatusFragment();
        Bundle args = new Bundle();
        args.putLong("postId", postId);
        args.putBoolean("showRead", showReadTab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments both fields keep their defaults: post 0, and the Unread tab is opened.
        if (args != null) {
            mPostId = args.getLong("postId");
            mShowRead = args.getBoolean("showRead");
        }
        // Comes after the arguments and before onCreateDialog, which uses mPresenter and mAdapter.
        getFragmentComponent().inject(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_read_status, null);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        // The second addTab argument selects the tab: with mShowRead true, Read is selected,
        // otherwise Unread. Both tabs are added before the listener, so this first selection does
        // not fetch; the explicit fetch below does.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.read), mShowRead);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.unread), !mShowRead);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Read is added first, so position 0 gives true and choosing Unread at position 1
                // gives false before the refetch.
                mShowRead = tab.getPosition() == 0;
                mPresenter.fetchReadMembers(mPostId, mShowRead);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Attached before the first fetch so the reply has a view to reach.
        mPresenter.attachView(this);
        mPresenter.fetchReadMembers(mPostId, mShowRead);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.read_status)
                .setView(view)
                .setPositiveButton(R.string.str_ok, null)
                .create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the attachView in onCreateDialog.
        mPresenter.detachView();
    }

    @Override
    public void showReadMember(List<? extends User> items) {
        // Called by the presenter with the users of the requested list.
        mAdapter.addAll(items);
    }

    @Override
    public void onSelectUser(User user) {
        // Uses the child fragment manager, so the profile dialog is owned by this dialog.
        NavigationController.showDialogFragment(getChildFragmentManager(),
                ProfileFragment.newInstance(user.userId()));
    }

    @Override
    public void showError(Throwable e) {
        ErrorUtil.showError(getContext(), e);
    }

    @Override
    public void showEmpty() {
    }
}
