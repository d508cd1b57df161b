/*
 * Wraps FingerprintManager authentication for a screen. startListening passes a new
 * CancellationSignal and this object as the callback to authenticate. The system then drives the
 * onAuthentication* overrides, which update the status text and the icon's activated state.
 * Success and errors reach Callback only after a delay posted on the icon, so the message stays
 * readable. stopListening cancels the request and sets mSelfCancelled, so the error the
 * cancellation produces is ignored. Instances come only from FingerprintUiHelperBuilder.
 */
package com.zalvono.sylib.passcode.fingerprint;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvono.sylib.passcode.R;

/**
 * Listens for a fingerprint and shows the state in a status text; tells the callback after a
 * short delay when the finger was recognised or when reading failed for good.
 */
@TargetApi(23)
public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback {
    /**
     * The pause before Callback runs, during which the result message is shown.
     */
    private static final long RESULT_DELAY_MILLIS = 1300;

    public interface Callback {
        void onAuthenticated();

        void onError();
    }

    public static class FingerprintUiHelperBuilder {
        private final FingerprintManager mFingerprintManager;

        public FingerprintUiHelperBuilder(FingerprintManager fingerprintManager) {
            mFingerprintManager = fingerprintManager;
        }

        public FingerprintUiHelper build(ImageView icon, TextView errorTextView, Callback callback) {
            return new FingerprintUiHelper(mFingerprintManager, icon, errorTextView, callback);
        }
    }

    private final FingerprintManager mFingerprintManager;
    private final ImageView mIcon;
    private final TextView mStatusTextView;
    private final Callback mCallback;
    private CancellationSignal mCancellationSignal;
    /**
     * Set before cancelling and cleared on each start. It separates the error that this class's
     * own cancel triggers from a real one.
     */
    private boolean mSelfCancelled;

    private FingerprintUiHelper(FingerprintManager fingerprintManager, ImageView icon, TextView statusTextView, Callback callback) {
        mFingerprintManager = fingerprintManager;
        mIcon = icon;
        mStatusTextView = statusTextView;
        mCallback = callback;
    }

    /**
     * A null manager counts as unavailable, and in that case startListening does nothing.
     */
    public boolean isFingerprintAuthAvailable() {
        return mFingerprintManager != null && mFingerprintManager.isHardwareDetected()
                && mFingerprintManager.hasEnrolledFingerprints();
    }

    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        if (!isFingerprintAuthAvailable()) {
            return;
        }
        mCancellationSignal = new CancellationSignal();
        mSelfCancelled = false;
        mFingerprintManager.authenticate(cryptoObject, mCancellationSignal, 0, this, null);
        // Runs after authenticate, so the hint and the inactive icon show while the request is
        // live.
        reset();
    }

    public void stopListening() {
        if (mCancellationSignal != null) {
            // The flag must be set before cancel(), because the cancellation is reported through
            // onAuthenticationError.
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    /**
     * Shows the hint again.
     */
    public void reset() {
        mStatusTextView.setText(R.string.fingerprint_hint);
        mIcon.setActivated(false);
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // Only errors the system raised itself reach the user and Callback.onError.
        if (!mSelfCancelled) {
            mStatusTextView.setText(errString);
            mIcon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCallback.onError();
                }
            }, RESULT_DELAY_MILLIS);
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        mStatusTextView.setText(helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        // Not terminal: listening goes on and only the text changes, with no callback.
        mStatusTextView.setText(R.string.fingerprint_not_recognized);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        mStatusTextView.setText(R.string.fingerprint_success);
        // The activated state lets a state-list drawable on the icon show success.
        mIcon.setActivated(true);
        mIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCallback.onAuthenticated();
            }
        }, RESULT_DELAY_MILLIS);
    }
}
