package com.zalvono.dschat.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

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
public class RenewKeyFragment extends BaseDialogFragment implements RenewKeyMvpView {
    @Inject RenewKeyPresenter mPresenter;
    @Inject PreferencesHelper mPreferencesHelper;

    private EditText mPasscodeText;
    private Callbacks mCallbacks;

    public interface Callbacks {
        void renewKeySuccess();
        void renewKeyCancel();
    }

    public static RenewKeyFragment newInstance() {
        return new RenewKeyFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Callbacks) {
            mCallbacks = (Callbacks) context;
        }
        Fragment fragment = getParentFragment();
        if (fragment instanceof Callbacks) {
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
        View view = View.inflate(getContext(), R.layout.fragment_passcode, null);
        mPasscodeText = view.findViewById(R.id.passcode);
        mPresenter.attachView(this);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.renew_key)
                .setView(view)
                .setPositiveButton(R.string.str_ok, null)
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mCallbacks != null) mCallbacks.renewKeyCancel();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && mCallbacks != null) {
                            mCallbacks.renewKeyCancel();
                            return true;
                        }
                        return false;
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog ad = (AlertDialog) getDialog();
        if (ad != null) {
            ad.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.renewKey(mPasscodeText.getText().toString());
                }
            });
        }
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
        dismiss();
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void showError(Throwable e) {
        PassphraseFragment.showPassphraseError(this, e);
    }
}
