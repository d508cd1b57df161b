/*
 * Shows a modal dialog where the user types a passphrase twice and, once both match and reach
 * eight characters, hands it to CreatePasscodePresenter. onCreateDialog binds the views and
 * attaches the presenter, and onStart takes over the OK button so a press never closes the dialog
 * by itself. Each text change reruns checkInput to update the error texts and the button's enabled
 * state. The presenter answers through createSuccess, which stores the key pair and dismisses, or
 * showError, which leaves the dialog open for another try. Cancel and Back report to the host
 * through Callbacks.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.exception.SodiumException;
import com.zalvono.dschat.data.key.SyKeyPair;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.mvpview.CreatePasscodeMvpView;
import com.zalvono.dschat.ui.presenter.CreatePasscodePresenter;
import com.zalvono.dschat.util.ErrorUtil;

import java.util.Locale;

import javax.inject.Inject;

public class CreatePassphraseFragment extends BaseDialogFragment implements CreatePasscodeMvpView {
    private static final String TAG = CreatePassphraseFragment.class.getSimpleName();

    @Inject CreatePasscodePresenter mPresenter;

    @Inject PreferencesHelper mPreferencesHelper;

    @Bind(R.id.passcode_Layout) TextInputLayout mPasscodeInputLayout;
    @Bind(R.id.passcode) EditText mPasscodeText;
    @Bind(R.id.confirm_Layout) TextInputLayout mConfirmInputLayout;
    @Bind(R.id.confirm) EditText mConfirmText;

    /**
     * Set in onAttach and may stay null when neither host implements Callbacks, so each use checks
     * it first.
     */
    private Callbacks mCallbacks;

    public interface Callbacks {
        void createSuccess();
        void createCancel();
    }

    public static CreatePassphraseFragment newInstance() {
        return new CreatePassphraseFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Callbacks) {
            mCallbacks = (Callbacks) context;
        }

        // Checked after the activity, so a parent fragment implementing Callbacks wins over the
        // activity.
        Fragment fragment = this.getParentFragment();
        if(fragment != null && fragment instanceof Callbacks) {
            mCallbacks = (Callbacks) fragment;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills mPresenter and mPreferencesHelper, which onCreateDialog needs, since attachView is
        // called there.
        getFragmentComponent().inject(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_create_passcode, null);
        // Binding first means the view fields are set before the presenter is given this view.
        ButterKnife.bind(this, view);
        mPresenter.attachView(this);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.password)
                .setView(view)
                .setPositiveButton(R.string.str_ok, null)
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (mCallbacks != null) mCallbacks.createCancel();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                        // With callbacks present, both the down and up events of Back are
                        // consumed, but createCancel fires only on the up event, so one press
                        // reports one cancel. Without callbacks false is returned and the dialog
                        // handles Back itself.
                        boolean ret = false;
                        if ((keyCode == KeyEvent.KEYCODE_BACK) && (mCallbacks != null)) {
                            if (keyEvent.getAction() == KeyEvent.ACTION_UP) mCallbacks.createCancel();
                            ret = true;
                        }
                        return ret;
                    }
                })
                .create();

        // Taps outside do not cancel, so leaving goes through the buttons or Back.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onStart() {
        // super.onStart shows the dialog, so getButton returns the real button only after this
        // call.
        super.onStart();

        // Override the default behavior so the positive button does not dismiss the dialog
        AlertDialog ad = (AlertDialog) getDialog();
        if (ad != null) {
            ad.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the passcode is sent; checkInput enables the button only when confirm
                    // equals it.
                    final String passcode = mPasscodeText.getText().toString();
                    mPresenter.createPasscode(passcode);
                }
            });

            // Set the button state from the current input
            checkInput();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The presenter drops this view before the bound fields are cleared.
        mPresenter.detachView();
        ButterKnife.unbind(this);
    }

    @OnTextChanged(value = R.id.passcode, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void afterPasscodeChanged(Editable s) {
        // Deleting from the Editable inside afterTextChanged runs this method again for the
        // shortened text. A run of trailing newlines is therefore removed one per call, and
        // checkInput runs on each pass.
        if (s.length() > 0 && s.charAt(s.length() - 1) == '\n') {
            s.delete(s.length() - 1, s.length());   //remove last character if it is '\n'
        }
        checkInput();
    }

    @OnTextChanged(value = R.id.confirm, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void afterConfirmChanged(Editable s) {
        // Same trimming as the passcode field, so a confirm entered with a trailing newline still
        // compares equal.
        if (s.length() > 0 && s.charAt(s.length() - 1) == '\n') {
            s.delete(s.length() - 1, s.length());   //remove last character if it is '\n'
        }
        checkInput();
    }

    /**
     * Rules: an empty passcode shows no error, 1 to 7 characters shows the minimum of 8, and
     * confirm is compared only once it is non-empty. An 8-character passcode with an empty confirm
     * shows no error but leaves enable false, as do two empty fields.
     */
    private void checkInput() {
        boolean enable = true;

        CharSequence passcode = mPasscodeText.getText();
        CharSequence confirm = mConfirmText.getText();

        // For example, "abc" gives the minimum-length error with "8" put into the format string;
        // an empty passcode or one of 8 or more characters clears it.
        if(passcode.length() > 0 && passcode.length() < 8) {
            mPasscodeInputLayout.setError(String.format(Locale.getDefault(),
                    getString(R.string.error_min_input_length_required), "8"));
            enable = false;
        } else {
            mPasscodeInputLayout.setError(null);
        }

        // For example, passcode "abcdefgh" with confirm "abcdefg" shows the mismatch error and
        // disables the button; identical strings clear it.
        if(confirm.length() > 0 && !TextUtils.equals(passcode, confirm)) {
            mConfirmInputLayout.setError(getString(R.string.error_password_confirm_unequal));
            enable = false;
        } else {
            mConfirmInputLayout.setError(null);
        }

        // A final gate with no messages: enable stays true only for a passcode of 8 or more
        // characters that exactly equals confirm.
        if(passcode.length() == 0 || !TextUtils.equals(passcode, confirm)) {
            enable = false;
        }

        AlertDialog ad = (AlertDialog)getDialog();
        // Text changes can arrive while no dialog exists, and the button update is skipped then.
        if(ad != null) {
            ad.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(enable);
        }
    }

    @Override
    public void createSuccess(SyKeyPair keyPair) {
        // The key pair is stored before the host is notified, so the host can read it from
        // preferences inside createSuccess.
        mPreferencesHelper.setKeyPair(keyPair);
        if (mCallbacks != null) mCallbacks.createSuccess();
        // After OK, the dialog closes only here; errors leave it open.
        dismiss();
    }

    @Override
    public void showEmpty() {
        // Nothing to do.
    }

    @Override
    public void showError(Throwable e) {
        // A SodiumException gets its own invalid-passphrase alert shown over this dialog, and
        // every other error goes to ErrorUtil.
        if (e instanceof SodiumException) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.error)
                    .setMessage(R.string.error_invalid_passphrase)
                    .setPositiveButton(R.string.str_ok, null)
                    .show();
        } else {
            ErrorUtil.showError(getContext(), e);
        }
    }
}
