/*
 * Abstract base for a push-notification client. Subclasses supply the Android context, the push
 * service provider, the registration id, the app name and version, and a device UUID. They also
 * supply the two transport methods, one sending an SNS action request and one sending a web API
 * request. The shared helpers build a device description from the build model, the app version and
 * the OS release, and turn a string into a fixed-width MD5 hex digest.
 */
package com.zalvono.sylib.syapi.sns;

import android.content.Context;
import android.os.Build;

import com.zalvono.sylib.syapi.sns.request.SnsRequest;
import com.zalvono.sylib.syapi.sns.request.SnsRequestCall;
import com.zalvono.sylib.syapi.sns.response.SnsResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.net.exceptions.NoApiException;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public abstract class SnsClient {
    @ServiceProvider
    protected abstract int getServiceProvider();

    protected abstract Context getContext();

    protected abstract String getRegistrationId();

    protected abstract String getAppName();

    protected abstract String getAppVersion();

    public abstract String getUUID();

    /**
     * Builds the device description from the running device's model, this app's version and the
     * Android release; the model is set a second time through the setter after construction.
     */
    public SnsDeviceInfo generateSnsPairClient() {
        SnsDeviceInfo client = new SnsDeviceInfo(Build.MODEL, getAppVersion(), Build.VERSION.RELEASE);
        client.setModel(Build.MODEL);
        return client;
    }

    protected String getMd5Hash(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(input.getBytes());
            BigInteger number = new BigInteger(1, messageDigest);
            // BigInteger drops leading zeros, so a digest whose first byte is 0x0a yields only 31
            // hex digits and the padding below restores the 32nd.
            String md5 = number.toString(16);
            // left-pad the hex digest with zeros to 32 characters
            return String.format(Locale.ENGLISH, "%32s", md5).replace(' ', '0');
        } catch (NoSuchAlgorithmException e) {
        }
        // Reached only when no MD5 implementation is available, in which case the input is
        // returned unhashed.
        return input;
    }

    public abstract <RequestParamsType extends SnsRequest, ResponseType extends SnsResponseVo> ResponseType doSnsRequest(
            String apiAction, SnsRequestCall<RequestParamsType, ResponseType> call);

    public abstract <ResultVo extends BasicResponseVo> ResultVo doWebApiRequest(
            ApiRequestCall<ResultVo> requestCall) throws NoApiException, IOException;
}
