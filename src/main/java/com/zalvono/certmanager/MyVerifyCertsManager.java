/*
 * Wraps the platform's default X509 trust manager as a process-wide singleton and records whether
 * server chains pass its check. Client checks and accepted issuers go straight to the wrapped
 * manager. Server checks also go to it, but a rejection clears the legality flag, and the
 * exception is rethrown only when verification is switched on. The flag stays false after a
 * failure until setIsLegalCertificate sets it back.
 */
package com.zalvono.certmanager;

import android.util.Log;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class MyVerifyCertsManager implements X509TrustManager {
    private static final String TAG = "MyVerifyCertsManager";

    private X509TrustManager mTrustManager = null;

    /**
     * Volatile so that, with the double-checked lock in getInstance, other threads see a fully
     * built instance.
     */
    private static volatile MyVerifyCertsManager sInstance = null;

    // When false, a failed server check only marks the certificate as illegal instead of rejecting it.
    private boolean mNeedToVerifyCertificate = false;
    public void setNeedVerifyCertificate(boolean need){
        mNeedToVerifyCertificate = need;
    }

    public boolean isNeedVerifyCertificate(){
        return mNeedToVerifyCertificate;
    }

    /**
     * Starts true; only a failed checkServerTrusted or the setter below changes it.
     */
    private boolean mIslegalCertificate = true;
    public void setIsLegalCertificate(boolean isLegalCertificate){
        mIslegalCertificate = isLegalCertificate;
    }
    public boolean isLegalCertificate(){
        return mIslegalCertificate;
    }

    public static MyVerifyCertsManager getInstance() {
        if (sInstance == null) {
            // The second null check inside the lock keeps two racing threads from each building an
            // instance.
            synchronized (MyVerifyCertsManager.class) {
                if (sInstance == null) {
                    sInstance = new MyVerifyCertsManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * If the factory throws, the error is only logged and mTrustManager stays null; the methods
     * below then skip checking and return an empty issuer array.
     */
    private MyVerifyCertsManager() {
        if (mTrustManager == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default set of trusted
                // certificate authorities.
                factory.init((KeyStore) null);
                mTrustManager = (X509TrustManager)factory.getTrustManagers()[0];
            } catch (NoSuchAlgorithmException e) {
                String errorMessage = e.getMessage();
                if (errorMessage == null) {
                    errorMessage = "";
                }
                Log.e(TAG, "NoSuchAlgorithmException: " + errorMessage);
            } catch (KeyStoreException e) {
                String errorMessage = e.getMessage();
                if (errorMessage == null) {
                    errorMessage = "";
                }
                Log.e(TAG, "KeyStoreException: " + errorMessage);
            }
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] cert, String authType)
            throws CertificateException {
        if (mTrustManager != null) {
            mTrustManager.checkClientTrusted(cert, authType);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] cert, String authType)
            throws CertificateException {
        if (mTrustManager != null) {
            try {
                mTrustManager.checkServerTrusted(cert, authType);
            } catch (CertificateException e) {
                // The flag is cleared before deciding whether to rethrow, so the failure is
                // recorded even when the exception is swallowed.
                mIslegalCertificate = false;
                if (mNeedToVerifyCertificate) {
                    throw e;
                }
            }
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        if (mTrustManager != null) {
            return mTrustManager.getAcceptedIssuers();
        } else {
            // An empty array instead of null, since callers of this interface expect a non-null
            // array.
            return new X509Certificate[0];
        }
    }
}
