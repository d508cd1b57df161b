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
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.exception.SodiumException;
import com.zalvono.dschat.data.key.SyKeyPair;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.mvpview.PasscodeMvpView;
import com.zalvono.dschat.ui.presenter.PasscodePresenter;
import com.zalvono.dschat.util.ErrorUtil;

import javax.inject.Inject;

/**
 * Dialog asking for the passphrase that unlocks the private key on this device. The decrypted key
 * pair is stored before the host is told. When the server can update keys (SYNO.Chat.User v2) a
 * "forgot" button opens ForgetPasscodeFragment, whose new key pair also unlocks.
 */
public class PassphraseFragment extends BaseDialogFragment implements PasscodeMvpView,
        ForgetPasscodeFragment.Callbacks {
    public static final String TAG = PassphraseFragment.class.getSimpleName();

    @Inject PasscodePresenter mPresenter;
    @Inject PreferencesHelper mPreferencesHelper;
    @Inject ApiManager mApiManager;

    private EditText mPasscodeText;
    private Callbacks mCallbacks;

    public interface Callbacks {
        void decryptSuccess();
        void decryptCancel();
    }

    public static PassphraseFragment newInstance() {
        return new PassphraseFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent fragment implementing Callbacks wins over the activity.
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

        // The positive and neutral handlers are set in onStart, so a click does not dismiss.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.password)
                .setView(view)
                .setPositiveButton(R.string.str_ok, null)
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mCallbacks != null) mCallbacks.decryptCancel();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && mCallbacks != null) {
                            mCallbacks.decryptCancel();
                            return true;
                        }
                        return false;
                    }
                });
        if (mApiManager.support("SYNO.Chat.User", 2)) {
            builder.setNeutralButton(R.string.title_forgot_password, null);
        }
        AlertDialog dialog = builder.create();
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
                    mPresenter.checkPassword(mPasscodeText.getText().toString());
                }
            });
            View forget = ad.getButton(DialogInterface.BUTTON_NEUTRAL);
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

    @Override
    public void showEmpty() {
    }

    @Override
    public void showError(Throwable e) {
        showPassphraseError(this, e);
    }

    /** A SodiumException means a wrong passphrase; anything else goes to ErrorUtil. */
    static void showPassphraseError(Fragment fragment, Throwable e) {
        if (e instanceof SodiumException) {
            new AlertDialog.Builder(fragment.getContext())
                    .setTitle(R.string.error)
                    .setMessage(R.string.error_invalid_passphrase)
                    .setPositiveButton(R.string.str_ok, null)
                    .show();
        } else {
            ErrorUtil.showError(fragment.getContext(), e);
        }
    }
}
