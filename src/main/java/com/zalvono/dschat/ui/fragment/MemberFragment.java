/*
 * Runs a dialog-style screen that lists a channel's members, with a text filter, an invite row
 * and, for private channels where the user may kick, an edit mode for selecting and kicking
 * members. The injected MemberPresenter is attached in onCreateView and asked for data in
 * onActivityCreated; it answers through the MemberMvpView methods such as showUsers, showChannel
 * and kickSuccess. The injected MembersAdapter holds the list and the selection, and reports
 * selection changes back through MembersAdapter.Callbacks. Edit mode exists only as the edit
 * toolbar being visible; the selected user ids are saved with it and edit mode is re-entered when
 * the view is rebuilt.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.adapter.MembersAdapter;
import com.zalvono.dschat.ui.mvpview.MemberMvpView;
import com.zalvono.dschat.ui.presenter.MemberPresenter;
import com.zalvono.dschat.util.NavigationController;
import com.zalvono.dschat.util.UDCHelper;
import com.zalvono.dschat.util.WidgetUtil;
import com.zalvono.dschat.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.inject.Inject;

public class MemberFragment extends BaseDialogFragment implements MemberMvpView, MembersAdapter.Callbacks {
    private static final String TAG = "MemberFragment";

    @Inject
    MemberPresenter mPresenter;
    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @Inject
    MembersAdapter mAdapter;

    @Bind(com.zalvono.uiguideline.R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.edit_toolbar)
    Toolbar mEditToolbar;
    @Bind(R.id.invite_layout)
    FrameLayout mInviteLayout;
    @Bind(R.id.filter)
    AutoCompleteTextView mFilterView;

    /**
     * Read from the "channelId" argument and stays 0 when there are no arguments; channel 1 never
     * shows the invite row.
     */
    private int mChannelId;
    private ProgressDialog mProgressDialog;
    /**
     * Set only when a saved state with selected ids is restored.
     */
    private Set<Integer> mSavedCheckUser;
    /**
     * The invite row's visibility to restore when edit mode ends, because edit mode always hides
     * the row.
     */
    private int mInviteVisibility = View.VISIBLE;

    public MemberFragment() {
    }

    /**
     * The channel id travels in the arguments Bundle rather than a field, so it is still available
     * when the system recreates the fragment.
     */
    public static MemberFragment newInstance(int channelId) {
        MemberFragment fragment = new MemberFragment();
        Bundle args = new Bundle();
        args.putInt("channelId", channelId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style has to be set here, before the dialog is created in onCreateDialog, to take
        // effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_DialogWhenLarge);

        Bundle args = getArguments();
        if (args != null) {
            mChannelId = args.getInt("channelId");
        }

        // Injection fills mPresenter and mAdapter, which onCreateView uses right away.
        getFragmentComponent().inject(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Edit mode is judged by the edit toolbar's visibility, since no separate flag is kept.
        boolean isEditMode = mEditToolbar.getVisibility() == View.VISIBLE;

        if (isEditMode) {
            // Only ids are stored, as Users cannot go into the Bundle here. The "userIds" key is
            // written only in edit mode, so restoreCheckedUsers does nothing for a state saved
            // outside it.
            ArrayList<Integer> userIds = new ArrayList<>();
            for (User user : mAdapter.getSelected()) {
                userIds.add(user.userId());
            }
            outState.putIntegerArrayList("userIds", userIds);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_members, container, false);
        ButterKnife.bind(this, view);
        // Attached before any presenter request, so results have a view to be delivered to.
        mPresenter.attachView(this);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A back key down and up are sent to the window's root view, so the toolbar's
                // arrow takes the same path as the device back key, including the edit-mode
                // handling in the dialog's onBackPressed.
                View decorView = view.getRootView();
                decorView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                decorView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });
        mEditToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideEditMode();
            }
        });

        mProgressDialog = new ProgressDialog(getContext());
        // Back can cancel the progress dialog, which then cancels the presenter's "kickMembers"
        // work; a touch outside the dialog does not.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.processing));
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                mPresenter.cancel("kickMembers");
            }
        });

        // The list starts without selection controls; restoreCheckedUsers may switch them on a few
        // lines later.
        mAdapter.showSelect(false);
        mAdapter.bind(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setAutoMeasureEnabled(false); // autoMeasureEnabled should be set to false
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider));

        // The invite row for channel 1 is hidden at once, before the channel data arrives;
        // showChannel decides again for other channels.
        if (mChannelId == 1) {
            mInviteLayout.setVisibility(View.GONE);
        }

        // Must run after the adapter is set up, because it passes the saved ids to the adapter and
        // then calls showEditMode, which uses the adapter.
        restoreCheckedUsers(savedInstanceState);
        WidgetUtil.addTextClearButton(mFilterView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // All three requests use the same channel id. Their results come back through showUsers,
        // showChannel, showBrokenUsers and the other view callbacks.
        mPresenter.loadMembers(mChannelId);
        mPresenter.observeDBChannel(mChannelId);
        mPresenter.fetchMembers(mChannelId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching comes before unbind, so presenter callbacks stop before the bound view fields
        // turn null; the progress dialog is closed so it does not outlive the view.
        mPresenter.detachView();
        if (mProgressDialog != null) mProgressDialog.dismiss();
        ButterKnife.unbind(this);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // In edit mode, back only leaves edit mode; the dialog closes on back only when the edit
        // toolbar is hidden.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (mEditToolbar.getVisibility() == View.VISIBLE) {
                    hideEditMode();
                } else {
                    super.onBackPressed();
                }
            }
        };
    }

    @OnClick(R.id.invite_layout)
    public void onInvite() {
        // Records the add-member action with the "list" source, then shows InviteFragment for this
        // channel, tagged with its class name.
        UDCHelper.recordAddMember("list");
        FragmentManager fm = getFragmentManager();
        InviteFragment inviteFragment = InviteFragment.newInstance(mChannelId, false);
        inviteFragment.show(fm, InviteFragment.class.getSimpleName());
    }

    @OnTextChanged(value = R.id.filter, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void afterFilterChanged(Editable editable) {
        // Disable new line
        if (editable.length() > 0 && editable.charAt(editable.length() - 1) == '\n') {
            // Removing the character fires afterTextChanged again, so this method runs again
            // inside itself. For "ab\n" the inner call filters "ab", then the outer call also
            // filters "ab". Only a final newline is removed; one in the middle stays.
            editable.delete(editable.length() - 1, editable.length());
        }

        String filter = editable.toString();
        mAdapter.filter(filter);
    }

    @Override
    public void showUsers(List<User> users) {
        // A null list changes nothing. An empty list is still passed to the adapter, but the title
        // is left as it was.
        if (users == null) return;
        if (mAdapter != null) mAdapter.addAll(users);

        if (!users.isEmpty()) {
            // For 12 users the title becomes the members string followed by " (12)"; the count is
            // formatted in the default locale.
            mToolbar.setTitle(String.format(Locale.getDefault(), "%s (%d)", getString(R.string.members), users.size()));
        }
    }

    @Override
    public void showBrokenUsers(List<Integer> userIds) {
        if (mAdapter != null) mAdapter.setBrokenUsers(userIds);
    }

    @Override
    public void onRestoreInvitedUsers(List<User> invitedUsers) {

    }

    @Override
    public void showChannel(Channel channel, User currentUser) {
        // Public channels show the invite row only if the channel is not 1 and the user has
        // "channel_invite"; the bot-like types always hide it; a type not listed leaves everything
        // as it was.
        if (channel == null) return;

        switch (channel.type()) {
            case "public":
                if (channel.channelId() == 1 || !currentUser.hasPrivilege("channel_invite")) {
                    mInviteLayout.setVisibility(View.GONE);
                } else {
                    mInviteLayout.setVisibility(View.VISIBLE);
                }
                break;
            case "private":
                if (currentUser.hasPrivilege("channel_invite")) {
                    mInviteLayout.setVisibility(View.VISIBLE);
                } else {
                    mInviteLayout.setVisibility(View.GONE);
                }
                // Recorded only for private channels, so hideEditMode brings back this
                // privilege-based visibility.
                mInviteVisibility = mInviteLayout.getVisibility();

                // The menu is cleared before inflating so that calling showChannel again does not
                // add items twice. The edit entry, and so edit mode, is offered only to users with
                // "channel_kick".
                mToolbar.getMenu().clear();
                if (currentUser.hasPrivilege("channel_kick")) {
                    mToolbar.inflateMenu(R.menu.menu_members);
                    mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            if (menuItem.getItemId() == R.id.edit) {
                                edit();
                            }
                            return true;
                        }
                    });
                }

                mEditToolbar.getMenu().clear();
                mEditToolbar.inflateMenu(R.menu.menu_members_edit);
                mEditToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (menuItem.getItemId() == R.id.kick) {
                            List<User> selected = mAdapter.getSelected();
                            // The progress dialog stays up until kickSuccess hides it or the user
                            // cancels it, which cancels "kickMembers".
                            mPresenter.kickMembers(mChannelId, selected);
                            mProgressDialog.show();
                        }
                        return true;
                    }
                });
                // Run once the kick menu exists, so the kick item starts disabled when nothing is
                // selected.
                updateKickMenuStatus();
                break;
            case "synobot":
            case "anonymous":
            case "chatbot":
                mInviteLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showError(Throwable e) {

    }

    @Override
    public void kickSuccess() {
        // hide rather than dismiss keeps the dialog for the next kick. The adapter is reset and
        // the members are loaded again so the kicked users disappear, and then edit mode ends.
        mProgressDialog.hide();
        mAdapter.reset();
        mPresenter.loadMembers(mChannelId);
        hideEditMode();
    }

    @Override
    public void onSelectUser(User user) {
        // Selecting or removing a user changes the selection, so the kick item's enabled state is
        // checked again each time.
        updateKickMenuStatus();
    }

    @Override
    public void onShowUserProfile(final User user) {
        if (user == null) return;
        NavigationController.showDialogFragment(getFragmentManager(), ProfileFragment.newInstance(user.userId()));
    }

    @Override
    public void onRemoveUser(User user) {
        updateKickMenuStatus();
    }

    @Override
    public void onRescueUser(final User user) {
        // Nothing happens unless the user confirms with OK; Cancel only closes the prompt.
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.confirm_rescue)
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.rescueMember(mChannelId, user.userId());
                    }
                })
                .setNegativeButton(R.string.str_cancel, null).show();
    }

    private void updateKickMenuStatus() {
        final List<User> selected = mAdapter.getSelected();

        // findItem returns null until showChannel has inflated the edit menu, which happens only
        // for private channels, hence the check.
        MenuItem kickItem = mEditToolbar.getMenu().findItem(R.id.kick);
        if (kickItem != null) {
            // Example: with 0 selected users kick is disabled; with 1 or more it is enabled.
            kickItem.setEnabled(!selected.isEmpty());
        }
    }

    @Override
    public void dismissFragmentWhenDisjoinChannel() {
        // commitAllowingStateLoss lets the removal go through even if the fragment's state was
        // already saved, when a normal commit would throw.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    private void edit() {
        showEditMode();
    }

    private void showEditMode() {
        mToolbar.setVisibility(View.GONE);
        mEditToolbar.setVisibility(View.VISIBLE);
        // The current visibility is saved before hiding the row, so hideEditMode can put back
        // exactly what was shown.
        mInviteVisibility = mInviteLayout.getVisibility();
        mInviteLayout.setVisibility(View.GONE);
        mAdapter.showSelect(true);
    }

    private void hideEditMode() {
        mToolbar.setVisibility(View.VISIBLE);
        mEditToolbar.setVisibility(View.GONE);
        mInviteLayout.setVisibility(mInviteVisibility);
        mAdapter.showSelect(false);
    }

    private void restoreCheckedUsers(Bundle savedInstanceState) {
        // Returns early on a fresh start, and when the state was saved outside edit mode because
        // "userIds" is then absent.
        if (savedInstanceState == null) return;
        List<Integer> userIds = savedInstanceState.getIntegerArrayList("userIds");
        if (userIds == null) return;
        mSavedCheckUser = new HashSet<>(userIds);

        mAdapter.setSavedCheckedUser(mSavedCheckUser);
        showEditMode();
    }
}
