/*
 * Builds the passphrase dialog from PassphraseDialogFragment without a neutral button. OK passes
 * the typed text to RenewKeyPresenter.renewKey, Cancel or Back calls renewKeyCancel on the host,
 * and renewSuccess reports renewKeySuccess and closes the dialog. The presenter is attached when
 * the dialog is built and detached in onDestroyView.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.key.SyKeyPair;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.mvpview.RenewKeyMvpView;
import com.zalvono.dschat.ui.presenter.RenewKeyPresenter;

import javax.inject.Inject;

/**
 * Dialog asking for the current passphrase; a new key pair is made, encrypted with it and sent
 * to the server in place of the old one.
 */
public class RenewKeyFragment extends PassphraseDialogFragment<RenewKeyFragment.Callbacks>
        implements RenewKeyMvpView {
    @Inject RenewKeyPresenter mPresenter;
    @Inject PreferencesHelper mPreferencesHelper;

    public interface Callbacks {
        void renewKeySuccess();
        void renewKeyCancel();
    }

    public RenewKeyFragment() {
        // Tells the base class which Callbacks type to look for in onAttach, on the parent
        // fragment first and then the activity.
        super(Callbacks.class);
    }

    public static RenewKeyFragment newInstance() {
        return new RenewKeyFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateDialog, which attaches mPresenter.
        getFragmentComponent().inject(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_passcode, null);
        mPresenter.attachView(this);
        // A neutral value of 0 leaves out the third button.
        return dialog(view, R.string.renew_key, 0);
    }

    @Override
    void submit(String passcode) {
        mPresenter.renewKey(passcode);
    }

    @Override
    void cancel(Callbacks callbacks) {
        callbacks.renewKeyCancel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.detachView();
    }

    @Override
    public void renewSuccess(SyKeyPair keyPair) {
        // The presenter has stored the new key pair.
        if (mCallbacks != null) mCallbacks.renewKeySuccess();
        // Dismissed whether or not a host implementing Callbacks was found.
        dismiss();
    }
}
