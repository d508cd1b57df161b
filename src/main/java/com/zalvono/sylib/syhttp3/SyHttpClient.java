/*
 * Keeps one lazily built OkHttpClient per instance, derived from a static base client. Each
 * synchronized setter stores its value and drops mClient, so the next getClient or newCall builds
 * a new client from the current timeouts, cookie handler and certificate choice; calls already
 * made keep the old client. getContext returns null until setContext has run.
 */
package com.zalvono.sylib.syhttp3;

import android.content.Context;

import com.zalvono.sylib.interceptor.RelayInterceptor;
import com.zalvono.sylib.syhttp3.exceptions.CertificateFingerprintException;
import com.zalvono.sylib.syhttp3.util.CertificateUtil;

import java.io.IOException;
import java.net.CookieManager;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp client of the library. All instances share one connection pool and dispatcher. Relay
 * hosts are resolved through RelayInterceptor. Without certificate verification any certificate
 * is accepted, but its fingerprint is pinned per host: the first one seen is kept in
 * CertificateUtil, and a different one later fails the call with CertificateFingerprintException
 * until the new one is accepted with CertificateUtil.putFingerprint.
 */
public class SyHttpClient {
    /**
     * newBuilder shares this client's connection pool and dispatcher, which is how cancel finds
     * calls made by any instance.
     */
    private static final OkHttpClient sBaseClient = new OkHttpClient();
    private static Context sContext;

    private CookieManager mCookieHandler;
    /**
     * Both timeouts default to 10000 ms; the setters convert from any unit, so 30 seconds becomes
     * 30000.
     */
    private long mConnectTimeoutMs = 10000;
    private long mReadTimeoutMs = 10000;
    private boolean mVerifyCertificate = true;
    private OkHttpClient mClient;

    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public synchronized void setCookieHandler(CookieManager cookieHandler) {
        mCookieHandler = cookieHandler;
        // Setting null builds the next client without a cookie jar, so OkHttp then sends and keeps
        // no cookies.
        mClient = null;
    }

    public CookieManager getCookieHandler() {
        return mCookieHandler;
    }

    public synchronized void setConnectTimeout(int timeout, TimeUnit unit) {
        mConnectTimeoutMs = unit.toMillis(timeout);
        mClient = null;
    }

    public synchronized void setReadTimeout(int timeout, TimeUnit unit) {
        mReadTimeoutMs = unit.toMillis(timeout);
        mClient = null;
    }

    public synchronized void setVerifyCertificate(boolean verifyCertificate) {
        mVerifyCertificate = verifyCertificate;
        mClient = null;
    }

    public synchronized OkHttpClient getClient() {
        if (mClient == null) {
            // RelayInterceptor is an application interceptor, so it runs once per call, ahead of
            // the network-level fingerprint check below.
            OkHttpClient.Builder builder = sBaseClient.newBuilder()
                    .connectTimeout(mConnectTimeoutMs, TimeUnit.MILLISECONDS)
                    .readTimeout(mReadTimeoutMs, TimeUnit.MILLISECONDS)
                    .addInterceptor(new RelayInterceptor());
            if (mCookieHandler != null) {
                builder.cookieJar(toCookieJar(mCookieHandler));
            }
            // Only with verification off are the trust manager, host-name check and fingerprint
            // interceptor replaced; otherwise the base client's default TLS checks stay.
            if (!mVerifyCertificate) {
                X509TrustManager trustAll = new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                };
                try {
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, new TrustManager[]{trustAll}, null);
                    builder.sslSocketFactory(sslContext.getSocketFactory(), trustAll);
                } catch (GeneralSecurityException e) {
                    // getClient declares no checked exception, so a GeneralSecurityException comes
                    // out of it as an IllegalStateException.
                    throw new IllegalStateException(e);
                }
                // Any host name passes, which leaves the pinned fingerprint as the only check tied
                // to the host.
                builder.hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
                }).addNetworkInterceptor(new Interceptor() {
                    // This is a network interceptor because only there is chain.connection()
                    // non-null with its handshake; plain HTTP has no handshake and skips the
                    // check.
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Handshake handshake = chain.connection() != null ? chain.connection().handshake() : null;
                        if (handshake != null && !handshake.peerCertificates().isEmpty()) {
                            String host = chain.request().url().host();
                            String received = CertificateUtil.computeFingerprint(handshake.peerCertificates().get(0));
                            String accepted = CertificateUtil.getFingerprint(host);
                            // The first certificate seen for a host is pinned: if host H first
                            // shows fingerprint F, a later call to H that gets G throws before its
                            // request is sent.
                            if (accepted == null) {
                                CertificateUtil.putFingerprint(host, received);
                            } else if (!accepted.equals(received)) {
                                throw new CertificateFingerprintException(host, received);
                            }
                        }
                        // Runs for every request, including those on pooled connections, so a
                        // reused connection is checked against the current pin too.
                        return chain.proceed(chain.request());
                    }
                });
            }
            mClient = builder.build();
        }
        return mClient;
    }

    public Call newCall(Request request) {
        return getClient().newCall(request);
    }

    /**
     * Cancels the queued and running calls whose request carries this tag.
     */
    public void cancel(Object tag) {
        List<Call> calls = new ArrayList<>(sBaseClient.dispatcher().queuedCalls());
        calls.addAll(sBaseClient.dispatcher().runningCalls());
        for (Call call : calls) {
            // A null tag cancels nothing. Tags are compared with equals, so equal but distinct tag
            // objects also match.
            if (tag != null && tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * Bridges OkHttp's cookies to a java.net cookie handler.
     */
    private static CookieJar toCookieJar(final CookieManager handler) {
        // Cookies go through the CookieManager as header strings: each saved cookie becomes one
        // Set-Cookie value, and loaded Cookie headers are split back into name=value pairs.
        return new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                List<String> headers = new ArrayList<>();
                for (Cookie cookie : cookies) {
                    headers.add(cookie.toString());
                }
                try {
                    // A failed save is dropped, so that cookie is simply not sent later.
                    handler.put(url.uri(), Collections.singletonMap("Set-Cookie", headers));
                } catch (IOException ignored) {
                }
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> cookies = new ArrayList<>();
                try {
                    for (Map.Entry<String, List<String>> entry
                            : handler.get(url.uri(), Collections.<String, List<String>>emptyMap()).entrySet()) {
                        if ("Cookie".equalsIgnoreCase(entry.getKey())) {
                            for (String header : entry.getValue()) {
                                // "id=1; lang=en" gives two pairs, each parsed against the request
                                // URL; any pair Cookie.parse rejects is skipped.
                                for (String pair : header.split(";")) {
                                    Cookie cookie = Cookie.parse(url, pair.trim());
                                    if (cookie != null) {
                                        cookies.add(cookie);
                                    }
                                }
                            }
                        }
                    }
                } catch (IOException ignored) {
                }
                return cookies;
            }
        };
    }
}
