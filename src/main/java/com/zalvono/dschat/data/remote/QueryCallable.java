/*
 * Sends one request for the server's API description and returns the parsed answer along with the
 * URL it came from. The constructor builds a dedicated OkHttp client with 30-second timeouts, the
 * relay interceptor and a TLS context whose trust manager is the object from
 * MyVerifyCertsManager.getInstance(); construction also sets that object's verify and
 * legal-certificate flags. call() blocks on the request, parses the JSON into a QueryVo, validates
 * it and then optionally sleeps for the delay from setDelay. getCall() exposes the OkHttp Call
 * created by the latest call(), so it is null until call() has started.
 */
package com.zalvono.dschat.data.remote;

import android.util.Pair;

import com.google.gson.Gson;
import com.zalvono.certmanager.MyVerifyCertsManager;
import com.zalvono.dschat.data.vo.QueryVo;
import com.zalvono.dschat.util.LogUtil;
import com.zalvono.dschat.util.VoUtil;
import com.zalvono.sylib.interceptor.RelayInterceptor;
import com.zalvono.sylib.util.IOUtils;

import java.io.Reader;
import java.net.URL;
import java.security.SecureRandom;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.conn.ssl.AbstractVerifier;
import org.apache.http.conn.ssl.StrictHostnameVerifier;

public class QueryCallable implements Callable<Pair<URL, QueryVo>> {
    private static final String TAG = QueryCallable.class.getSimpleName();

    private final URL mUrl;
    private final OkHttpClient mClient;

    private Call mCall;
    /**
     * In milliseconds; the default -1, like any value up to 0, means call() does not sleep at all.
     */
    private long mDelay = -1;

    public QueryCallable(URL url, boolean isDomain) {
        mUrl = url;

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS);

        httpClient.addInterceptor(new RelayInterceptor());

        // If any TLS step throws, the error is only logged and the client is still built, keeping
        // whatever settings were applied before the failure.
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            final MyVerifyCertsManager myVerifyCertsManager = MyVerifyCertsManager.getInstance();
            myVerifyCertsManager.setNeedVerifyCertificate(isDomain);
            // Reset to true before the client exists, so the flag can only be cleared by a
            // hostname mismatch seen on this client's connections.
            myVerifyCertsManager.setIsLegalCertificate(true);

            sslContext.init(null, new TrustManager[]{myVerifyCertsManager}, new SecureRandom());

            // Domain URLs get strict hostname checking; otherwise a mismatch is caught, clears the
            // legal-certificate flag and lets verify return normally instead of throwing.
            if(isDomain)
                httpClient.hostnameVerifier(new StrictHostnameVerifier());
            else {
                httpClient.hostnameVerifier(new AbstractVerifier() {
                    @Override
                    public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
                        try {
                            super.verify(host, cns, subjectAlts, true);
                        } catch (SSLException e) {
                            myVerifyCertsManager.setIsLegalCertificate(false);
                            e.printStackTrace();
                        }
                    }
                });
            }
            httpClient.sslSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            LogUtil.e(TAG, "QueryCallable() failed: ", e);
        }

        mClient = httpClient.build();
    }

    public void setDelay(long time, TimeUnit unit) {
        // Converts to milliseconds, e.g. setDelay(2, TimeUnit.SECONDS) stores 2000.
        mDelay = unit.toMillis(time);
    }

    @Override
    public Pair<URL, QueryVo> call() throws Exception {
        HttpUrl httpurl = HttpUrl.get(mUrl)
            .newBuilder()
            .addPathSegments("webapi/query.cgi")
            .build();
        FormBody body = new FormBody.Builder()
            .add("api", "SYNO.API.Info")
            .add("method", "query")
            .add("version", Integer.toString(1))
            .add("query", "all")
            .build();
        Request request = new Request.Builder().url(httpurl).post(body).build();

        // Stored before execute() blocks, so getCall() can return this call from another thread
        // while the request is still running.
        mCall = mClient.newCall(request);


        Response response = mCall.execute();

        Reader reader = null;

        try {
            reader = response.body().charStream();

            QueryVo result = new Gson().fromJson(reader, QueryVo.class);
            // The parsed result is checked against the SYNO.API.Info name before the delay or
            // return.
            VoUtil.validate("SYNO.API.Info", result);

            // The sleep comes after the body has been read, so it delays only the returned result,
            // not the network request.
            if (mDelay > 0)
                Thread.sleep(mDelay);

            return new Pair<>(mUrl, result);
        } finally {
            // Closing happens in finally, so the reader is closed on both the return path and any
            // exception after it was opened.
            IOUtils.closeSilently(reader);
        }
    }


    public Call getCall() { return mCall; }
}
