/*
 * Builds SocketHelper instances for dependency injection by holding one javax.inject Provider per
 * constructor argument and pulling a value from each whenever get is called. The static create
 * method and the constructor take the same nine providers in the same order, and get passes their
 * values to SocketHelper in that order. Adding or reordering a SocketHelper dependency therefore
 * needs matching changes in all three places. Whether the resulting objects share dependencies or
 * get new ones on each call depends on the providers passed in, not on this class.
 */
package com.zalvono.dschat.data.remote;

import android.content.Context;

import com.google.gson.Gson;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.DatabaseHelper;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.local.SpannableParser;

import dagger.internal.Factory;

import io.socket.client.Socket;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class SocketHelper_Factory implements Factory<SocketHelper> {

    private final Provider<Context> contextProvider;
    private final Provider<Socket> socketProvider;
    private final Provider<DatabaseHelper> databaseHelperProvider;
    private final Provider<PreferencesHelper> preferencesHelperProvider;
    private final Provider<Gson> gsonProvider;
    private final Provider<WebApiService> webApiServiceProvider;
    private final Provider<ApiManager> apiManagerProvider;
    private final Provider<SpannableParser> spannableParserProvider;
    private final Provider<OkHttpClient> okHttpClientProvider;

    public SocketHelper_Factory(
            Provider<Context> contextProvider,
            Provider<Socket> socketProvider,
            Provider<DatabaseHelper> databaseHelperProvider,
            Provider<PreferencesHelper> preferencesHelperProvider,
            Provider<Gson> gsonProvider,
            Provider<WebApiService> webApiServiceProvider,
            Provider<ApiManager> apiManagerProvider,
            Provider<SpannableParser> spannableParserProvider,
            Provider<OkHttpClient> okHttpClientProvider) {
        // These assert checks only run when the JVM has assertions enabled; otherwise a null
        // provider is stored and only fails later, when get calls it.
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert socketProvider != null;
        this.socketProvider = socketProvider;
        assert databaseHelperProvider != null;
        this.databaseHelperProvider = databaseHelperProvider;
        assert preferencesHelperProvider != null;
        this.preferencesHelperProvider = preferencesHelperProvider;
        assert gsonProvider != null;
        this.gsonProvider = gsonProvider;
        assert webApiServiceProvider != null;
        this.webApiServiceProvider = webApiServiceProvider;
        assert apiManagerProvider != null;
        this.apiManagerProvider = apiManagerProvider;
        assert spannableParserProvider != null;
        this.spannableParserProvider = spannableParserProvider;
        this.okHttpClientProvider = okHttpClientProvider;
    }

    @Override
    public SocketHelper get() {
        // Each call reads every provider once, in the order of the SocketHelper constructor
        // parameters. A provider that returns null passes null into that parameter.
        return new SocketHelper(
                contextProvider.get(),
                socketProvider.get(),
                databaseHelperProvider.get(),
                preferencesHelperProvider.get(),
                gsonProvider.get(),
                webApiServiceProvider.get(),
                apiManagerProvider.get(),
                spannableParserProvider.get(),
                okHttpClientProvider.get());
    }

    /**
     * A static entry point equivalent to calling the constructor, returning the instance typed as
     * the Factory interface.
     */
    public static Factory<SocketHelper> create(
            Provider<Context> contextProvider,
            Provider<Socket> socketProvider,
            Provider<DatabaseHelper> databaseHelperProvider,
            Provider<PreferencesHelper> preferencesHelperProvider,
            Provider<Gson> gsonProvider,
            Provider<WebApiService> webApiServiceProvider,
            Provider<ApiManager> apiManagerProvider,
            Provider<SpannableParser> spannableParserProvider,
            Provider<OkHttpClient> okHttpClientProvider) {
        return new SocketHelper_Factory(
                contextProvider,
                socketProvider,
                databaseHelperProvider,
                preferencesHelperProvider,
                gsonProvider,
                webApiServiceProvider,
                apiManagerProvider,
                spannableParserProvider,
                okHttpClientProvider);
    }
}
