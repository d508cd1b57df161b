/*
 * Shows, in a dialog, the members chosen so far. The user can add more through a child invite
 * dialog and remove some in an edit mode, and the final id list goes to the parent fragment when
 * the dialog closes. Ids arrive as arguments, are sent to the presenter's loadMembers, and come
 * back through showUsers into the adapter, which also tracks the checked rows. Edit mode has no
 * flag of its own: the edit toolbar's visibility stands for it, and the checked ids are kept
 * across recreation through the saved state. onCreate must inject the presenter and adapter before
 * onCreateView uses them, and loading starts in onActivityCreated.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.adapter.MembersAdapter;
import com.zalvono.dschat.ui.mvpview.NamedMemberMvpView;
import com.zalvono.dschat.ui.presenter.NamedMemberPresenter;
import com.zalvono.dschat.util.WidgetUtil;
import com.zalvono.dschat.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Func1;

public class NamedMemberFragment extends BaseDialogFragment implements
        NamedMemberMvpView, NamedInviteFragment.Callbacks, MembersAdapter.Callbacks {
    private static final String TAG = NamedMemberFragment.class.getSimpleName();
    /**
     * The same key names the id list in the arguments, meaning members to show, and in the saved
     * state, meaning the rows checked in edit mode.
     */
    private static final String FLAG_USER_IDS = "userIds";
    private static final String FLAG_ENCRYPT = "encrypt";

    @Inject NamedMemberPresenter mPresenter;
    @Inject MembersAdapter mAdapter;

    @Bind(R.id.edit_toolbar) Toolbar mEditToolbar;
    @Bind(R.id.recycler_view) RecyclerView mRecyclerView;
    @Bind(R.id.invite_layout) FrameLayout mInviteLayout;
    @Bind(com.zalvono.dschat.baidu.R.id.empty_view) View mEmptyView;
    @Bind(com.zalvono.dschat.baidu.R.id.empty_image_view) ImageView mEmptyImageView;
    @Bind(com.zalvono.dschat.baidu.R.id.empty_text_view) TextView mEmptyTextView;
    @Bind(R.id.filter) AutoCompleteTextView mFilterView;

    @Bind(com.zalvono.uiguideline.R.id.toolbar) Toolbar mToolbar;
    MenuItem mEditMenu;
    MenuItem mRemoveMenu;

    /**
     * Replaced in onCreate by the list from the arguments, then grown by invites and shrunk by
     * removals; it is always the full set passed to loadMembers.
     */
    private List<Integer> mSelectUserIds = new ArrayList<>();
    private Set<Integer> mSavedCheckUser;
    private boolean mEncrypt;
    /**
     * Stays null unless the parent fragment implements Callbacks, in which case done only
     * dismisses.
     */
    private Callbacks mCallbacks;

    /**
     * Copies the ids into an ArrayList because Bundle stores integer lists only as ArrayList;
     * userIds must not be null, since the copy would throw.
     */
    public static NamedMemberFragment newInstance(List<Integer> userIds, boolean encrypt) {
        NamedMemberFragment fragment = new NamedMemberFragment();

        Bundle args = new Bundle();
        args.putIntegerArrayList(FLAG_USER_IDS, new ArrayList<>(userIds));
        args.putBoolean(FLAG_ENCRYPT, encrypt);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof Callbacks) {
            mCallbacks = (Callbacks) fragment;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_DialogWhenLarge);

        Bundle args = getArguments();
        if (args != null) {
            mSelectUserIds = args.getIntegerArrayList(FLAG_USER_IDS);
            mEncrypt = args.getBoolean(FLAG_ENCRYPT);
        }

        getFragmentComponent().inject(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        boolean edit = mEditToolbar.getVisibility() == View.VISIBLE;
        if (edit) {
            ArrayList<Integer> userIds = new ArrayList<>();
            for (User user : mAdapter.getSelected()) {
                userIds.add(user.userId());
            }
            outState.putIntegerArrayList(FLAG_USER_IDS, userIds);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_members, container, false);
        ButterKnife.bind(this, view);

        mPresenter.attachView(this);

        // The normal toolbar's back arrow finishes the dialog and reports the ids, while the edit
        // toolbar's arrow below only leaves edit mode.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        mToolbar.inflateMenu(R.menu.menu_named_member);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.edit) {
                    edit();
                }
                // Returns true for every item, so each click counts as handled even when it is not
                // the edit item.
                return true;
            }
        });
        // Cached so updateEditMenu can enable the item once the adapter has rows.
        mEditMenu = mToolbar.getMenu().findItem(R.id.edit);

        mEditToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideEditMode();
            }
        });
        mEditToolbar.inflateMenu(R.menu.menu_named_members_edit);
        mEditToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.remove) {
                    remove();
                }
                return true;
            }
        });
        mRemoveMenu = mEditToolbar.getMenu().findItem(R.id.remove);

        // The list starts without checkboxes; restoreCheckedUsers may switch them on again.
        mAdapter.showSelect(false);
        mAdapter.bind(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setAutoMeasureEnabled(false);

        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(
                new DividerItemDecoration(getContext(), R.drawable.divider));

        // This runs last, because showEditMode needs the adapter, both toolbars and mRemoveMenu to
        // be ready.
        restoreCheckedUsers(savedInstanceState);

        WidgetUtil.addTextClearButton(mFilterView);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mSelectUserIds.isEmpty()) {
            showEmptyViewOrNot();
            updateEditMenu();
        } else {
            mPresenter.loadMembers(mSelectUserIds, mEncrypt);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (mEditToolbar.getVisibility() == View.VISIBLE) {
                    hideEditMode();
                } else {
                    super.onBackPressed();
                }
            }
        };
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

    @OnTextChanged(value = R.id.filter, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void afterFilterChanged(Editable editable) {
        if (editable.length() > 0 && editable.charAt(editable.length() - 1) == '\n') {
            // An enter character was typed so remove it.
            editable.delete(editable.length() - 1, editable.length());
        }
        String filter = editable.toString();
        mAdapter.filter(filter, mEncrypt);
    }

    @OnClick(R.id.invite_layout)
    public void onInvite() {
        List<Integer> userIds = Observable.from(mAdapter.getUsers())
                .map(new Func1<User, Integer>() {
                    @Override
                    public Integer call(User user) {
                        return user.userId();
                    }
                })
                .toList()
                .toBlocking()
                .firstOrDefault(Collections.<Integer>emptyList());
        NamedInviteFragment
                .newInstance(userIds, false, mEncrypt)
                .show(getChildFragmentManager(), NamedInviteFragment.class.getSimpleName());
    }

    @Override
    public void showUsers(List<User> users) {
        if(users == null){
            return;
        }
        if (mAdapter != null) {
            mAdapter.addAll(users);
            showEmptyViewOrNot();
            updateEditMenu();
            updateRemoveMenu();
        }
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void showError(Throwable error) {
    }

    @Override
    public void onSelectUserIds(List<Integer> userIds, boolean encrypt) {
        if(userIds == null){
            return;
        }
        mSelectUserIds.addAll(userIds);
        mEncrypt = encrypt;
        mPresenter.loadMembers(mSelectUserIds, mEncrypt);
    }

    @Override
    public void onSelectUser(User user) {
        updateRemoveMenu();
    }

    @Override
    public void onRescueUser(User user) {

    }

    @Override
    public void onRemoveUser(User user) {
        updateRemoveMenu();
    }

    @Override
    public void onShowUserProfile(User user) {

    }

    @Override
    public void onRestoreInvitedUsers(List<User> users) {

    }

    private void updateEditMenu() {
        // Edit is enabled only when the list has at least one row.
        mEditMenu.setEnabled(mAdapter.getItemCount() > 0);
    }

    private void updateRemoveMenu() {
        // Remove is enabled only while at least one row is checked.
        List<User> selected = mAdapter.getSelected();
        mRemoveMenu.setEnabled(!selected.isEmpty());
    }

    private void edit() {
        showEditMode();
    }

    /**
     * Maps the adapter's users to ids and hands them, with the encryption flag, to the parent. The
     * dialog is dismissed whether or not a callback exists.
     */
    private void done() {
        if (mCallbacks != null) {
            List<Integer> userIds = Observable.from(mAdapter.getUsers())
                    .map(new Func1<User, Integer>() {
                        @Override
                        public Integer call(User user) {
                            return user.userId();
                        }
                    })
                    .toList()
                    .toBlocking()
                    .firstOrDefault(Collections.<Integer>emptyList());
            mCallbacks.onSelectUsers(userIds, mEncrypt);
        }
        dismiss();
    }

    /**
     * Checked users leave the adapter and their ids leave mSelectUserIds; removeAll drops every
     * matching Integer. Pending "fetchMembers" work is cancelled before the remaining ids are
     * loaded again. For example, [1, 2, 3] with 2 checked reloads [1, 3]. Edit mode then ends, and
     * the empty view and edit item are refreshed.
     */
    private void remove() {
        List<User> selected = mAdapter.getSelected();
        mAdapter.remove(selected);
        List<Integer> removeIds = new ArrayList<>();
        for (User user : selected) {
            removeIds.add(user.userId());
        }
        mSelectUserIds.removeAll(removeIds);
        mPresenter.cancel("fetchMembers");
        mPresenter.loadMembers(mSelectUserIds, mEncrypt);
        hideEditMode();
        showEmptyViewOrNot();
        updateEditMenu();
    }

    /**
     * The edit toolbar replaces the normal one, and the invite area is hidden so members cannot be
     * added while choosing rows to remove.
     */
    private void showEditMode() {
        mToolbar.setVisibility(View.GONE);
        mEditToolbar.setVisibility(View.VISIBLE);
        mInviteLayout.setVisibility(View.GONE);
        mAdapter.showSelect(true);
        updateRemoveMenu();
    }

    /**
     * Reverses showEditMode; any checked state in the adapter is not cleared here, only the
     * checkboxes are hidden.
     */
    private void hideEditMode() {
        mToolbar.setVisibility(View.VISIBLE);
        mEditToolbar.setVisibility(View.GONE);
        mInviteLayout.setVisibility(View.VISIBLE);
        mAdapter.showSelect(false);
    }

    /**
     * With zero rows, the shared empty view is filled with this screen's image and text each time
     * before it is shown.
     */
    private void showEmptyViewOrNot() {
        if (mAdapter.getItemCount() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyImageView.setImageResource(R.drawable.empty_members);
            mEmptyTextView.setText(getString(R.string.no_member));
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Without a saved state or without the key, the screen stays in normal mode; otherwise the
     * adapter is given the checked ids as a set and edit mode is shown.
     */
    private void restoreCheckedUsers(final Bundle inState) {
        if (inState == null) {
            return;
        }

        ArrayList<Integer> userIds = inState.getIntegerArrayList(FLAG_USER_IDS);
        if (userIds == null) {
            return;
        }
        mSavedCheckUser = new HashSet<>(userIds);
        mAdapter.setSavedCheckedUser(mSavedCheckUser);
        showEditMode();
    }

    /**
     * Implemented by the parent fragment, which receives the final member ids and encryption flag
     * when the dialog is closed through the toolbar's back arrow.
     */
    public interface Callbacks {
        void onSelectUsers(List<Integer> userIds, boolean encrypt);
    }
}
