/*
 * Sends OkHttp requests whose host RelayUtil reports as a QuickConnect ID to the real URL resolved
 * for that ID, keeping the original path and query and passing the original host in the
 * SYNO-REQUEST-HOST header. The relay record for the host is looked up or created, and
 * RelayManager fetches a fresh real URL when the record has none or its scheme differs from the
 * request's. Certificate verification is a flag shared through the MyVerifyCertsManager singleton;
 * intercept may switch it off for one proceed and puts the earlier value back afterwards.
 */
package com.zalvono.sylib.interceptor;

import com.zalvono.certmanager.MyVerifyCertsManager;
import com.zalvono.sylib.syhttp3.relay.RelayManager;
import com.zalvono.sylib.syhttp3.relay.RelayRecord;
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;

import java.io.IOException;
import java.net.URL;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RelayInterceptor implements Interceptor {

    private static final String TAG = RelayInterceptor.class.getSimpleName();
    /**
     * Extra request http header for indicate host name
     */
    static final String SYNO_REQUEST_HOST = "SYNO-REQUEST-HOST";

    /**
     * Singleton taken once at construction and used only for the refetch in intercept.
     */
    private final RelayManager mRelayManager = RelayManager.getInstance();

    /**
     * Writes the shared singleton flag, so it affects every request that reads it, not only those
     * passing through this interceptor.
     */
    public void setVerifyCertificate(boolean isVerify) {
        verifyCertificate(isVerify);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        URL originURL = request.url().url();
        String protocol = originURL.getProtocol();
        String host = originURL.getHost();
        boolean isHttps = protocol.equalsIgnoreCase("https");

        if (!RelayUtil.isQuickConnectId(host)) {
            return chain.proceed(request);
        }

        RelayRecord relayRecord = RelayUtil.getRelayRecord(host);
        if (relayRecord == null) {
            relayRecord = RelayUtil.newRelayRecord(host, isHttps);
        }
        URL realUrl = relayRecord.getRealURL();

        // A scheme mismatch also forces a refetch; for example, a record resolved over http is not
        // reused for an https request. The record returned by newRelayRecord here is discarded,
        // and the one from fetchRealURL is used.
        if (realUrl == null || !realUrl.getProtocol().equals(protocol)) {
            RelayUtil.newRelayRecord(host, isHttps);
            relayRecord = mRelayManager.fetchRealURL(host);
            realUrl = relayRecord.getRealURL();
        }

        URL url = new URL(realUrl.getProtocol(), realUrl.getHost(), realUrl.getPort(), originURL.getFile());
        request = request.newBuilder()
                .header(SYNO_REQUEST_HOST, host)
                .url(url)
                .build();

        // skip certificate verification for this connectivity type, for this request only
        boolean skipVerify = relayRecord.getConnectivity() == 7;
        // Read before any change so the finally block can restore exactly this value.
        boolean wasVerify = MyVerifyCertsManager.getInstance().isNeedVerifyCertificate();
        if (skipVerify) {
            verifyCertificate(false);
        }

        Response response;
        try {
            response = chain.proceed(request);
        } finally {
            if (skipVerify) {
                verifyCertificate(wasVerify);
            }
        }

        return response;
    }

    private void verifyCertificate(boolean isVerify) {
        MyVerifyCertsManager cManager = MyVerifyCertsManager.getInstance();
        cManager.setNeedVerifyCertificate(isVerify);
    }

}
