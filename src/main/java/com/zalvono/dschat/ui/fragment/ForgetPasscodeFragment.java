/*
 * Shows a modal dialog where a new passcode is typed twice, then hands the passcode to a
 * presenter. Watchers re-run checkInput on every edit, which sets the field errors and enables OK
 * only for equal input of at least eight characters. OK passes the passcode to the presenter
 * without closing the dialog. A key pair arriving in updateSuccess is saved to preferences, the
 * host is notified and the dialog is dismissed, while errors arrive in showError. The host is an
 * activity or parent fragment implementing Callbacks, and it is also told of a cancel through the
 * Cancel button or Back.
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
import com.zalvono.dschat.ui.mvpview.ForgetPasscodeMvpView;
import com.zalvono.dschat.ui.presenter.ForgetPasscodePresenter;
import com.zalvono.dschat.util.ErrorUtil;

import java.util.Locale;

import javax.inject.Inject;

public class ForgetPasscodeFragment extends BaseDialogFragment implements ForgetPasscodeMvpView {
    private static final String TAG = ForgetPasscodeFragment.class.getSimpleName();

    @Inject ForgetPasscodePresenter mPresenter;
    @Inject PreferencesHelper mPreferencesHelper;

    @Bind(R.id.passcode_Layout) TextInputLayout mPasscodeInputLayout;
    @Bind(R.id.passcode) EditText mPasscodeText;
    @Bind(R.id.confirm_Layout) TextInputLayout mConfirmInputLayout;
    @Bind(R.id.confirm) EditText mConfirmText;

    /**
     * Stays null when neither the activity nor a parent fragment implements Callbacks, and every
     * use checks for null first.
     */
    private Callbacks mCallbacks;

    public interface Callbacks {
        void updatePasscodeSuccess();
        void updatePasscodeCancel();
    }

    public static ForgetPasscodeFragment newInstance() {
        return new ForgetPasscodeFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment is checked second, so when both it and the activity implement
        // Callbacks, the parent fragment wins.
        if (context instanceof Callbacks) {
            mCallbacks = (Callbacks) context;
        }

        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof Callbacks) {
            mCallbacks = (Callbacks) fragment;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentComponent().inject(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Views are bound here, before the dialog exists, so the text watchers can fire while
        // getDialog still returns null, a case checkInput tolerates.
        View dialogView = View.inflate(getContext(), R.layout.fragment_forget_passcode, null);
        ButterKnife.bind(this, dialogView);
        mPresenter.attachView(this);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.title_forgot_password)
                .setView(dialogView)
                .setPositiveButton(R.string.str_ok, null)
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (mCallbacks != null) {
                            mCallbacks.updatePasscodeCancel();
                        }
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back arrives as a down and an up event. When a host is present both are
                        // consumed, but cancel is reported only on the up, so one press notifies
                        // once. Without a host, returning false lets the dialog's default Back
                        // handling cancel it.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (mCallbacks != null) {
                                if (event.getAction() == KeyEvent.ACTION_UP) {
                                    mCallbacks.updatePasscodeCancel();
                                }
                                return true;
                            }
                        }
                        return false;
                    }
                })
                .create();
        // Touches outside the dialog are ignored, leaving OK, Cancel and Back as the ways out.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onStart() {
        // super.onStart shows the dialog, and AlertDialog creates its buttons only once shown, so
        // the OK listener is swapped after that call.
        super.onStart();

        // Override positive button listener to avoid screen dismiss
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the passcode is sent, because OK is enabled only while the confirm
                    // field equals it.
                    String passcode = mPasscodeText.getText().toString();

                    mPresenter.updatePasscode(passcode);
                }
            });

            // Set the button state from the current input
            checkInput();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is detached before unbinding nulls the bound view fields.
        mPresenter.detachView();
        ButterKnife.unbind(this);
    }

    @OnTextChanged(value = R.id.passcode, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void afterPasscodeChanged(Editable s) {
        //handle multi-line
        if (s.length() > 0 && (s.charAt(s.length() - 1) == '\n')) {
            // Only a trailing newline, such as Enter pressed at the end, is removed. The delete
            // edits the Editable, so this method runs again with the shortened text before
            // continuing.
            s.delete(s.length() - 1, s.length());
        }

        checkInput();
    }

    @OnTextChanged(value = R.id.confirm, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void afterConfirmChanged(Editable s) {
        //handle multi-line
        if (s.length() > 0 && (s.charAt(s.length() - 1) == '\n')) {
            // After the same newline removal, both fields are re-checked because a change to
            // either one can create or clear the mismatch.
            s.delete(s.length() - 1, s.length());
        }

        checkInput();
    }

    /**
     * Errors are shown only for non-empty fields. A passcode of 1 to 7 chars, e.g. "abc", gets the
     * minimum-length error, and a non-empty confirm that differs from the passcode gets the
     * mismatch error. OK is enabled only when both fields are filled and neither error applies.
     */
    private void checkInput() {
        CharSequence passcodeInput = mPasscodeText.getText();
        CharSequence confirmInput = mConfirmText.getText();
        boolean enable = true;

        // Validate passcode input
        if (passcodeInput.length() > 0 && passcodeInput.length() < 8) {
            // The minimum is passed as the format argument "8", matching the bound tested above.
            mPasscodeInputLayout.setError(String.format(
                    Locale.getDefault(),
                    getString(R.string.error_min_input_length_required),
                    "8"));
            enable = false;
        } else {
            mPasscodeInputLayout.setError(null);
        }

        // Handle confirm input hint
        if (confirmInput.length() > 0 &&
                !TextUtils.equals(passcodeInput, confirmInput)) {
            // Example: passcode "abcdefgh" with confirm "abcdefg" gives this error and disables
            // OK. TextUtils.equals compares the characters, not the Editable objects.
            mConfirmInputLayout.setError(getString(R.string.error_password_confirm_unequal));
            enable = false;
        } else {
            mConfirmInputLayout.setError(null);
        }

        if (passcodeInput.length() == 0 || confirmInput.length() == 0) {
            enable = false;
        }

        AlertDialog dialog = (AlertDialog) getDialog();
        // getDialog is null for edits that arrive before onCreateDialog returns.
        if (dialog != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(enable);
        }
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showError(Throwable throwable) {
        // A SodiumException is reported as an invalid passphrase, and any other error goes to the
        // shared error display.
        if (throwable instanceof SodiumException) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.error)
                    .setMessage(R.string.error_invalid_passphrase)
                    .setPositiveButton(R.string.str_ok, null)
                    .show();
        } else {
            ErrorUtil.showError(getContext(), throwable);
        }
    }

    @Override
    public void updateSuccess(SyKeyPair syKeyPair) {
        // The key pair is stored before the host is notified, so the host's callback already finds
        // it in preferences.
        mPreferencesHelper.setKeyPair(syKeyPair);

        if (mCallbacks != null) {
            mCallbacks.updatePasscodeSuccess();
        }

        dismiss();
    }


}
