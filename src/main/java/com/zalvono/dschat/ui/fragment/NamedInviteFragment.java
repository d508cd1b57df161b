/*
 * Shows a dialog where the user picks members to invite, using two lists: the full member list
 * with a text filter, and a strip of users already chosen. The creation arguments supply the ids
 * to exclude, an encrypt flag and an animation flag. The presenter loads the remaining members,
 * and the results come back through the MvpView methods. Checking a member adds it to the strip
 * and enables the invite menu item. invite hands the chosen ids to the parent fragment's Callbacks
 * and dismisses. The chosen ids are kept in saved state and re-selected when the members load
 * again.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.adapter.InviteAdapter;
import com.zalvono.dschat.ui.adapter.MembersAdapter;
import com.zalvono.dschat.ui.mvpview.NamedInviteMvpView;
import com.zalvono.dschat.ui.presenter.NamedInvitePresenter;
import com.zalvono.dschat.util.WidgetUtil;
import com.zalvono.dschat.widget.DividerItemDecoration;
import com.zalvono.dschat.widget.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class NamedInviteFragment extends BaseDialogFragment implements NamedInviteMvpView,
        MembersAdapter.Callbacks, InviteAdapter.Callbacks {
    private static final String TAG = "NamedInviteFragment";

    /**
     * Implemented by the parent fragment to receive the chosen ids along with the encrypt flag
     * given at creation.
     */
    public interface Callbacks {
        void onSelectUserIds(List<Integer> invitedUserIds, boolean encrypt);
    }

    /**
     * Stays null when there is no parent fragment or it does not implement Callbacks; invite then
     * only dismisses.
     */
    private Callbacks mCallbacks;

    @Inject NamedInvitePresenter mPresenter;
    @Inject MembersAdapter mAdapter;
    @Inject InviteAdapter mSelectedAdapter;
    @Inject PreferencesHelper mPreferencesHelper;

    @Bind(com.zalvono.uiguideline.R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.recycler_view) RecyclerView mRecyclerView;
    @Bind(R.id.filter) AutoCompleteTextView mFilterView;
    @Bind(R.id.selected) RecyclerView mSelectedView;

    /**
     * Ids the presenter leaves out of the member list; invite later overwrites this field with the
     * selected ids.
     */
    private List<Integer> mExceptUserIds = new ArrayList<>();
    /**
     * Ids selected before the state was saved; each entry is removed once that user is selected
     * again in onRestoreInvitedUsers.
     */
    private Set<Integer> mSavedCheckUser;
    private boolean mShowAnimation;
    private boolean mEncrypt;

    public static NamedInviteFragment newInstance(List<Integer> exceptUserIds, boolean showAnimation, boolean encrypt) {
        NamedInviteFragment fragment = new NamedInviteFragment();
        Bundle args = new Bundle();
        // Copied into an ArrayList because Bundle only stores ArrayList<Integer>, whatever List
        // type the caller passed.
        args.putIntegerArrayList("userIds", new ArrayList<>(exceptUserIds)); // Make mutable list
        args.putBoolean("showAnimation", showAnimation);
        args.putBoolean("encrypt", encrypt);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parentFragment = getParentFragment();
        // Only the parent fragment is checked, never the hosting activity.
        if (parentFragment != null && parentFragment instanceof Callbacks) {
            mCallbacks = (Callbacks)parentFragment;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is built, which happens after onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_DialogWhenLarge);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The arguments always hold the original excluded ids; the saved selection is read
            // separately from savedInstanceState in onCreateView.
            mExceptUserIds = bundle.getIntegerArrayList("userIds");
            mShowAnimation = bundle.getBoolean("showAnimation", false);
            mEncrypt = bundle.getBoolean("encrypt", false);
        }

        // Injection happens here, so the presenter and adapters are ready by the time onCreateView
        // uses them.
        getFragmentComponent().inject(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the strip's ids in display order under the same key name as the arguments, but in
        // the separate state bundle that restoreCheckedUsers reads.
        ArrayList<Integer> userIds = new ArrayList<>();
        for (User user : mSelectedAdapter.getUsers()) {
            userIds.add(user.userId());
        }
        outState.putIntegerArrayList("userIds", userIds);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_invite, container, false);
        ButterKnife.bind(this, rootView);

        // Paired with detachView in onDestroyView.
        mPresenter.attachView(this);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a back-key press and release to the root view, so the navigation icon acts
                // like the system back key.
                View parentView = v.getRootView();
                parentView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                parentView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });
        mToolbar.inflateMenu(R.menu.menu_named_invite);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                switch (itemId) {
                    case R.id.invite:
                        invite();
                        break;
                    default:
                        break;
                }
                // Every menu click is reported as handled, including ids other than invite.
                return true;
            }
        });

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setAutoMeasureEnabled(false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider));

        mSelectedView.setAdapter(mSelectedAdapter);
        mSelectedView.addItemDecoration(new SpaceItemDecoration(getContext(), 0, 14));

        // Both adapters report check and uncheck events back to this fragment through their
        // Callbacks interfaces.
        mAdapter.bind(this);
        mAdapter.setShowPassCodeInfo(true);
        mSelectedAdapter.bind(this);

        // Must follow the adapter setup, because it passes the saved ids to mAdapter.
        restoreCheckedUsers(savedInstanceState);
        WidgetUtil.addTextClearButton(mFilterView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts loading the members with the excluded ids and the encrypt flag; the results
        // arrive through the MvpView methods such as showUsers.
        mPresenter.loadMembersExcept(mExceptUserIds, mEncrypt);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Setup window animation
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The animation style is only set when it was asked for at creation, and getWindow may
        // return null, hence the check.
        if (mShowAnimation) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.windowAnimations = R.style.DialogAnimation;
            }
        }
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.detachView();
        ButterKnife.unbind(this);
    }

    /**
     * Removes a trailing '\n' from the filter text and filters the members with it.
     */
    @OnTextChanged(value = R.id.filter, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void afterFilterChanged(Editable s) {
        // Example: for "ann\n" the length is 4 and char 3 is '\n', so delete(3, 4) leaves "ann".
        // The delete edits the live text and fires the watchers again; that second call finds no
        // newline and filters normally.
        if (s.length() > 0 && s.charAt(s.length() - 1) == '\n') { // Remove the trailing '\n'
            s.delete(s.length() - 1, s.length());
        }
        String filter =  s.toString();
        // The filter also gets the encrypt flag passed at creation.
        mAdapter.filter(filter, mEncrypt);
    }

    //region MvpView
    @Override
    public void showUsers(List<User> users) {
        if (users != null) {
            // A null list is ignored; a non-null one is added to what mAdapter already holds.
            mAdapter.addAll(users);
        }
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void showError(Throwable t) {
    }
    //endregion

    //region MembersAdapter.Callbacks
    @Override
    public void onSelectUser(User user) {
        mSelectedAdapter.add(user);
        mSelectedView.setVisibility(View.VISIBLE);
        // The user just added is the last item, so with three selected users this scrolls to
        // position 2.
        mSelectedView.smoothScrollToPosition(mSelectedAdapter.getItemCount() - 1);
        mToolbar.getMenu().findItem(R.id.invite).setEnabled(true);
    }

    @Override
    public void onRemoveUser(User user) {
        // The size is checked before remove: a size of 1 means the last selected user is leaving,
        // so the strip is hidden and invite disabled. With two selected users the strip stays
        // visible.
        if (mSelectedAdapter.getUsers().size() == 1) {
            mSelectedView.setVisibility(View.GONE);
            mToolbar.getMenu().findItem(R.id.invite).setEnabled(false);
        }
        mSelectedAdapter.remove(user);
    }

    @Override
    public void onShowUserProfile(User user) {

    }
    //endregion

    //region InviteAdapter.Callbacks
    @Override
    public void onUnselectUser(User user) {
        // Uses the same last-user check as onRemoveUser, and then calls unSelect so the member
        // list also drops its check for this user.
        if (mSelectedAdapter.getUsers().size() == 1) {
            mSelectedView.setVisibility(View.GONE);
            mToolbar.getMenu().findItem(R.id.invite).setEnabled(false);
        }
        mSelectedAdapter.remove(user);
        mAdapter.unSelect(user);
    }

    @Override
    public void onRescueUser(User user) {

    }
    //endregion

    private void invite() {
        // Without Callbacks the selection is discarded, but the dialog is still dismissed.
        if (mCallbacks != null) {
            // Observable.from over a list emits synchronously, so toBlocking returns at once;
            // toList emits one list, which is empty when nobody is selected.
            mExceptUserIds= Observable.from(mSelectedAdapter.getUsers())
                    .map(new Func1<User, Integer>() {
                        @Override
                        public Integer call(User user) {
                            return user.userId();
                        }
                    })
                    .toList()
                    .toBlocking()
                    .firstOrDefault(Collections.<Integer>emptyList());

            mCallbacks.onSelectUserIds(mExceptUserIds, mEncrypt);
        }
        dismiss();
    }

    /**
     * Restore the selected users to member adapter.
     * @param bundle state of the fragment
     */
    private void restoreCheckedUsers(Bundle bundle) {
        // The bundle is null on first creation, so nothing is restored then.
        if (bundle != null) {
            ArrayList<Integer> userIds = bundle.getIntegerArrayList("userIds");
            if (userIds == null) {
                return;
            }
            mSavedCheckUser = new HashSet<>(userIds);

            // mAdapter receives this same set instance, the one onRestoreInvitedUsers later
            // removes ids from.
            mAdapter.setSavedCheckedUser(mSavedCheckUser);
        }
    }

    @Override
    public void onRestoreInvitedUsers(List<User> users) {
        // Nothing to restore on a fresh start, or once every saved id has been selected again.
        if (mSavedCheckUser == null || mSavedCheckUser.size() == 0) {
            return;
        }

        // Keeps users whose id was saved and who are not already in the strip; the contains check
        // relies on User equality. Each match is removed from the saved set before onSelectUser,
        // so a later load will not add it twice.
        Observable.from(users).filter(new Func1<User, Boolean>() {
            @Override
            public Boolean call(User user) {
                return mSavedCheckUser.contains(user.userId());
            }
        }).filter(new Func1<User, Boolean>() {
            @Override
            public Boolean call(User user) {
                return !mSelectedAdapter.getUsers().contains(user);
            }
        }).subscribe(new Action1<User>() {
            @Override
            public void call(User user) {
                mSavedCheckUser.remove(user.userId());
                onSelectUser(user);
            }
        });

    }
}
