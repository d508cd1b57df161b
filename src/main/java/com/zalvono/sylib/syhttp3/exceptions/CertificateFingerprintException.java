package com.zalvono.sylib.syhttp3.exceptions;

import java.io.IOException;

/**
 * The server of a host showed a certificate whose fingerprint differs from the accepted one.
 */
public class CertificateFingerprintException extends IOException {
    private final String mHostname;
    private final String mReceivedFingerprint;

    public CertificateFingerprintException(String hostname, String receivedFingerprint) {
        super("certificate fingerprint of " + hostname + " changed to " + receivedFingerprint);
        mHostname = hostname;
        mReceivedFingerprint = receivedFingerprint;
    }

    public String getHostname() {
        return mHostname;
    }

    public String getReceivedFingerprint() {
        return mReceivedFingerprint;
    }
}
