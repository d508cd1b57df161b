/*
 * Dialog fragment for picking users to invite into one channel. newInstance stores the channel id
 * and an animation flag in the arguments; onCreate reads them and injects the presenter, both
 * adapters and the ApiManager before onCreateView builds the UI. The presenter reports back
 * through the InviteMvpView methods, while the two adapters call the Callbacks methods to move
 * users between the member list and the selected strip. Selected user ids survive recreation
 * through onSaveInstanceState, restoreCheckedUsers and onRestoreInvitedUsers. The toolbar's invite
 * item sends the selection and the archive flag to the presenter.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnTextChanged;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.adapter.InviteAdapter;
import com.zalvono.dschat.ui.adapter.MembersAdapter;
import com.zalvono.dschat.ui.mvpview.InviteMvpView;
import com.zalvono.dschat.ui.presenter.InvitePresenter;
import com.zalvono.dschat.util.WidgetUtil;
import com.zalvono.dschat.widget.DividerItemDecoration;
import com.zalvono.dschat.widget.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class InviteFragment extends BaseDialogFragment implements InviteMvpView,
        MembersAdapter.Callbacks, InviteAdapter.Callbacks {
    private static final String TAG = "InviteFragment";

    /**
     * This toolbar id comes from the uiguideline R class, unlike the other ids.
     */
    @Bind(com.zalvono.uiguideline.R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @Bind(R.id.filter)
    AutoCompleteTextView mFilterView;
    @Bind(R.id.archive_layout)
    LinearLayout mArchiveLayout;
    @Bind(R.id.archive)
    SwitchCompat mArchiveSwitch;
    @Bind(R.id.selected)
    RecyclerView mSelectedView;

    @Inject
    InvitePresenter mPresenter;
    @Inject
    MembersAdapter mAdapter;
    @Inject
    InviteAdapter mSelectedAdapter;
    @Inject
    ApiManager mApiManager;

    /**
     * Stays 0 when the fragment was created without arguments.
     */
    private int mChannelId;
    private ProgressDialog mProgressDialog;
    /**
     * User ids carried over from saved state and not yet matched to loaded users; null when
     * nothing was saved, and entries are removed as each user is reselected.
     */
    private Set<Integer> mSavedCheckUser;
    private boolean mShowAnimation;

    public static InviteFragment newInstance(int channelId) {
        // Same as the two-argument form with the open animation turned off.
        return newInstance(channelId, false);
    }

    public static InviteFragment newInstance(int channelId, boolean showAnimation) {
        InviteFragment f = new InviteFragment();
        Bundle args = new Bundle();
        args.putInt("channelId", channelId);
        args.putBoolean("showAnimation", showAnimation);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE,
                R.style.AppTheme_DialogWhenLarge);

        Bundle args = getArguments();
        if (args != null) {
            mChannelId = args.getInt("channelId");
            mShowAnimation = args.getBoolean("showAnimation", false);
        }

        // Must run before onCreateView, which uses every injected field.
        getFragmentComponent().inject(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only ids are saved; after recreation they are matched against the User objects later
        // delivered to onRestoreInvitedUsers.
        ArrayList<Integer> userIds = new ArrayList<>();
        for (User user : mSelectedAdapter.getUsers()) {
            userIds.add(user.userId());
        }
        outState.putIntegerArrayList("userIds", userIds);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite, container, false);
        ButterKnife.bind(this, view);

        // Attached here and detached in onDestroyView, so presenter callbacks reach the fragment
        // only while its views are bound.
        mPresenter.attachView(this);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a BACK down/up pair to the root view, so the navigation icon closes the
                // dialog the same way the back key does.
                View rootView = v.getRootView();
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });

        mToolbar.inflateMenu(R.menu.menu_invite);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.invite) {
                    invite();
                }
                // Every menu click is reported as consumed, including items other than invite.
                return true;
            }
        });

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setAutoMeasureEnabled(false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(
                getContext(), R.drawable.divider));

        //init selected users list
        mSelectedView.setAdapter(mSelectedAdapter);
        mSelectedView.addItemDecoration(new SpaceItemDecoration(getContext(), 0, 14));

        //bind adapter and user callbacks
        mAdapter.bind(this);
        // Both adapters call back into this fragment through their Callbacks interfaces.
        mSelectedAdapter.bind(this);

        //init ProgressDialog
        mProgressDialog = new ProgressDialog(getContext());
        // Back can cancel the progress dialog but a touch outside cannot; cancelling asks the
        // presenter to cancel the "invite" work.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.processing));
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mPresenter.cancel("invite");
            }
        });

        // Runs after the adapters are bound, so the member adapter receives the saved id set.
        restoreCheckedUsers(savedInstanceState);

        //filter view CLEAR button
        WidgetUtil.addTextClearButton(mFilterView);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The channel lookup result arrives in showChannel, which decides whether the archive
        // option is shown.
        mPresenter.queryChannel(mChannelId);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        if (mShowAnimation) {
            Window window = dialog.getWindow();
            if (window != null) {
                // The custom window animation is applied only when the caller asked for it in
                // newInstance.
                window.getAttributes().windowAnimations = R.style.DialogAnimation;
            }
        }

        return dialog;
    }

    @Override
    public void showUsers(List<User> users) {
        // A null list is ignored; otherwise users are appended, so repeated calls add to what the
        // adapter already holds.
        if (users == null) {
            return;
        }
        if (mAdapter != null) {
            mAdapter.addAll(users);
        }
    }

    @Override
    public void showChannel(Channel channel) {
        // The archive option is only shown for private channels when SYNO.Chat.Channel v2 or above is available.
        int chatChannelVersion = mApiManager.get("SYNO.Chat.Channel").maxVersion;
        // For example, a maxVersion of 1 hides the archive option even for a private channel,
        // while 2 or more shows it for private channels only.
        boolean isNormalChannelApiSupported = chatChannelVersion >= 2;

        boolean isPrivateChannel = "private".equals(channel.type());
        if (isPrivateChannel && isNormalChannelApiSupported) {
            mArchiveLayout.setVisibility(View.VISIBLE);
        } else {
            mArchiveLayout.setVisibility(View.GONE);
            // Clearing the hidden switch makes invite() send false for the archive flag; this
            // setChecked(false) reaches onArchiveChange, which returns at once.
            mArchiveSwitch.setChecked(false);
        }
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void inviteSuccess() {
        mProgressDialog.dismiss();
        dismiss();
    }

    @Override
    public void showError(Throwable throwable) {
        // Only the progress dialog closes; the fragment stays open with the current selection.
        mProgressDialog.dismiss();
    }

    @Override
    public void onSelectUser(User user) {
        //add selected user
        mSelectedAdapter.add(user);
        mSelectedView.setVisibility(View.VISIBLE);
        // The list holds at least the user just added, so the last index is never negative.
        mSelectedView.smoothScrollToPosition(mSelectedAdapter.getItemCount() - 1);
        // The invite item is enabled as soon as any user is selected.
        mToolbar.getMenu().findItem(R.id.invite).setEnabled(true);
    }

    @Override
    public void onRemoveUser(User user) {
        //turn off invite button
        if (mSelectedAdapter.getUsers().size() == 1) {
            mSelectedView.setVisibility(View.GONE);
            mToolbar.getMenu().findItem(R.id.invite).setEnabled(false);
        }
        //remove selected user
        mSelectedAdapter.remove(user);
    }

    @Override
    public void onRescueUser(User user) {

    }

    @Override
    public void onRestoreInvitedUsers(List<User> users) {
        // Nothing was saved, or every saved id has already been matched.
        if (mSavedCheckUser == null || mSavedCheckUser.size() == 0) {
            return;
        }
        // Keeps users whose id was saved and who are not already selected, drops each match from
        // the saved set and selects it. For example, saved ids {3, 7} and users [3, 5] select user
        // 3 and leave {7} for a later call.
        Observable.from(users).filter(new Func1<User, Boolean>() {
            @Override
            public Boolean call(User user) {
                return mSavedCheckUser.contains(user.userId());
            }
        }).filter(new Func1<User, Boolean>() {
            @Override
            public Boolean call(User user) {
                // This check depends on User equality as implemented by the model class.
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

    @Override
    public void onShowUserProfile(User user) {

    }

    @Override
    public void onUnselectUser(User user) {
        //turn off invite button
        if (mSelectedAdapter.getUsers().size() == 1) {
            mSelectedView.setVisibility(View.GONE);
            mToolbar.getMenu().findItem(R.id.invite).setEnabled(false);
        }
        //remove selected user
        mSelectedAdapter.remove(user);

        //cancel member selection
        mAdapter.unSelect(user);
    }

    @Override
    public void dismissFragmentWhenDisjoinChannel() {
        mProgressDialog.dismiss();
        // commitAllowingStateLoss lets the removal go through even after the state has been saved,
        // where a plain commit would throw.
        getFragmentManager()
                .beginTransaction()
                .remove(this)
                .commitAllowingStateLoss();
    }

    private void invite() {
        // The progress dialog is hidden again by inviteSuccess, showError,
        // dismissFragmentWhenDisjoinChannel or onDestroyView.
        mProgressDialog.show();
        List<User> users = mSelectedAdapter.getUsers();
        boolean isArchive = mArchiveSwitch.isChecked();
        mPresenter.invite(mChannelId, users, isArchive);
    }

    private void restoreCheckedUsers(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            ArrayList<Integer> userIds = savedInstanceState.getIntegerArrayList("userIds");
            if (userIds == null) {
                return;
            }
            // The same set instance is kept here and handed to the member adapter.
            mSavedCheckUser = new HashSet<>(userIds);
            mAdapter.setSavedCheckedUser(mSavedCheckUser);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.detachView();
        // Dismissed here so the progress dialog does not outlive the fragment's views.
        mProgressDialog.dismiss();

        // After this call the view fields are null, so no view method may be called until
        // onCreateView binds them again.
        ButterKnife.unbind(this);
    }

    @OnTextChanged(value = R.id.filter, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void afterFilterChanged(Editable s) {
        // Drop a trailing new line character (e.g. from the soft keyboard)
        if (s.length() > 0 && s.charAt(s.length() - 1) == '\n') {
            // Deleting inside afterTextChanged triggers this method again; that nested call sees
            // no trailing newline and filters. The outer call then filters again with the same
            // text.
            s.delete(s.length() - 1, s.length());
        }
        String filter = s.toString();
        // An empty string is passed through as well.
        mAdapter.filter(filter);
    }

    @OnCheckedChanged(R.id.archive)
    void onArchiveChange(boolean isChecked) {
        // Unchecking needs no confirmation; this also covers the programmatic setChecked(false)
        // calls below and in showChannel.
        if (!isChecked) {
            return;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setMessage(R.string.archive_hint)
                .setPositiveButton(R.string.str_ok, null)
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mArchiveSwitch.setChecked(false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mArchiveSwitch.setChecked(false);
                    }
                })
                .create();
        // With outside touches disabled, the switch stays on only through OK; Cancel or the back
        // key turns it off again.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
}
