/*
 * Hosts a dialog for picking users to start an anonymous chat. The injected AnonymousAdapter lists
 * candidates and InviteAdapter holds the current selection, and doModifyInvitedList keeps the two
 * in step. User actions go to AnonymousInvitePresenter, which reports back through the MvpView
 * methods. AlertDialogHelper confirmations return through onDialogButtonClicked, keyed by the
 * ACTION_* codes. Selected user ids survive recreation through the saved bundle and are re-applied
 * once the presenter reports the available users. A resulting channel id goes to the Callbacks
 * host before the dialog dismisses.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnTextChanged;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.exception.NoKeyPairException;
import com.zalvono.dschat.data.key.SyKeyPair;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Anonymous;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Conversation;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.adapter.AnonymousAdapter;
import com.zalvono.dschat.ui.adapter.InviteAdapter;
import com.zalvono.dschat.ui.mvpview.AnonymousInviteMvpView;
import com.zalvono.dschat.ui.presenter.AnonymousInvitePresenter;
import com.zalvono.dschat.util.AlertDialogHelper;
import com.zalvono.dschat.util.ErrorUtil;
import com.zalvono.dschat.util.WidgetUtil;
import com.zalvono.dschat.widget.DividerItemDecoration;
import com.zalvono.dschat.widget.LinearLayoutManagerWrapper;
import com.zalvono.dschat.widget.NotifyHolder;
import com.zalvono.dschat.widget.SpaceItemDecoration;
import com.zalvono.dschat.widget.SpinnerToolbarHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class AnonymousInviteFragment extends BaseDialogFragment
        implements AnonymousInviteMvpView, AnonymousAdapter.Callbacks,
                   InviteAdapter.Callbacks, NamedCreateFragment.Callbacks, CreatePassphraseFragment.Callbacks,
                   PassphraseFragment.Callbacks, AlertDialogHelper.ClickCallbacks {

    private static final String TAG = AnonymousInviteFragment.class.getSimpleName();

    /**
     * Key under which showRemoveDisabledUserFirstDialog stores the pending user in the dialog data
     * map; onDialogButtonClicked reads it back.
     */
    private static final String KEY_USER = "USER";

    /**
     * These codes also serve as AlertDialogHelper request codes, so onDialogButtonClicked can tell
     * which change to replay.
     */
    private static final int ACTION_ADD = 0;
    private static final int ACTION_REMOVE = 1;
    private static final int ACTION_CHANGE_ENCRYPT = 2;

    @Inject PreferencesHelper mPreferencesHelper;
    @Inject AnonymousInvitePresenter mPresenter;
    @Inject AnonymousAdapter mAdapter;
    @Inject InviteAdapter mSelectedAdapter;

    @Bind(com.zalvono.uiguideline.R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.recycler_view) RecyclerView mRecyclerView;
    @Bind(R.id.filter) AutoCompleteTextView mFilterView;
    @Bind(R.id.encrypt_layout) LinearLayout mEncryptLayout;
    @Bind(R.id.encrypt) SwitchCompat mEncryptSwitch;
    @Bind(R.id.selected) RecyclerView mSelectedView;

    private SpinnerToolbarHelper mSpinnerToolbarHelper;
    private ProgressDialog mProgressDialog;

    private Callbacks mCallbacks;

    /**
     * True while the toolbar spinner's second entry is chosen. In that mode onEncryptChanged
     * ignores toggles, and talk opens mDisabledConversation instead of the selection.
     */
    private boolean mIsShowDisabledUserOnly = false;
    /**
     * Set only by onSelectConversation for a disabled conversation. Reset to null on every spinner
     * mode change.
     */
    private Conversation mDisabledConversation = null;
    private boolean mHideDisabledUserEntry = false;
    /**
     * Ids restored from the saved bundle. onRestoreInvitedUsers removes each id once its user is
     * re-added, so ids with no matching available user stay in the set.
     */
    private Set<Integer> mSavedCheckUser;

    /**
     * The flag is read back in onCreate. When it is true, setupToolbar disables the spinner
     * dropdown, so disabled-only mode cannot be picked, and skips the presenter's check for
     * disabled-user conversations.
     */
    public static AnonymousInviteFragment newInstance(boolean hideDisabledUserEntry) {
        AnonymousInviteFragment fragment = new AnonymousInviteFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("hide_disable_user", hideDisabledUserEntry);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The parent fragment is checked second, so when this dialog is nested, the parent
        // replaces the activity as the receiver of onSelectChannel.
        if (context instanceof Callbacks) {
            mCallbacks = (Callbacks) context;
        }

        // 若 fragment 是夾在其他 fragment 裡
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof Callbacks) {
            mCallbacks = (Callbacks) parentFragment;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_DialogWhenLarge);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mHideDisabledUserEntry = bundle.getBoolean("hide_disable_user");
        }

        // Injection runs here, before onCreateView uses the presenter, adapters and preferences.
        getFragmentComponent().inject(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only ids are saved, not User objects. For example, selecting users 3 and 7 stores [3, 7]
        // under "userIds", and restoreCheckedUsers turns that back into a set.
        ArrayList<Integer> arrayIntegerSelectedUserIds = new ArrayList<>();
        List<User> selectedUsers = mSelectedAdapter.getUsers();
        for (User user: selectedUsers) {
            arrayIntegerSelectedUserIds.add(user.userId());
        }
        outState.putIntegerArrayList("userIds", arrayIntegerSelectedUserIds);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_anonymous_invite, container, false);
        ButterKnife.bind(this, view);
        // Attached here and detached in onDestroyView, so presenter results reach the view only
        // while its bound fields exist.
        mPresenter.attachView(this);

        setupToolbar();

        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.processing));
        // Cancelling the progress dialog tells the presenter to cancel the "initiate" request that
        // talk starts. Outside touches do not cancel it.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mPresenter.cancel("initiate");
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManagerWrapper(getActivity());
        linearLayoutManager.setAutoMeasureEnabled(false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider));
        mSelectedView.setAdapter(mSelectedAdapter);
        mSelectedView.addItemDecoration(new SpaceItemDecoration(getContext(), 0,
                14));
        mSelectedAdapter.bind(this);

        // Only this branch makes the encrypt row visible at creation. setShowDisabledOnlyMode
        // applies the same preference check again when the mode changes.
        if (mPreferencesHelper.allowEncryption()) {
            mEncryptLayout.setVisibility(View.VISIBLE);
        }

        // Runs before onActivityCreated calls loadMembers, so the adapter already holds the saved
        // ids when the members arrive.
        restoreCheckedUsers(savedInstanceState);

        WidgetUtil.addTextClearButton(mFilterView);

        return view;
    }

    private void setupToolbar() {
        mSpinnerToolbarHelper = new SpinnerToolbarHelper(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 模擬按下返回鍵
                View rootView = view.getRootView();
                // A down and an up event are both sent because dialog back handling acts on key
                // up. The navigation button therefore behaves like the system back key.
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });

        mToolbar.inflateMenu(R.menu.menu_anonymous_invite);
        String[] creatingTypes = getResources().getStringArray(R.array.anonymous_invite_type);
        mSpinnerToolbarHelper
                .setSpinner(creatingTypes, new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Position 1 selects disabled-only mode and any other position shows all
                        // users. Each selection runs the mode switch, which clears the current
                        // selection when position 1 is entered.
                        boolean showDisabledOnly = position == 1;
                        setShowDisabledOnlyMode(showDisabledOnly);
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.talk) {
                    talk();
                }
                // Returns true for every item, so all menu clicks are consumed even though only
                // talk has an action.
                return true;
            }
        });

        if (mHideDisabledUserEntry) {
            mSpinnerToolbarHelper.setDropdownEnabled(false);
        } else {
            // The presenter checks whether disabled-user conversations exist; showDisabledDropdown
            // is the view method that sets the dropdown state.
            mPresenter.checkHasTalkedToDisabledUsers();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Members load only after the view exists, so showAnonymous and onRestoreInvitedUsers can
        // update bound views.
        mPresenter.loadMembers();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching before unbinding stops presenter results from arriving after the view fields
        // are nulled.
        mPresenter.detachView();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        ButterKnife.unbind(this);
    }

    @SuppressWarnings("unused")
    @OnTextChanged(value = R.id.filter, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void afterFilterChanged(Editable editable) {
        String input;

        // Strips one trailing newline, for example from Enter in the filter field, so "ab\n"
        // becomes "ab". Editing the Editable here calls this method again with the trimmed text,
        // which is then filtered.
        if (editable.length() > 0 && editable.charAt(editable.length() - 1) == '\n') {
            editable.delete(editable.length() - 1, editable.length());
        }

        input = editable.toString();
        boolean encrypt = mEncryptSwitch.isChecked();
        // The candidate list is filtered by both the text and the encrypt switch, so every filter
        // call passes the current switch state.
        mAdapter.filter(input, encrypt);
    }

    @OnCheckedChanged(R.id.encrypt)
    public void onEncryptChanged(boolean encrypt) {
        // 如果是 disable user only, 這邊不可能有勾選功能
        if (mIsShowDisabledUserOnly) {
            return;
        }

        // 檢查勾選聊天成員當中是否有 disabled user
        List<User> checkedUsers = mSelectedAdapter.getUsers();
        // Passing null as currentUser counts every selected user. If any of them is disabled, the
        // decision goes to the presenter and the local refilter is skipped.
        if (hasOtherDisabledUsers(null, checkedUsers)) {
            // 跳出報告, 如果要 encrypt channel 的話, 要把 disabled users 移除
            mPresenter.checkEncryptWithDisabledUsers(mSelectedAdapter.getUsers(), encrypt);
        } else {
            if (encrypt) {
                // Only switching encryption on starts the member check; switching it off just
                // refilters.
                mPresenter.checkEncryptMembers(checkedUsers);
            }
            // 若未被取消設定加密, 則重新 Filter
            String input = mFilterView.getText().toString();
            mAdapter.filter(input, encrypt);
        }
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void showAnonymous(List<Anonymous> anonymous) {
        if (anonymous != null) {
            mAdapter.addAll(anonymous);
        }
    }

    @Override
    public void showNoPublicKeyUsers(final List<User> noPubilcKeyUsers) {
        // An empty list means no one needs removing, so no dialog is shown.
        if (noPubilcKeyUsers.isEmpty()) return;

        View dialogView = View.inflate(getContext(), R.layout.dialog_no_passphrase, null);
        final NotifyHolder holder = new NotifyHolder(dialogView);

        // The description is formatted with the number of affected users and the OK button label.
        String desp = String.format(Locale.getDefault(),
                getString(R.string.error_no_passphrase_desc),
                noPubilcKeyUsers.size(),
                getString(R.string.str_ok));
        holder.descView.setText(desp);
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.error)
                .setView(dialogView)
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK removes the listed users from the selection and, if the notify box is
                        // checked, asks the presenter to notify them. Cancel or back turns the
                        // switch off instead, which runs onEncryptChanged again with false.
                        boolean notify = holder.notifyBox.isChecked();
                        removeNoPassphraseUsers(noPubilcKeyUsers, notify);
                    }
                })
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mEncryptSwitch.setChecked(false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mEncryptSwitch.setChecked(false);
                    }
                })
                .create();
        // Outside touches are ignored, so the dialog closes only through a button or back, and
        // each of those settles the switch state.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void initiateSuccess(int channelId) {
        if (mCallbacks != null) {
            mCallbacks.onSelectChannel(channelId);
        }
        // hide keeps the progress dialog for reuse; onDestroyView is where it gets dismissed.
        mProgressDialog.hide();
        dismiss();
    }

    @Override
    public void showError(final Throwable e) {
        mProgressDialog.hide();
        // A missing key pair opens a child fragment: CreatePassphraseFragment when there is no
        // public key, otherwise PassphraseFragment. Their success callbacks call talk again, and
        // their cancel callbacks only hide the progress dialog.
        if (e instanceof NoKeyPairException) {
            SyKeyPair keyPair = ((NoKeyPairException)e).keyPair();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (SyKeyPair.noPublicKey(keyPair)) {
                transaction.add(CreatePassphraseFragment.newInstance(), CreatePassphraseFragment.class.getSimpleName());
            } else {
                transaction.add(PassphraseFragment.newInstance(), PassphraseFragment.class.getSimpleName());
            }
            // Allowing state loss lets the error handling commit even if it runs after state was
            // saved.
            transaction.commitAllowingStateLoss();
            return;
        }
        ErrorUtil.showError(getContext(), e);
    }

    @Override
    public void queryChannelResult(Channel channel) {
        // A null channel prompts to clear the selection under request code ACTION_CHANGE_ENCRYPT,
        // and onDialogButtonClicked acts on the answer. A non-null channel just refilters.
        if (channel == null) {
            AlertDialogHelper.Builder builder = new AlertDialogHelper.Builder(getContext(), ACTION_CHANGE_ENCRYPT)
                    .setCancelable(false)
                    .setMessage(R.string.need_remove_disabled_users)
                    .setPositiveButton(R.string.remove)
                    .setNegativeButton(R.string.str_cancel)
                    .setFragmentManger(getChildFragmentManager());
            builder.build().show();
        } else {
            // filter disabled user
            String input = mFilterView.getText().toString();
            mAdapter.filter(input, mEncryptSwitch.isChecked());
        }
    }

    @Override
    public void showDisabledDropdown(boolean enabled) {
        mSpinnerToolbarHelper.setDropdownEnabled(enabled);
    }

    @Override
    public void onSelectUser(User user) {
        doModifyInvitedList(ACTION_ADD, user, true);
    }

    @Override
    public void onUnselectUser(User user) {
        onRemoveUser(user);
    }

    @Override
    public void onRemoveUser(User user) {
        doModifyInvitedList(ACTION_REMOVE, user, true);
    }

    /**
     * With checkDisabled true, the edit stops while a different selected user is disabled and a
     * removal prompt is shown instead. onDialogButtonClicked replays the same action with false,
     * and every internal call passes false so the prompt does not appear twice.
     */
    private void doModifyInvitedList(int action, User user, boolean checkDisabled) {

        if (user == null) return;

        if (checkDisabled) {
            // 以 adapter 目前的資料作為判斷依據, 因為 users 不一定包含所有邀請者
            if (hasOtherDisabledUsers(user, mSelectedAdapter.getUsers())) {
                showRemoveDisabledUserFirstDialog(action, user);
                return;
            }
        }

        // The talk item is enabled only while at least one user is selected. Removing the last
        // user hides the strip and disables it, and any add re-enables it.
        MenuItem postMenu = mToolbar.getMenu().findItem(R.id.talk);

        if (action == ACTION_REMOVE) {
            mSelectedAdapter.remove(user);
            mAdapter.unSelect(user);

            // 將選取成員歸零時, 移除選取視窗同時停用建立按鈕
            if (mSelectedAdapter.getUsers().size() == 0) {
                mSelectedView.setVisibility(View.GONE);
                postMenu.setEnabled(false);
            }
        } else if (action == ACTION_ADD) {
            // Both adapters change together so the list checkboxes and the selection strip agree.
            // The strip then scrolls to the newly added last item.
            mAdapter.select(user);
            mSelectedAdapter.add(user);
            mSelectedView.setVisibility(View.VISIBLE);
            mSelectedView.smoothScrollToPosition(mSelectedAdapter.getItemCount() - 1);

            // 有選取成員時啟動建立按鈕
            postMenu.setEnabled(true);
        }
    }

    @Override
    public void onSelectConversation(Conversation conversation) {
        // disabled 對話直接開啟, 否則將成員加入選取清單
        if (conversation.isDisabled()) {
            // Remembered for talk, which uses it only while disabled-only mode is on.
            mDisabledConversation = conversation;

            talk();
        } else {
            for (User u : conversation.users()) {
                // Members already selected are skipped so nobody is added twice. Each add still
                // goes through the disabled-user check.
                if (!mSelectedAdapter.getUsers().contains(u)) {
                    doModifyInvitedList(ACTION_ADD, u, true);
                }
            }
        }
    }

    @Override
    public void onRestoreInvitedUsers(List<User> availableUsers) {
        if (mSavedCheckUser == null || mSavedCheckUser.size() == 0) {
            return;
        }

        // Adds each available user whose id was saved and who is not yet selected, without the
        // disabled check. For example, saved {3, 7} with available users 3 and 5 re-adds 3 and
        // leaves 7 in the set.
        Observable.from(availableUsers)
                .filter(new Func1<User, Boolean>() {
                    @Override
                    public Boolean call(User user) {
                        return mSavedCheckUser.contains(user.userId());
                    }
                })
                .filter(new Func1<User, Boolean>() {
                    @Override
                    public Boolean call(User user) {
                        return !mSelectedAdapter.getUsers().contains(user);
                    }
                })
                .subscribe(new Action1<User>() {
                    @Override
                    public void call(User user) {
                        mSavedCheckUser.remove(user.userId());
                        doModifyInvitedList(ACTION_ADD, user, false);
                    }
                });
    }

    @Override
    public void onCreateNamed(int channelId) {
        // Reached after NamedCreateFragment, which createPrivateChannel opens, creates the
        // channel.
        if (mCallbacks != null) {
            mCallbacks.onSelectChannel(channelId);
        }

        dismiss();
    }

    @Override
    public void createSuccess() {
        talk();
    }

    @Override
    public void createCancel() {
        mProgressDialog.hide();
    }

    @Override
    public void decryptSuccess() {
        talk();
    }

    @Override
    public void decryptCancel() {
        mProgressDialog.hide();
    }

    @Override
    public void onDialogButtonClicked(int requestCode, int action, @Nullable HashMap<String, Object> data) {
        // With no data, as with ACTION_CHANGE_ENCRYPT prompts, user stays null, and
        // doModifyInvitedList returns at once on a null user.
        User user = null;

        if (data != null) {
            Object o = data.get(KEY_USER);
            if (o != null && o instanceof User) {
                user = (User)o;
            }
        }
        if (requestCode == ACTION_CHANGE_ENCRYPT) {
            if (action == AlertDialogHelper.TYPE_POSITIVE) {
                // Positive clears the whole selection and disables talk, then refilters. Negative
                // flips the switch back, which runs onEncryptChanged with the restored state.
                mSelectedAdapter.removeAll();
                mAdapter.unSelectAllUsers();
                mSelectedView.setVisibility(View.GONE);
                mToolbar.getMenu().findItem(R.id.talk).setEnabled(false);
                String input = mFilterView.getText().toString();
                mAdapter.filter(input, mEncryptSwitch.isChecked());
            } else if (action == AlertDialogHelper.TYPE_NEGATIVE) {
                mEncryptSwitch.setChecked(!mEncryptSwitch.isChecked());
            }
        } else if (requestCode == ACTION_REMOVE || requestCode == ACTION_ADD) {
            if (action == AlertDialogHelper.TYPE_POSITIVE) {
                // 確認移除全部 disabled users
                List<User> tempUsers = new ArrayList<>();
                tempUsers.addAll(mSelectedAdapter.getUsers());
                for (User temp : tempUsers) {
                    if (temp.isDisabled()) {
                        doModifyInvitedList(ACTION_REMOVE, temp, false);
                    }
                }
                // 重新模擬使用者選取的動作
                doModifyInvitedList(requestCode, user, false);

            } else if (action == AlertDialogHelper.TYPE_NEGATIVE) {
                // 取消以目前的狀態回復使用者是否選取的狀態
                mAdapter.setCheckboxStatus(user, requestCode == ACTION_REMOVE);
            }
        }
    }

    @Override
    public void dismissFragmentWhenDisjoinChannel() {
        // Removes this fragment through the manager that holds it, allowing state loss because it
        // may run after state was saved.
        getFragmentManager()
                .beginTransaction()
                .remove(AnonymousInviteFragment.this)
                .commitAllowingStateLoss();
    }

    private void showRemoveDisabledUserFirstDialog(int requestCode, User user) {
        HashMap<String, Object> data = new HashMap<>();
        data.put(KEY_USER, user);
        AlertDialogHelper.Builder builder = new AlertDialogHelper.Builder(getContext(), requestCode)
                .setCancelable(false)
                .setMessage(R.string.remove_disabled_users_before_edit)
                .setPositiveButton(R.string.remove)
                .setNegativeButton(R.string.str_cancel)
                .setData(data)
                .setFragmentManger(getChildFragmentManager());
        builder.build().show();
    }

    private void talk() {
        final List<User> invitedMembers = mSelectedAdapter.getUsers();
        final boolean encrypt = mEncryptSwitch.isChecked();
        int memberCount = invitedMembers.size();

        // Nine or more members, once confirmed, go to a named private channel through
        // NamedCreateFragment. Eight or fewer start the anonymous chat directly and show the
        // progress dialog.
        if (memberCount > 8) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.error)
                    .setMessage(R.string.anonymous_limit_confirm)
                    .setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            createPrivateChannel(invitedMembers, encrypt);
                        }
                    })
                    .setNegativeButton(R.string.str_cancel, null)
                    .show();
        } else {
            // In disabled-only mode, the chosen disabled conversation's own users and encryption
            // flag are used instead of the selection.
            if (mIsShowDisabledUserOnly && mDisabledConversation != null) {
                mPresenter.initiate(mDisabledConversation.users(), mDisabledConversation.isEncrypted());
            } else {
                mPresenter.initiate(invitedMembers, encrypt);
            }

            mProgressDialog.show();
        }
    }

    private void createPrivateChannel(List<User> users, boolean encrypt) {
        List<Integer> userIds = new ArrayList<>();
        for(User u : users) {
            userIds.add(u.userId());
        }
        NamedCreateFragment.newInstance(userIds, true, encrypt)
                .show(getChildFragmentManager(), NamedCreateFragment.class.getSimpleName());
    }

    // region Helpers

    private void removeNoPassphraseUsers(List<User> noPassphraseUsers, boolean notify) {
        // Observable.from over a list emits synchronously, so toBlocking returns at once with the
        // ids. An empty input gives an empty list.
        List<Integer> uids = Observable.from(noPassphraseUsers)
                .map(new Func1<User, Integer>() {
                    @Override
                    public Integer call(User user) {
                        return user.userId();
                    }
                })
                .toList()
                .toBlocking()
                .firstOrDefault(Collections.<Integer>emptyList());

        if (notify) {
            mPresenter.notifyEncrypt(uids);
        }

        // Removed without the disabled check, because these removals follow the user's own
        // confirmation.
        for (User user : noPassphraseUsers) {
            doModifyInvitedList(ACTION_REMOVE, user, false);
        }
    }

    private void restoreCheckedUsers(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            ArrayList<Integer> arrayIntegerSelectedUserIds = savedInstanceState.getIntegerArrayList("userIds");
            // A bundle without "userIds" leaves mSavedCheckUser null, and onRestoreInvitedUsers
            // treats null as nothing to restore.
            if (arrayIntegerSelectedUserIds == null) {
                return;
            }

            mSavedCheckUser = new HashSet<>(arrayIntegerSelectedUserIds);
            mAdapter.setSavedCheckedUser(mSavedCheckUser);
        }
    }

    /**
     * 檢查是否有其他的 disabled user
     * @param currentUser 目前輸入的 user
     */
    private boolean hasOtherDisabledUsers(@Nullable User currentUser, @NonNull List<User> checkedUsers) {
        // The user being edited is skipped through equals. For example, if only disabled user A is
        // selected and A is being removed, the result is false, so the removal is allowed.
        for (User u : checkedUsers) {
            if (!u.equals(currentUser) && u.isDisabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 設定是否僅顯示 disabled users
     * @param showDisabledOnly true 僅顯示 disabled users; false 顯示全部
     */
    private void setShowDisabledOnlyMode(boolean showDisabledOnly) {
        mIsShowDisabledUserOnly = showDisabledOnly;

        // Any remembered disabled conversation is dropped on each mode change.
        mDisabledConversation = null;

        // The count is read before the selection may be cleared. Entering disabled-only mode with
        // 2 users selected still enables talk, though talk is hidden in that mode.
        int userCount = mSelectedAdapter.getUsers().size();

        if (showDisabledOnly) {
            mAdapter.unSelectAllUsers();
            mSelectedAdapter.removeAll();

            // Unchecking fires onEncryptChanged, which returns early because the mode flag is
            // already set above.
            mEncryptSwitch.setChecked(false);
            mEncryptLayout.setVisibility(View.GONE);

            mSelectedView.setVisibility(View.GONE);
        } else {
            mEncryptLayout.setVisibility(mPreferencesHelper.allowEncryption() ? View.VISIBLE : View.GONE);

            mSelectedView.setVisibility(userCount > 0 ? View.VISIBLE : View.GONE);
        }

        MenuItem talk = mToolbar.getMenu().findItem(R.id.talk);
        talk.setEnabled(userCount > 0);
        talk.setVisible(!showDisabledOnly);

        mAdapter.setShowDisabledUserOnly(showDisabledOnly);
    }

    // endregion

    public interface Callbacks {

        /**
         * Receives the id of the channel that was initiated or created, just before this dialog
         * dismisses.
         */
        void onSelectChannel(int channelId);

    }

}
