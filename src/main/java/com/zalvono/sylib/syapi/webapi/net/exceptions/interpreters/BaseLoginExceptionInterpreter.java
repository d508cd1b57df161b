/*
 * Produces login-screen messages from exceptions: a general one-line text for any failure, plus
 * short and long texts for a NotLoginException, the long one phrased as an action for the user.
 * Two settings shape the wording: a re-login flag, which narrows a wrong-credentials message to
 * the password alone and turns a no-permission failure into a session timeout, and an optional
 * package name used when the required server package is missing. The factory methods fix the flag
 * and read the package name from a string resource.
 */
package com.zalvono.sylib.syapi.webapi.net.exceptions.interpreters;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.zalvono.sylib.syapi.webapi.net.exceptions.NoPackageException;
import com.zalvono.sylib.syapi.webapi.net.exceptions.NotLoginException;
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException;
import com.zalvono.sylib.syapi_common.R;

public class BaseLoginExceptionInterpreter extends BaseGeneralExceptionInterpreter implements
        LoginExceptionInterpreter {

    /**
     * Fixed at construction; chooses between the wrong-password and wrong-account-or-password
     * texts, and in the long form between session-timeout and no-privilege texts.
     */
    private boolean mIsRelogin;
    /**
     * May be null or empty, in which case the package-not-found message leaves the name out.
     */
    private String mPackageName;

    /**
     * The null literal can only match the String overload, so this instance has no package name.
     */
    protected BaseLoginExceptionInterpreter(Context context, boolean isRelogin) {
        this(context, null, isRelogin);
    }

    protected BaseLoginExceptionInterpreter(Context context, @StringRes int packageNameResId,
                                            boolean isRelogin) {
        // A resource id of 0 is treated as no package name instead of being looked up.
        this(context, packageNameResId != 0 ? context.getString(packageNameResId) : null, isRelogin);
    }

    /**
     * Every other constructor delegates here.
     */
    protected BaseLoginExceptionInterpreter(Context context, String packageName,
                                            boolean isRelogin) {
        super(context);
        mIsRelogin = isRelogin;
        mPackageName = packageName;
    }

    /**
     * Builds a first-login interpreter; a packageNameResId of 0 means no package name.
     */
    public static BaseLoginExceptionInterpreter generateInstanceForLogin(Context context,
                                                                         @StringRes int packageNameResId) {
        return new BaseLoginExceptionInterpreter(context, packageNameResId, false);
    }

    /**
     * Same as generateInstanceForLogin but with the re-login flag set, which changes the
     * wrong-credentials and no-permission wording.
     */
    public static BaseLoginExceptionInterpreter generateInstanceForReLogin(Context context,
                                                                           @StringRes int packageNameResId) {
        return new BaseLoginExceptionInterpreter(context, packageNameResId, true);
    }

    /**
     * An empty or null name picks the generic related-package text; otherwise the name is
     * formatted into the specific one.
     */
    protected String getErrorMessagePackageNotFound() {

        Context context = getContext();
        String packageName = mPackageName;

        return TextUtils.isEmpty(packageName) ?
                context.getString(R.string.error_dsm_related_package_not_found) :
                context.getString(R.string.error_dsm_package_not_found, packageName);
    }

    /**
     * Tests run in order, so a NotLoginException, being a WebApiErrorException, takes the first
     * branch and gets the server's message rather than a short or long login text. Any exception
     * not matched by the earlier branches goes through the class table with network-unavailable as
     * the default, where the general interpreter defaults to a system error.
     */
    @Override
    public String interpreteException(Exception e) {

        Context context = getContext();
        String errMsg = context.getString(R.string.error_system);

        if (e instanceof WebApiErrorException) {

            errMsg = interpreteWebApiErrorException((WebApiErrorException) e);

        } else if (e instanceof JsonSyntaxException) {

            // An unparsable response body is reported as the network being unavailable rather than
            // as a system error.
            errMsg = context.getString(R.string.error_network_not_available);

        } else if (e instanceof NoPackageException) {

            errMsg = getErrorMessagePackageNotFound();

        } else {// handle remaining exceptions

            errMsg = context.getString(
                    getResIdForConnectionException(e, R.string.error_network_not_available));
        }

        return errMsg;
    }

    /**
     * Always returns the carried message, so unlike the general interpreter a no-permission error
     * is not replaced by the code-formatted text.
     */
    @Override
    protected String interpreteWebApiErrorException(WebApiErrorException exception) {

        return exception.getErrorMessage();
    }

    /**
     * Null input yields an empty string. Checks run top to bottom and the first true predicate
     * picks the text, so order decides overlaps: a QuickConnect or relay failure comes before a
     * certificate mismatch, which comes before wrong credentials, and no-permission comes before
     * the OTP cases. If nothing matches, the generic error string is returned.
     */
    @Override
    public String interpreteNotLoginExceptionForShort(NotLoginException exception) {

        if (exception == null) {

            return "";
        }

        Context context = getContext();

        // Example: an auth failure on a re-login instance passes the QuickConnect and certificate
        // tests and gives error__login__wrong_password, while the same exception on a first-login
        // instance gives the account-and-password text. Both password-expired cases share one
        // status string, and isNoPermissionError comes from WebApiErrorException rather than from
        // the login predicates.
        String errMsg =
                exception.isQuickConnectFailed() ?
                        context.getString(R.string.error_network_unavailable) :
                        exception.isCertificateDiffer() ?
                                context.getString(R.string.error_certificate_is_replaced) :
                                exception.isAuthFail() ?
                                        mIsRelogin ?
                                                context.getString(R.string.error__login__wrong_password) :
                                                context.getString(
                                                        R.string.error__login__wrong_account_password) :
                                        exception.isNoPermissionError() ?
                                                context.getString(R.string.error__login__session_timeout) :
                                                exception.isOtpRequire() ?
                                                        context.getString(R.string.error__login__otp_required) :
                                                        exception.isOtpInvalid() ?
                                                                context.getString(R.string.error__login__otp_incorrect) :
                                                                exception.isInvalidPortalPort() ?
                                                                        context.getString(
                                                                                R.string.error__login__auth_port_invalid) :
                                                                        exception.isOtpForced() ?
                                                                                context.getString(
                                                                                        R.string.error__login__otp_enforced) :
                                                                                exception.isMaxTries() ?
                                                                                        context.getString(
                                                                                                R.string.error__login__max_tries) :
                                                                                        exception.isPwdExpiredCantChange() ?
                                                                                                context.getString(
                                                                                                        R.string.status_error_pwd_expired) :
                                                                                                exception.isPwdExpired() ?
                                                                                                        context.getString(
                                                                                                                R.string.status_error_pwd_expired) :
                                                                                                        exception.isPwdMustChange() ?
                                                                                                                context.getString(
                                                                                                                        R.string.status_error_pwd_must_change) :
                                                                                                                exception.isAccLocked() ?
                                                                                                                        context.getString(
                                                                                                                                R.string.status_error_account_locked) :
                                                                                                                        context.getString(
                                                                                                                                R.string.error);

        return errMsg;
    }

    /**
     * Same ordered-chain scheme as the short form with action-oriented texts, and null again
     * yields an empty string. It splits the QuickConnect family: a disabled relay tunnel has its
     * own text, an unknown QuickConnect id or missing server info share the not-enabled text, and
     * isRelayOthers is not tested, so such an error continues down the chain and may end at the
     * generic text.
     */
    @Override
    public String interpreteNotLoginExceptionForLong(NotLoginException exception) {

        if (exception == null) {

            return "";
        }

        Context context = getContext();

        // The certificate branch formats the received fingerprint into the replace-certificate
        // prompt, relying on isCertificateDiffer having just confirmed that the exception is
        // attached. No-permission also depends on the re-login flag here, giving a session-timeout
        // action on re-login and a no-privilege action otherwise. Example: a NotLoginException
        // built from a CertificateFingerprintException with no relay or QuickConnect flags reaches
        // the certificate branch and shows the replace-certificate confirmation.
        String errMsg =
                exception.isRelayTunnelDisabled() ?
                        context.getString(R.string.error_tunnel_disabled) :
                        exception.isQuickConnectIdNotFound() ||
                                exception.isQuickConnectNoServerInfo() ?
                                context.getString(R.string.error_quick_connect_not_enabled) :
                                exception.isCertificateDiffer() ?
                                        context.getString(R.string.replace_certificate_confirm,
                                                exception.getCertificateFingerprintException()
                                                        .getReceivedFingerprint()) :
                                        exception.isAuthFail() ?
                                                mIsRelogin ?
                                                        context.getString(
                                                                R.string.error__login__wrong_password__action) :
                                                        context.getString(
                                                                R.string.error__login__wrong_account_password__action) :
                                                exception.isNoPermissionError() ?
                                                        mIsRelogin ?
                                                                context.getString(
                                                                        R.string.error__login__session_timeout__action) :
                                                                context.getString(
                                                                        R.string.error__login__no_privilege__action) :
                                                        exception.isOtpRequire() ?
                                                                context.getString(
                                                                        R.string.error__login__otp_required__action) :
                                                                exception.isOtpInvalid() ?
                                                                        context.getString(
                                                                                R.string.error__login__otp_incorrect__action) :
                                                                        exception.isInvalidPortalPort() ?
                                                                                context.getString(
                                                                                        R.string.error__login__auth_port_invalid__action) :
                                                                                exception.isOtpForced() ?
                                                                                        context.getString(
                                                                                                R.string.error__login__otp_enforced__action) :
                                                                                        exception.isMaxTries() ?
                                                                                                context.getString(
                                                                                                        R.string.error__login__max_tries__action) :
                                                                                                exception.isPwdExpiredCantChange() ?
                                                                                                        context.getString(
                                                                                                                R.string.error_pwd_expired) :
                                                                                                        exception.isPwdExpired() ?
                                                                                                                context.getString(
                                                                                                                        R.string.error_pwd_expired) :
                                                                                                                exception.isPwdMustChange() ?
                                                                                                                        context.getString(
                                                                                                                                R.string.error_pwd_must_change) :
                                                                                                                        exception.isAccLocked() ?
                                                                                                                                context.getString(
                                                                                                                                        R.string.error_account_locked) :
                                                                                                                                context.getString(
                                                                                                                                        R.string.error);

        return errMsg;
    }
}
