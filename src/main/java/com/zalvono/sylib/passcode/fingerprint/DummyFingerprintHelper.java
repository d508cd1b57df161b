/*
 * Implements FingerprintHelperInterface as a no-op: it reports no fingerprint support, never shows
 * anything, and always reports the prompt as already shown.
 */
package com.zalvono.sylib.passcode.fingerprint;

import android.app.FragmentManager;

public class DummyFingerprintHelper implements FingerprintHelperInterface {

    @Override
    public boolean isSupportFingerprint() {
        return false;
    }

    @Override
    public void tryToShowFingerprint(FragmentManager fragmentManager) {
        // do nothing
    }

    @Override
    public boolean isAlreadyShowFingerprint(FragmentManager fragmentManager) {
        return true;
    }
}
