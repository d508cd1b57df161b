/*
 * Turns any exception into a localized message: a WebApiErrorException is described from its
 * WebApiError, and every other exception is looked up by its exact class in a fixed table of
 * string resources, falling back to a generic system error. Subclasses reuse the table lookup with
 * their own default and can replace the WebApiErrorException wording.
 */
package com.zalvono.sylib.syapi.webapi.net.exceptions.interpreters;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.util.Log;

import com.zalvono.sylib.syapi.webapi.net.exceptions.NoApiException;
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException;
import com.zalvono.sylib.syapi.webapi.request.WebApiError;
import com.zalvono.sylib.syapi_common.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

public class BaseGeneralExceptionInterpreter extends BaseExceptionInterpreter {

    private static final String LOG_TAG = BaseGeneralExceptionInterpreter.class.getSimpleName();

    public BaseGeneralExceptionInterpreter(Context context) {
        super(context);
    }

    /**
     * Keyed on exact classes with no superclass walk, so an unlisted subclass such as
     * SSLPeerUnverifiedException gets the caller's default even though SSLException is listed.
     * Most network and I/O types map to the network-unavailable string, timeouts and missing files
     * get their own strings, and the security and SSL types share the SSL string.
     */
    private static final Map<Class<?>, Integer> exceptionMap =
            Collections.unmodifiableMap(new HashMap<Class<?>, Integer>() {{
                put(ConnectException.class, R.string.error_network_not_available);
                put(SocketTimeoutException.class, R.string.error_timeout);
                put(SocketException.class, R.string.error_network_not_available);
                put(UnknownHostException.class, R.string.error_network_not_available);
                put(NetworkErrorException.class, R.string.error_network_not_available);
                put(NoApiException.class, R.string.error_network_not_available);
                put(FileNotFoundException.class, R.string.error_file_not_found);
                put(IOException.class, R.string.error_network_not_available);

                put(CertificateException.class, R.string.error_ssl);
                put(SignatureException.class, R.string.error_ssl);
                put(NoSuchProviderException.class, R.string.error_ssl);
                put(InvalidKeyException.class, R.string.error_ssl);
                put(NoSuchAlgorithmException.class, R.string.error_ssl);
                put(SSLHandshakeException.class, R.string.error_ssl);
                put(SSLException.class, R.string.error_ssl);
            }});

    @Override
    public String interpreteException(Exception e) {

        getString(R.string.error_system);

        if (e instanceof WebApiErrorException) {

            return interpreteWebApiErrorException((WebApiErrorException) e);

        } else {

            return getString(getResIdForConnectionException(e, R.string.error_system));
        }
    }

    /**
     * A no-permission error is shown as a generic string formatted with its numeric code; any
     * other error shows the message carried by the WebApiError. The login interpreter overrides
     * this to always use the carried message.
     */
    protected String interpreteWebApiErrorException(WebApiErrorException e) {

        WebApiError error = e.getWebApiError();

        if (error.isNoPermissionError()) {

            return getString(R.string.error_with_code, error.getErrorCode());

        } else {

            return e.getErrorMessage();
        }
    }

    /**
     * On a miss the exception is logged with its stack trace before the default is returned; for
     * example a SocketTimeoutException gives error_timeout, while an IllegalStateException gives
     * defaultResId.
     */
    protected final int getResIdForConnectionException(Exception e, int defaultResId) {

        Class<?> exceptionClass = e.getClass();

        if (exceptionMap.containsKey(exceptionClass)) {

            return exceptionMap.get(exceptionClass);

        } else {

            Log.e(LOG_TAG, "getErrInfo: ", e);

            return defaultResId;
        }
    }
}
