package com.zalvono.dschat.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.exception.SodiumException;
import com.zalvono.dschat.util.ErrorUtil;

/**
 * Base of the dialogs asking for a passphrase in R.id.passcode. OK's handler is set in onStart, so a
 * click does not dismiss; it hands the text to submit. Cancel, and Back when there is a host, go to
 * cancel. C is the host's Callbacks: a parent fragment implementing it wins over the activity.
 */
public abstract class PassphraseDialogFragment<C> extends BaseDialogFragment {
    private final Class<C> mCallbacksType;
    EditText mPasscodeText;
    C mCallbacks;

    PassphraseDialogFragment(Class<C> callbacksType) {
        mCallbacksType = callbacksType;
    }

    abstract void submit(String passcode);

    abstract void cancel(C callbacks);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mCallbacksType.isInstance(context)) {
            mCallbacks = mCallbacksType.cast(context);
        }
        Fragment fragment = getParentFragment();
        if (mCallbacksType.isInstance(fragment)) {
            mCallbacks = mCallbacksType.cast(fragment);
        }
    }

    /** The dialog around view; a neutral button is added when neutral is not 0. */
    AlertDialog dialog(View view, int title, int neutral) {
        mPasscodeText = view.findViewById(R.id.passcode);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(view)
                .setPositiveButton(R.string.str_ok, null)
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mCallbacks != null) cancel(mCallbacks);
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && mCallbacks != null) {
                            if (event.getAction() == KeyEvent.ACTION_UP) cancel(mCallbacks);
                            return true;
                        }
                        return false;
                    }
                });
        if (neutral != 0) {
            builder.setNeutralButton(neutral, null);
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
                    submit(mPasscodeText.getText().toString());
                }
            });
        }
    }

    public void showEmpty() {
    }

    /** A SodiumException means a wrong passphrase; anything else goes to ErrorUtil. */
    public void showError(Throwable e) {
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
