/*
 * Dialog screen for creating a named channel. The user enters a name and a description, picks
 * members, and sets the private and encrypt switches; the done menu item then passes all of this
 * to NamedCreatePresenter and shows a progress dialog. The presenter answers through the
 * CreateChannelMvpView methods, while the child dialogs for picking members and for creating or
 * entering a passphrase answer through their Callbacks interfaces. Chosen ids are held in
 * mSelectUserIds, but the channel is created with mUsers, the last non-empty list passed to
 * showUsers.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.exception.NoKeyPairException;
import com.zalvono.dschat.data.key.SyKeyPair;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.mvpview.CreateChannelMvpView;
import com.zalvono.dschat.ui.presenter.NamedCreatePresenter;
import com.zalvono.dschat.util.ChatUtil;
import com.zalvono.dschat.util.ErrorUtil;
import com.zalvono.dschat.widget.NotifyHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Func1;

public class NamedCreateFragment extends BaseDialogFragment implements CreateChannelMvpView,
        NamedMemberFragment.Callbacks, CreatePassphraseFragment.Callbacks, PassphraseFragment.Callbacks {
    private static final String TAG = NamedCreateFragment.class.getSimpleName();

    @Inject NamedCreatePresenter mPresenter;
    @Inject PreferencesHelper mPreferencesHelper;

    @Bind(R.id.title_input_Layout) TextInputLayout mTitleInputLayout;
    @Bind(R.id.title) EditText mTitleText;
    @Bind(R.id.description_input_Layout) TextInputLayout mDescriptionInputLayout;
    @Bind(R.id.description) EditText mDescriptionText;
    @Bind(R.id.members) TextView mMembersView;
    @Bind(R.id.private_) SwitchCompat mPrivateSwitch;
    @Bind(R.id.encrypt) SwitchCompat mEncryptSwitch;
    @Bind(com.zalvono.uiguideline.R.id.toolbar) Toolbar mToolbar;
    private ProgressDialog mProgressDialog;

    /**
     * Stays null unless the parent fragment implements Callbacks; createSuccess then skips the
     * notification.
     */
    private Callbacks mCallbacks;

    /**
     * Holds the very list reference passed to onSelectUsers. removeNoPassphraseUsers removes
     * entries from it through its iterator, so that list must be modifiable.
     */
    private List<Integer> mSelectUserIds = new ArrayList<>();
    /**
     * Replaced by showUsers and emptied by showEmpty, which clears whatever list showUsers last
     * stored.
     */
    private List<User> mUsers = new ArrayList<>();

    public interface Callbacks {
        void onCreateNamed(int channelId);
    }

    /**
     * The ids are copied into an ArrayList because a Bundle stores integer lists only as
     * ArrayList. onCreateView applies the encrypt flag only when priv is also true.
     */
    public static NamedCreateFragment newInstance(List<Integer> userIds, boolean priv, boolean isEnc) {
        NamedCreateFragment fragment = new NamedCreateFragment();
        Bundle args = new Bundle();
        args.putIntegerArrayList("userIds", new ArrayList<>(userIds));
        args.putBoolean("isPrivate", priv);
        args.putBoolean("encrypt", isEnc);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With no arguments, onCreateView starts with the private switch turned on and no members
     * selected.
     */
    public static NamedCreateFragment newInstance() {
        return new NamedCreateFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        if (parent != null && parent instanceof Callbacks) {
            mCallbacks = (Callbacks) parent;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_DialogWhenLarge);
        // Injection must run before onCreateView, which uses mPresenter and mPreferencesHelper.
        getFragmentComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_channel, container, false);
        ButterKnife.bind(this, view);
        // The presenter is attached before the arguments below are read, because onSelectUsers
        // immediately calls mPresenter.loadMembers.
        mPresenter.attachView(this);

        // Setup toolbar
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Press back key
                View view = v.getRootView();
                // Sends a down and up back-key pair to the root view, so the navigation icon
                // follows the same path as a hardware back press.
                view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });

        mToolbar.inflateMenu(R.menu.menu_create_channel);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.done) {
                    done();
                }
                // Every item is reported as handled, including ids other than done.
                return true;
            }
        });

        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.processing));
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Backing out of the progress dialog cancels the pending request, identified by
                // the "createNamed" key.
                mPresenter.cancel("createNamed");
            }
        });

        // Initial arguments
        Bundle args = getArguments();
        if (args != null) {
            // This runs before the private switch is set from the arguments, so its encrypt branch
            // sees the switch state from the inflated layout. A null id list is ignored.
            onSelectUsers(args.getIntegerArrayList("userIds"), false);
            boolean isPrivate = args.getBoolean("isPrivate", false);
            mPrivateSwitch.setChecked(isPrivate);
            boolean encrypt = args.getBoolean("encrypt", false);
            // Example: isPrivate true and encrypt true turn the private switch on, and checking
            // encrypt then fires onEncryptChanged, which checks the member ids. encrypt true with
            // isPrivate false is dropped.
            if (isPrivate && encrypt) {
                mEncryptSwitch.setChecked(true);
            }
        } else {
            mPrivateSwitch.setChecked(true);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPresenter.observeSelf();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is detached before ButterKnife.unbind nulls the view fields. The progress
        // dialog is dismissed so it does not outlive the view.
        mPresenter.detachView();
        if (mProgressDialog != null) { mProgressDialog.dismiss(); }
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.members_layout)
    public void onClickMembers() {
        // Passes the ids of the loaded mUsers, not mSelectUserIds, together with the current
        // encrypt state. The RxJava mapping runs synchronously over the in-memory list.
        NamedMemberFragment.newInstance(
                Observable.from(mUsers)
                        .map(new Func1<User, Integer>() {
                            @Override
                            public Integer call(User user) {
                                return user.userId();
                            }
                        })
                        .toList()
                        .toBlocking()
                        .firstOrDefault(Collections.<Integer>emptyList()),
                mEncryptSwitch.isChecked())
                .show(getChildFragmentManager(), NamedMemberFragment.class.getSimpleName());
    }

    @SuppressWarnings("unused")
    @OnTextChanged(value = R.id.title, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void afterInputChanged(Editable s) {
        // remove enter key input
        if (s.length() > 0 && s.charAt(s.length() - 1) == '\n') {
            s.delete(s.length() - 1, s.length());
        }
        boolean enableDoneButton = false;
        String name = s.toString();
        // Example: "" shows the required-field message, "my chan" fails the space check, and a
        // name that passes ChatUtil.validChannelName with no spaces clears the error and enables
        // done.
        if (name.length() == 0) {
            mTitleInputLayout.setError(String.format(Locale.getDefault(), getString(R.string.is_required), getString(R.string.channel_name)));
        } else if (!ChatUtil.validChannelName(name) || name.contains(" ")) {
            mTitleInputLayout.setError(getString(R.string.error_invalid_name));
        } else {
            mTitleInputLayout.setError(null);
            enableDoneButton = true;
        }
        MenuItem item = mToolbar.getMenu().findItem(R.id.done);
        // The menu may not yet hold a done item, so the enable step is skipped when findItem
        // returns null.
        if (item != null) {
            item.setEnabled(enableDoneButton);
        }
    }

    @SuppressWarnings("unused")
    @OnCheckedChanged(R.id.private_)
    public void onPrivateChanged(boolean isChecked) {
        // Hiding the switch does not uncheck it; done() ignores the checked state of a hidden
        // switch.
        if (isChecked && mPreferencesHelper.allowEncryption()) {
            mEncryptSwitch.setVisibility(View.VISIBLE);
        } else {
            mEncryptSwitch.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("unused")
    @OnCheckedChanged(R.id.encrypt)
    public void onEncryptChanged(boolean isChecked) {
        // The encrypt members are checked only when the switch is turned on. The presenter may
        // answer with showNoPublicKeyUsers.
        if (isChecked) {
            mPresenter.checkEncryptMembers(mSelectUserIds);
        }
    }

    @Override
    public void showEmpty() {
        mUsers.clear();
        mMembersView.setText("");
        mMembersView.setVisibility(View.GONE);
    }

    @Override
    public void createSuccess(int channelId) {
        if (mCallbacks != null) {
            mCallbacks.onCreateNamed(channelId);
        }
        // The dialog is hidden, not dismissed, because it is reused for later requests and is
        // dismissed in onDestroyView.
        mProgressDialog.hide();
        dismiss();
    }

    @Override
    public void showUsers(List<User> users) {
        // An empty result only hides the row; mUsers is replaced only when a non-empty list
        // arrives.
        if (users == null || users.isEmpty()) {
            mMembersView.setVisibility(View.GONE);
        } else {
            mUsers = users;

            StringBuilder sb = new StringBuilder();
            for (User user : mUsers) {
                if (sb.length() > 0) { sb.append(", "); }
                String name = user.nickname();
                // Each user shows the nickname, falling back to the username when the nickname is
                // empty. Example: nicknames "A" and "" with usernames "a" and "b" give "A, b".
                if (TextUtils.isEmpty(name)) {
                    name = user.username();
                }
                sb.append(name);
            }

            mMembersView.setText(sb.toString());
            mMembersView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showSelf(User user) {
        // The switch becomes visible only when the user has the channel_encryption privilege, the
        // private switch is on, and the preference allows encryption. Its checked state is left
        // unchanged.
        mEncryptSwitch.setVisibility(user.hasPrivilege("channel_encryption") && mPrivateSwitch.isChecked()
                && mPreferencesHelper.allowEncryption() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showNoPublicKeyUsers(final List<User> users) {
        // An empty list means every member can take part in encryption, so no dialog is shown.
        if (users.isEmpty()) return;
        final View view = View.inflate(getContext(), R.layout.dialog_no_passphrase, null);
        final NotifyHolder holder = new NotifyHolder(view);
        String desc = String.format(Locale.getDefault(), getString(R.string.error_no_passphrase_desc),
                users.size(), getString(R.string.str_ok));
        holder.descView.setText(desc);
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.error)
                .setView(view)
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK removes the listed users from the selection and, if the box is
                        // ticked, asks the presenter to notify them. Cancel or a back press
                        // unchecks encrypt instead, and outside taps are ignored so the user must
                        // pick one.
                        boolean notifyEncrypt = holder.notifyBox.isChecked();
                        removeNoPassphraseUsers(users, notifyEncrypt);
                    }
                })
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unchecking encrypt here makes no presenter call, because
                        // onEncryptChanged acts only when the switch is checked.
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
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void showError(Throwable e) {
        mProgressDialog.hide();
        // A missing public key opens the create-passphrase dialog; otherwise the passphrase-entry
        // dialog opens. Both report back through createSuccess/decryptSuccess, which retry done(),
        // or through the cancel methods. commitAllowingStateLoss lets the transaction go ahead
        // even when the error arrives after the state has been saved.
        if (e instanceof NoKeyPairException) {
            SyKeyPair keyPair = ((NoKeyPairException) e).keyPair();
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (SyKeyPair.noPublicKey(keyPair)) {
                ft.add(CreatePassphraseFragment.newInstance(), CreatePassphraseFragment.class.getSimpleName());
            } else {
                ft.add(PassphraseFragment.newInstance(), PassphraseFragment.class.getSimpleName());
            }
            ft.commitAllowingStateLoss();
        } else {
            ErrorUtil.showError(getContext(), e);
        }
    }

    @Override
    public void onSelectUsers(List<Integer> selectUserIds, boolean notify) {
        if (selectUserIds == null) return;
        mSelectUserIds = selectUserIds;
        mPresenter.loadMembers(mSelectUserIds);
        // setChecked fires onEncryptChanged only when the state flips. When encrypt is already on,
        // as after removeNoPassphraseUsers keeps it on, the members are not checked again.
        if (mPrivateSwitch.isChecked() && mPreferencesHelper.allowEncryption()) {
            mEncryptSwitch.setChecked(notify);
            mEncryptSwitch.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void createSuccess() {
        // Passphrase creation finished, so the create request is simply sent again.
        done();
    }

    @Override
    public void createCancel() {
        mProgressDialog.hide();
    }

    @Override
    public void decryptSuccess() {
        done();
    }

    @Override
    public void decryptCancel() {
        mProgressDialog.hide();
    }

    private void done() {
        String name = mTitleText.getText().toString();
        String purpose = mDescriptionText.getText().toString();
        // Example: with private on and encrypt checked, turning private off hides the switch, and
        // encrypt is then sent as false even though it is still checked.
        String type = mPrivateSwitch.isChecked() ? "private" : "public";
        boolean encrypt = false;
        if (mEncryptSwitch.getVisibility() == View.VISIBLE) {
            encrypt = mEncryptSwitch.isChecked();
        }
        // The member list sent is mUsers, so a selection whose users have not loaded yet is not
        // included.
        mPresenter.createChannel(name, purpose, type, encrypt, mUsers);
        mProgressDialog.show();
    }

    private void removeNoPassphraseUsers(List<User> users, boolean notifyEncrypt) {
        // Collects the ids of the users who have no passphrase, for notifying and for removal.
        List<Integer> ids = Observable.from(users)
                .map(new Func1<User, Integer>() {
                    @Override
                    public Integer call(User user) {
                        return user.userId();
                    }
                })
                .toList()
                .toBlocking()
                .firstOrDefault(Collections.<Integer>emptyList());

        if (notifyEncrypt) { mPresenter.notifyEncrypt(ids); }

        // Removing through the iterator avoids ConcurrentModificationException. Each matching id
        // is removed, duplicates included, and mSelectUserIds is changed in place.
        for (Iterator<Integer> iterator = mSelectUserIds.iterator(); iterator.hasNext(); ) {
            if (ids.contains(iterator.next())) {
                iterator.remove();
            }
        }

        boolean encryptChecked = mEncryptSwitch.isChecked();
        // Running the selection again makes the presenter reload the remaining members, so mUsers
        // is refreshed, and the current encrypt state is kept.
        onSelectUsers(mSelectUserIds, encryptChecked);
    }
}
