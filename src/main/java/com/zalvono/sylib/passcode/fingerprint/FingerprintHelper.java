/*
 * Decides whether fingerprint unlock can be offered and, if so, shows the fingerprint
 * authentication dialog. tryToShowFingerprint checks support first, then showFingerPrint shows the
 * dialog only when the module yields a cipher. isAlreadyShowFingerprint finds that dialog through
 * the same fragment tag, so callers can avoid showing a second one.
 */
package com.zalvono.sylib.passcode.fingerprint;

import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHelper implements FingerprintHelperInterface {

    private static final String TAG = FingerprintHelper.class.getSimpleName();
    /**
     * Used both to show the dialog and to look it up, so both sides must keep the same value.
     */
    private static final String DIALOG_FRAGMENT_TAG = "fingerprint_unlock_dialog";

    private Context mContext;

    public FingerprintHelper(Context context) {
        this.mContext = context;
    }

    @Override
    public boolean isSupportFingerprint() {
        boolean isSupportFingerprint = false;
        try {
            // All four checks must pass, and && stops at the first false, so a null manager is
            // never dereferenced; any exception leaves the result false.
            isSupportFingerprint = FingerprintModule.get(mContext).getFingerprintManager() != null &&
                    FingerprintModule.get(mContext).getKeyguardManager() != null &&
                    FingerprintModule.get(mContext).getFingerprintManager().hasEnrolledFingerprints() &&
                    FingerprintModule.get(mContext).getKeyguardManager().isKeyguardSecure();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return isSupportFingerprint;
    }

    @Override
    public boolean isAlreadyShowFingerprint(FragmentManager fragmentManager) {
        // instanceof is false for null, so this returns false when no fragment has the tag.
        return fragmentManager.findFragmentByTag(DIALOG_FRAGMENT_TAG) instanceof FingerprintAuthenticationDialogFragment;
    }

    private void showFingerPrint(FragmentManager fragmentManager) {
        if (FingerprintModule.get(mContext).getCipher() != null) {
            FingerprintAuthenticationDialogFragment fragment = new FingerprintAuthenticationDialogFragment();
            fragment.show(fragmentManager, DIALOG_FRAGMENT_TAG);
        } else {
            // No usable cipher, so the passcode is used instead of the fingerprint dialog.
            Log.w(TAG, " initCipher fail,  use passcode directly");
        }
    }

    @Override
    public void tryToShowFingerprint(FragmentManager fragmentManager) {
        // Exceptions while showing are printed and swallowed, so callers get no signal when the
        // dialog fails to appear.
        if (isSupportFingerprint()) {
            try {
                showFingerPrint(fragmentManager);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
