/*
 * Dialog that asks the user to unlock with a fingerprint and reports success to its host activity.
 * On creation it generates a keystore key through FingerprintModule and, if the shared cipher
 * initializes, wraps that cipher in a CryptoObject. The view then builds a FingerprintUiHelper
 * bound to the icon and status views. Listening runs only between onResume and onPause, and the
 * helper calls back into onAuthenticated or onError. The host activity must implement Callback,
 * and every dismissal in this class goes through the guarded dismiss.
 */
package com.zalvono.sylib.passcode.fingerprint;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvono.sylib.passcode.R;

public class FingerprintAuthenticationDialogFragment extends DialogFragment
        implements FingerprintUiHelper.Callback {

    public interface Callback {
        void onAuthenticated();
    }

    private static final String TAG = FingerprintAuthenticationDialogFragment.class.getSimpleName();
    private Button mUsePasswordButton;

    private FingerprintManager.CryptoObject mCryptoObject;
    private FingerprintUiHelper.FingerprintUiHelperBuilder mFingerprintUiHelperBuilder;
    private FingerprintUiHelper mFingerprintUiHelper;
    private Callback mCallback;

    @TargetApi(23)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not cancelable, so the dialog closes only through an explicit dismiss call.
        setCancelable(false);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
        FingerprintManager fmp = FingerprintModule.get(getActivity()).getFingerprintManager();
        mFingerprintUiHelperBuilder = new FingerprintUiHelper.FingerprintUiHelperBuilder(fmp);
        // Generates a new key under the module's alias each time the dialog is created, before
        // initCipher loads it.
        FingerprintModule.get(getActivity()).createKey();
        // If initCipher returns false, mCryptoObject stays null, and null is what onResume passes
        // to startListening.
        if (FingerprintModule.get(getActivity()).initCipher()) {
            setCryptoObject(new FingerprintManager.CryptoObject(FingerprintModule.get(getActivity()).getCipher()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().setTitle(getString(R.string.fingerprint_unlock));
        View v = inflater.inflate(R.layout.fingerprint_dialog, container, false);
        mUsePasswordButton = (Button) v.findViewById(R.id.button_use_password);
        mUsePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        mFingerprintUiHelper = mFingerprintUiHelperBuilder.build(
                (ImageView) v.findViewById(R.id.fingerprint_icon),
                (TextView) v.findViewById(R.id.fingerprint_status), this);

        // If fingerprint authentication is not available, switch immediately to the backup
        // password screen.
        if (!mFingerprintUiHelper.isFingerprintAuthAvailable()) {
            // The inflated view is still returned after dismissing here.
            dismiss();
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        mFingerprintUiHelper.startListening(mCryptoObject);
    }

    @Override
    public void onPause() {
        super.onPause();
        mFingerprintUiHelper.stopListening();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement Callback; any other host fails immediately with a
        // RuntimeException.
        if (activity instanceof Callback) {
            mCallback = (Callback) activity;
        } else {
            throw new RuntimeException(TAG + " onAttach. Not Callback type "  + activity);
        }
    }

    /**
     * Within this class it is called only from onCreate, and only when initCipher succeeds.
     */
    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        mCryptoObject = cryptoObject;
    }

    /**
     * @override FingerprintUiHelper.Callback
     */
    @Override
    public void onAuthenticated() {
        // Only dismiss dialog when fragment is still "alive" in Activity
        if (isResumed()) {
            mCallback.onAuthenticated();
            dismiss();
        } else {
            // When the fragment is not resumed, the host is not notified, and the helper is reset
            // instead.
            mFingerprintUiHelper.reset();
        }
    }

    /**
     * @override FingerprintUiHelper.Callback
     */
    @Override
    public void onError() {
        dismiss();
    }

    @Override
    public void dismiss() {
        // Calls from the button, onError or onCreateView do nothing once the fragment is no longer
        // added to an activity.
        if (isAdded()) {
            super.dismiss();
        }
    }
}
