/*
 * Dagger module for one signed-in account, holding the application context and the account whose
 * base URL every network object targets. The trust manager and hostname verifier read the
 * "verify_certificate" preference and feed the OkHttpClient. That client then backs the web API
 * service, the stream service, the Socket.IO socket and Glide's URL loading. All providers are
 * user scoped, so one account scope shares one client and one cookie jar. The trust manager resets
 * the shared MyVerifyCertsManager's legal-certificate flag to true, and the lenient hostname
 * verifier sets it to false on a mismatch.
 */
package com.zalvono.dschat.injection.module;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.zalvono.certmanager.MyVerifyCertsManager;
import com.zalvono.dschat.data.model.MyAccount;
import com.zalvono.dschat.data.remote.StreamService;
import com.zalvono.dschat.data.remote.SynoSharedPrefsCookiePersistor;
import com.zalvono.dschat.data.remote.WebApiService;
import com.zalvono.dschat.data.remote.interceptor.RetryInterceptor;
import com.zalvono.dschat.injection.scope.UserScope;
import com.zalvono.sylib.interceptor.RelayInterceptor;
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;

import dagger.Module;
import dagger.Provides;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.InputStream;
import java.net.URI;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.apache.http.conn.ssl.AbstractVerifier;
import org.apache.http.conn.ssl.StrictHostnameVerifier;

@Module
public class UserModule {
    private final Context mContext;
    private final MyAccount mMyAccount;

    public UserModule(Context context, MyAccount myAccount) {
        // Keeps the application context rather than the one passed in, so the module never holds
        // on to an activity.
        mContext = context.getApplicationContext();
        mMyAccount = myAccount;
    }

    @UserScope
    @Provides
    MyAccount provideLinkUser() {
        return mMyAccount;
    }

    @UserScope
    @Provides
    OkHttpClient provideOkHttpClient(X509TrustManager trustManager, HostnameVerifier hostnameVerifier) {
        // Cookies go through a SharedPreferences-backed persistor, and both timeouts are 30
        // seconds. The relay interceptor is added before the retry interceptor, so OkHttp runs it
        // first on each outgoing request.
        CookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SynoSharedPrefsCookiePersistor(mContext));
        OkHttpClient.Builder okhttpBuilder = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS).cookieJar(cookieJar);
        okhttpBuilder.addInterceptor(new RelayInterceptor());
        okhttpBuilder.addInterceptor(new RetryInterceptor(mContext));

        try {
            // TLS is initialised with only the injected trust manager, so MyVerifyCertsManager
            // decides which certificates are accepted. If any step here throws, the builder keeps
            // OkHttp's default socket factory and hostname verifier.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            okhttpBuilder.hostnameVerifier(hostnameVerifier);
            okhttpBuilder.sslSocketFactory(sslContext.getSocketFactory());
        }catch (Exception e){}

        OkHttpClient okHttpClient = okhttpBuilder.build();
        // Registering the client with Glide makes GlideUrl image loads use the same cookies,
        // interceptors and TLS settings.
        Glide.get(mContext).register(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(okHttpClient));
        return okHttpClient;
    }

    @UserScope
    @Provides
    WebApiService provideWebApiService(OkHttpClient okHttpClient) {
        return WebApiService.Creator.newService(okHttpClient, mMyAccount.baseUrl);
    }

    @UserScope
    @Provides
    StreamService provideStreamService(OkHttpClient okHttpClient) {
        return StreamService.Creator.newService(okHttpClient, mMyAccount.baseUrl);
    }

    @UserScope
    @Provides
    Socket provideSocket(OkHttpClient okHttpClient) {
        String uri = mMyAccount.baseUrl.resolve("/").toString();
        String basePath = mMyAccount.baseUrl.encodedPath();
        URI mRealURI = HttpUrl.parse(RelayUtil.getRealURL(uri)).uri();
        IO.Options opts = new IO.Options();
        opts.path = basePath + "sc/socket.io";
        opts.query = "client=mobile";
        // Polling is listed first, so Socket.IO connects by long-polling and may then upgrade.
        // Both the global defaults and these options point at the shared client, so either
        // transport uses its cookies and TLS setup.
        opts.transports = new String[]{"polling", "websocket"};
        IO.setDefaultOkHttpWebSocketFactory(okHttpClient);
        IO.setDefaultOkHttpCallFactory(okHttpClient);
        opts.callFactory = okHttpClient;
        opts.webSocketFactory = okHttpClient;
        return IO.socket(mRealURI,opts);
    }

    @UserScope
    @Provides
    X509TrustManager provideTrustManager(){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The preference is false when unset. Setting the legal flag to true here clears any
        // earlier mark from the lenient verifier, so each new user scope starts out marked legal.
        boolean needVerifyCertificate = sharedPref.getBoolean("verify_certificate", false);
        final MyVerifyCertsManager mVerifyCertsManager = MyVerifyCertsManager.getInstance();
        mVerifyCertsManager.setNeedVerifyCertificate(needVerifyCertificate);
        mVerifyCertsManager.setIsLegalCertificate(true);
        return mVerifyCertsManager;
    }

    @UserScope
    @Provides
    HostnameVerifier provideHostnameVerifier(){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean needVerifyCertificate = sharedPref.getBoolean("verify_certificate", false);
        final MyVerifyCertsManager myVerifyCertsManager = MyVerifyCertsManager.getInstance();
        // With verification on, strict matching rejects a mismatch. Otherwise the AbstractVerifier
        // subclass still runs strict matching (the final true argument), but it catches the
        // SSLException, records it on the shared certs manager and lets the connection continue.
        HostnameVerifier hostnameVerifier = needVerifyCertificate ? new StrictHostnameVerifier() :
            new AbstractVerifier(){
                @Override
                public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
                    try {
                        super.verify(host,cns,subjectAlts,true);
                    } catch (SSLException e) {
                        myVerifyCertsManager.setIsLegalCertificate(false);
                        e.printStackTrace();
                    }
                }
            };
        return hostnameVerifier;
    }
}
