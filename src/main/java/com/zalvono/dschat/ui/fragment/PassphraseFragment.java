package com.zalvono.dschat.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.key.SyKeyPair;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.mvpview.PasscodeMvpView;
import com.zalvono.dschat.ui.presenter.PasscodePresenter;

import javax.inject.Inject;

/**
 * Dialog asking for the passphrase that unlocks the private key on this device. The decrypted key
 * pair is stored before the host is told. When the server can update keys (SYNO.Chat.User v2) a
 * "forgot" button opens ForgetPasscodeFragment, whose new key pair also unlocks.
 */
public class PassphraseFragment extends PassphraseDialogFragment<PassphraseFragment.Callbacks>
        implements PasscodeMvpView, ForgetPasscodeFragment.Callbacks {
    public static final String TAG = PassphraseFragment.class.getSimpleName();

    @Inject PasscodePresenter mPresenter;
    @Inject PreferencesHelper mPreferencesHelper;
    @Inject ApiManager mApiManager;

    public interface Callbacks {
        void decryptSuccess();
        void decryptCancel();
    }

    public PassphraseFragment() {
        super(Callbacks.class);
    }

    public static PassphraseFragment newInstance() {
        return new PassphraseFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentComponent().inject(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_passcode, null);
        mPresenter.attachView(this);
        // Like OK, the neutral button gets its handler in onStart, so a click does not dismiss.
        return dialog(view, R.string.password,
                mApiManager.support("SYNO.Chat.User", 2) ? R.string.title_forgot_password : 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog ad = (AlertDialog) getDialog();
        View forget = ad == null ? null : ad.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (forget != null) {
            forget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ForgetPasscodeFragment.newInstance().show(getChildFragmentManager(),
                            ForgetPasscodeFragment.class.getSimpleName());
                }
            });
        }
    }

    @Override
    void submit(String passcode) {
        mPresenter.checkPassword(passcode);
    }

    @Override
    void cancel(Callbacks callbacks) {
        callbacks.decryptCancel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.detachView();
    }

    @Override
    public void decryptSuccess(SyKeyPair keyPair) {
        mPreferencesHelper.setKeyPair(keyPair);
        if (mCallbacks != null) mCallbacks.decryptSuccess();
        dismiss();
    }

    @Override
    public void updatePasscodeSuccess() {
        // ForgetPasscodeFragment has stored the new key pair already.
        if (mCallbacks != null) mCallbacks.decryptSuccess();
        dismiss();
    }

    @Override
    public void updatePasscodeCancel() {
        // back to the passphrase prompt
    }
}
