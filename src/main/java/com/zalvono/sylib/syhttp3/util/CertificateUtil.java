/*
 * Stores each host's accepted certificate fingerprint as a string in a private preference file
 * keyed by host name, and computes fingerprints in the same format so stored and received values
 * compare as plain strings. Without a context, storing does nothing and reading gives null.
 */
package com.zalvono.sylib.syhttp3.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvono.sylib.syhttp3.SyHttpClient;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;

/**
 * Keeps the accepted certificate fingerprint of each host in private preferences. Nothing is kept
 * before SyHttpClient.setContext.
 */
public class CertificateUtil {
    private static final String PREF_NAME = "syhttp3_certificate_fingerprint";

    private static SharedPreferences getPreferences() {
        Context context = SyHttpClient.getContext();
        return context == null ? null : context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void putFingerprint(String hostname, String fingerprint) {
        SharedPreferences pref = getPreferences();
        if (pref != null) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so an immediate getFingerprint already sees the new value.
            pref.edit().putString(hostname, fingerprint).apply();
        }
    }

    public static String getFingerprint(String hostname) {
        SharedPreferences pref = getPreferences();
        // Null means either that no fingerprint was accepted for the host or that there is no
        // context yet.
        return pref == null ? null : pref.getString(hostname, null);
    }

    /**
     * SHA-256 of the encoded certificate as upper-case hex pairs joined by colons.
     */
    public static String computeFingerprint(Certificate certificate) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each digest byte becomes two hex digits, so the 32-byte SHA-256 digest gives 95
                // characters: 64 digits and 31 colons.
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | CertificateEncodingException e) {
            // Both checked exceptions are rethrown unchecked, so callers need no catch.
            throw new IllegalStateException(e);
        }
    }
}
