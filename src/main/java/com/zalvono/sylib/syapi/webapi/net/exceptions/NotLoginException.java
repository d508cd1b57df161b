/*
 * Login failure carried as a WebApiErrorException, optionally paired with a
 * CertificateFingerprintException when the server's certificate did not match. Its predicates
 * forward to the wrapped WebApiError so the login interpreters can pick a message by asking a
 * chain of yes/no questions, and those with a null check answer false when no error is held. The
 * certificate case is decided by whether the exception is attached, not by the error code.
 */
package com.zalvono.sylib.syapi.webapi.net.exceptions;

import com.zalvono.sylib.syapi.webapi.request.WebApiError;
import com.zalvono.sylib.syhttp3.exceptions.CertificateFingerprintException;

public class NotLoginException extends WebApiErrorException {

    /**
     * Null unless built through the two-argument constructor; isCertificateDiffer reads only this
     * field.
     */
    private CertificateFingerprintException mCertificateFingerprintException;

    public NotLoginException(WebApiError error) {
        super(error);
    }

    /**
     * Delegates to the one-argument constructor first, so the superclass stores the error code and
     * WebApiError before the certificate exception is attached.
     */
    public NotLoginException(WebApiError error, CertificateFingerprintException certE) {
        this(error);
        mCertificateFingerprintException = certE;
    }

    @Override
    public WebApiError getWebApiError() {
        return super.getWebApiError();
    }

    /**
     * getCertificateFingerprintException returns null otherwise, so callers test this first, as
     * the long login message does before reading the received fingerprint.
     */
    public boolean isCertificateDiffer() {
        return mCertificateFingerprintException != null;
    }

    public CertificateFingerprintException getCertificateFingerprintException() {
        return mCertificateFingerprintException;
    }

    /**
     * True when any of the four relay or QuickConnect predicates holds; the short login message
     * checks this before every other case, so such an error wins over a certificate mismatch or a
     * bad password.
     */
    public boolean isQuickConnectFailed() {
        return isRelayTunnelDisabled()
                || isRelayOthers()
                || isQuickConnectIdNotFound()
                || isQuickConnectNoServerInfo();
    }

    public boolean isRelayTunnelDisabled() {
        WebApiError error = getWebApiError();
        return error == null ? false : error.isRelayTunnelDisabled();
    }

    public boolean isRelayOthers() {
        WebApiError error = getWebApiError();
        return error == null ? false : error.isRelayOthers();
    }

    public boolean isQuickConnectIdNotFound() {
        WebApiError error = getWebApiError();
        return error == null ? false : error.isQuickConnectIdNotFound();
    }

    public boolean isQuickConnectNoServerInfo() {
        WebApiError error = getWebApiError();
        return error == null ? false : error.isQuickConnectNoServerInfo();
    }

    public boolean isAuthFail() {
        WebApiError error = getWebApiError();
        return error == null ? false : error.isAuthFail();
    }

    public boolean isOtpError() {
        WebApiError error = getWebApiError();
        return error == null ? false : error.isOTPError();
    }


    public boolean isOtpRequire() {
        WebApiError error = getWebApiError();
        return error == null ? false : error.isOtpRequire();
    }

    public boolean isOtpInvalid() {
        WebApiError error = getWebApiError();
        return error == null ? false : error.isOtpInvalid();
    }

    public boolean isOtpForced() {
        WebApiError error = getWebApiError();
        return error == null ? false : error.isOtpForced();
    }

    public boolean isInvalidPortalPort() {
        return getWebApiError().isInvalidPortalPort();
    }

    public boolean isMaxTries() {
        WebApiError error = getWebApiError();
        return error == null ? false : error.isMaxTries();
    }

    public boolean isPwdExpiredCantChange() {
        WebApiError error = getWebApiError();
        return error == null ? false : error.isPwdExpiredCantChange();
    }

    public boolean isPwdExpired() {
        WebApiError error = getWebApiError();
        return error == null ? false : error.isPwdExpired();
    }

    public boolean isPwdMustChange() {
        WebApiError error = getWebApiError();
        return error == null ? false : error.isPwdMustChange();
    }

    public boolean isAccLocked() {
        WebApiError error = getWebApiError();
        return error == null ? false : error.isAccLocked();
    }

}
