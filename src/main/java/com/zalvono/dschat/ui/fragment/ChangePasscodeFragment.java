/*
 * Asks for a passphrase and its confirmation, checks both on every keystroke, and hands an
 * accepted passphrase to ChangePasscodePresenter. One watcher serves both fields and calls
 * checkInput, which sets both error texts and the OK button's enabled state. onStart repeats the
 * check once the buttons exist. The passphrase field, the dialog builder and mCallbacks come from
 * the base class; on success the host's changeSuccess runs before the dialog is dismissed.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.key.SyKeyPair;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.mvpview.ChangePasscodeMvpView;
import com.zalvono.dschat.ui.presenter.ChangePasscodePresenter;

import java.util.Locale;

import javax.inject.Inject;

/**
 * Dialog for a new passphrase typed twice; the stored private key is re-encrypted with it. OK stays
 * disabled until the passphrase has at least 8 characters and the confirmation matches.
 */
public class ChangePasscodeFragment extends PassphraseDialogFragment<ChangePasscodeFragment.Callbacks>
        implements ChangePasscodeMvpView {
    @Inject ChangePasscodePresenter mPresenter;
    @Inject PreferencesHelper mPreferencesHelper;

    private TextInputLayout mPasscodeInputLayout, mConfirmInputLayout;
    private EditText mConfirmText;

    public interface Callbacks {
        void changeSuccess();
        void changeCancel();
    }

    public ChangePasscodeFragment() {
        super(Callbacks.class);
    }

    public static ChangePasscodeFragment newInstance() {
        return new ChangePasscodeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentComponent().inject(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_create_passcode, null);
        mPasscodeInputLayout = view.findViewById(R.id.passcode_Layout);
        mConfirmInputLayout = view.findViewById(R.id.confirm_Layout);
        mConfirmText = view.findViewById(R.id.confirm);
        AlertDialog dialog = dialog(view, R.string.change_passphrase, 0);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A trailing newline, such as one typed with Enter, is cut off so it cannot become
                // part of the passphrase. Deleting edits the same Editable, so the watcher runs
                // again, and checkInput then runs on the trimmed text.
                if (s.length() > 0 && s.charAt(s.length() - 1) == '\n') {
                    s.delete(s.length() - 1, s.length());
                }
                checkInput();
            }
        };
        mPasscodeText.addTextChangedListener(watcher);
        mConfirmText.addTextChangedListener(watcher);
        mPresenter.attachView(this);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Before the dialog exists there is nothing to enable. Once super.onStart has shown it,
        // this call sets OK's initial state, which is disabled while both fields are empty.
        if (getDialog() != null) {
            checkInput();
        }
    }

    @Override
    void submit(String passcode) {
        mPresenter.changePassphrase(passcode);
    }

    @Override
    void cancel(Callbacks callbacks) {
        callbacks.changeCancel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.detachView();
    }

    private void checkInput() {
        CharSequence passcode = mPasscodeText.getText();
        CharSequence confirm = mConfirmText.getText();
        // For example, "abcdefgh" with the confirmation "abcdefgh" enables OK. "abcdefg" with the
        // same confirmation does not, and it shows the length error.
        boolean enable = passcode.length() >= 8 && TextUtils.equals(passcode, confirm);

        // An empty field shows no error, so a fresh dialog is not marked as wrong. The minimum is
        // passed to the format as the string "8".
        mPasscodeInputLayout.setError(passcode.length() > 0 && passcode.length() < 8
                ? String.format(Locale.getDefault(), getString(R.string.error_min_input_length_required), "8")
                : null);
        // The mismatch error waits until something has been typed in the confirmation field.
        mConfirmInputLayout.setError(confirm.length() > 0 && !TextUtils.equals(passcode, confirm)
                ? getString(R.string.error_password_confirm_unequal) : null);

        AlertDialog ad = (AlertDialog) getDialog();
        // The watcher can fire before the dialog is shown, while getDialog or the button is still
        // null.
        if (ad != null && ad.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            ad.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(enable);
        }
    }

    @Override
    public void changeSuccess(SyKeyPair keyPair) {
        // The presenter has stored the re-encrypted key pair.
        if (mCallbacks != null) mCallbacks.changeSuccess();
        dismiss();
    }
}
