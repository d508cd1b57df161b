/*
 * Contract for checking fingerprint support and for showing, or checking for, a fingerprint prompt
 * through a FragmentManager.
 */
package com.zalvono.sylib.passcode.fingerprint;

import android.app.FragmentManager;

public interface FingerprintHelperInterface{

    boolean isSupportFingerprint();

    boolean isAlreadyShowFingerprint(FragmentManager fragmentManager);

    void tryToShowFingerprint(final FragmentManager fragmentManager);

}
