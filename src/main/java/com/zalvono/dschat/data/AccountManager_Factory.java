/*
 * Builds AccountManager instances for Dagger injection. Twelve Provider objects are captured once,
 * either through the constructor or the static create method, with one provider for each
 * AccountManager constructor dependency. Each get() call then asks every provider for a value and
 * passes the results to the AccountManager constructor. The providers are the only state this
 * class holds, and they are never replaced after construction.
 */
package com.zalvono.dschat.data;

import android.content.Context;

import com.google.gson.Gson;
import com.zalvono.dschat.data.local.DatabaseHelper;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.local.SpannableParser;
import com.zalvono.dschat.data.remote.SocketHelper;
import com.zalvono.dschat.data.remote.StreamService;
import com.zalvono.dschat.data.remote.WebApiService;
import com.zalvono.dschat.service.MySnsFlowHelper;
import com.zalvono.dschat.util.DownloadCache;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class AccountManager_Factory implements Factory<AccountManager> {
  /**
   * Each field holds the source for one AccountManager constructor argument; the value is only
   * asked for inside get(), never at construction time.
   */
  private final Provider<Context> contextProvider;
  private final Provider<OkHttpClient> okHttpClientProvider;
  private final Provider<WebApiService> webApiServiceProvider;
  private final Provider<StreamService> streamServiceProvider;
  private final Provider<ApiManager> apiManagerProvider;
  private final Provider<DatabaseHelper> databaseHelperProvider;
  private final Provider<PreferencesHelper> preferencesHelperProvider;
  private final Provider<MySnsFlowHelper> snsFlowHelperProvider;
  private final Provider<Gson> gsonProvider;
  private final Provider<DownloadCache> downloadCacheProvider;
  private final Provider<SocketHelper> socketHelperProvider;
  private final Provider<SpannableParser> spannableParserProvider;

  /**
   * Stores each provider without calling it, so no dependency is created before the first get().
   * An assert only runs when the JVM has assertions enabled. Without them, a null provider is
   * accepted here and surfaces later as a NullPointerException when get() calls it.
   */
  public AccountManager_Factory(
      Provider<Context> contextProvider, Provider<OkHttpClient> okHttpClientProvider, 
      Provider<WebApiService> webApiServiceProvider, Provider<StreamService> streamServiceProvider, 
      Provider<ApiManager> apiManagerProvider, Provider<DatabaseHelper> databaseHelperProvider, 
      Provider<PreferencesHelper> preferencesHelperProvider, 
      Provider<MySnsFlowHelper> snsFlowHelperProvider, 
      Provider<Gson> gsonProvider, 
      Provider<DownloadCache> downloadCacheProvider, 
      Provider<SocketHelper> socketHelperProvider, 
      Provider<SpannableParser> spannableParserProvider) {  
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert okHttpClientProvider != null;
    this.okHttpClientProvider = okHttpClientProvider;
    assert webApiServiceProvider != null;
    this.webApiServiceProvider = webApiServiceProvider;
    assert streamServiceProvider != null;
    this.streamServiceProvider = streamServiceProvider;
    assert apiManagerProvider != null;
    this.apiManagerProvider = apiManagerProvider;
    assert databaseHelperProvider != null;
    this.databaseHelperProvider = databaseHelperProvider;
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
    assert snsFlowHelperProvider != null;
    this.snsFlowHelperProvider = snsFlowHelperProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert downloadCacheProvider != null;
    this.downloadCacheProvider = downloadCacheProvider;
    assert socketHelperProvider != null;
    this.socketHelperProvider = socketHelperProvider;
    assert spannableParserProvider != null;
    this.spannableParserProvider = spannableParserProvider;
  }

  @Override
  public AccountManager get() {  
    // Every call to get() asks all twelve providers again, in the listed order, and builds a new
    // AccountManager. Whether two results share an OkHttpClient, Gson or DatabaseHelper depends on
    // how the supplied providers are scoped, not on this class. The argument order must match the
    // AccountManager constructor's parameter order.
    return new AccountManager(
        contextProvider.get(), okHttpClientProvider.get(), webApiServiceProvider.get(), streamServiceProvider.get(), apiManagerProvider.get(), databaseHelperProvider.get(), preferencesHelperProvider.get(), snsFlowHelperProvider.get(), gsonProvider.get(), downloadCacheProvider.get(), socketHelperProvider.get(), spannableParserProvider.get());
  }

  /**
   * Returns the factory typed as the Factory interface. It only forwards the same twelve
   * providers, in the same order, to the constructor, so its null handling is the same.
   */
  public static Factory<AccountManager> create(
      Provider<Context> contextProvider, Provider<OkHttpClient> okHttpClientProvider, 
      Provider<WebApiService> webApiServiceProvider, Provider<StreamService> streamServiceProvider, 
      Provider<ApiManager> apiManagerProvider, Provider<DatabaseHelper> databaseHelperProvider, 
      Provider<PreferencesHelper> preferencesHelperProvider, 
      Provider<MySnsFlowHelper> snsFlowHelperProvider, 
      Provider<Gson> gsonProvider, 
      Provider<DownloadCache> downloadCacheProvider, 
      Provider<SocketHelper> socketHelperProvider, 
      Provider<SpannableParser> spannableParserProvider) {  
    return new AccountManager_Factory(
        contextProvider, okHttpClientProvider, webApiServiceProvider, streamServiceProvider, apiManagerProvider, databaseHelperProvider, preferencesHelperProvider, snsFlowHelperProvider, gsonProvider, downloadCacheProvider, socketHelperProvider, spannableParserProvider);
  }
}
