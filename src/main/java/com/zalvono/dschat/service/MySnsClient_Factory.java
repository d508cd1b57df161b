/*
 * Builds a fresh MySnsClient on every get() call by reading one value from each of five providers,
 * passing them to the constructor, then handing the instance to a members injector. The create()
 * helper supplies the providers and a no-op injector, so clients built through it receive only
 * constructor injection.
 */
package com.zalvono.dschat.service;

import android.content.Context;

import com.google.gson.Gson;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class MySnsClient_Factory implements Factory<MySnsClient> {
  private final MembersInjector<MySnsClient> mySnsClientMembersInjector;
  private final Provider<Context> contextProvider;
  private final Provider<OkHttpClient> clientProvider;
  private final Provider<PreferencesHelper> preferencesHelperProvider;
  private final Provider<ApiManager> apiManagerProvider;
  private final Provider<Gson> gsonProvider;

  public MySnsClient_Factory(
      MembersInjector<MySnsClient> mySnsClientMembersInjector,
      Provider<Context> contextProvider,
      Provider<OkHttpClient> clientProvider,
      Provider<PreferencesHelper> preferencesHelperProvider,
      Provider<ApiManager> apiManagerProvider,
      Provider<Gson> gsonProvider) {
    // These checks run only when JVM assertions are enabled; otherwise a null provider is stored
    // and get() throws NullPointerException when it reaches it.
    assert mySnsClientMembersInjector != null;
    this.mySnsClientMembersInjector = mySnsClientMembersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert clientProvider != null;
    this.clientProvider = clientProvider;
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
    assert apiManagerProvider != null;
    this.apiManagerProvider = apiManagerProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public MySnsClient get() {
    // Provider values are read in constructor parameter order, then the injector runs on the
    // finished instance; with the noOp injector from create() the instance comes back exactly as
    // constructed.
    return MembersInjectors.injectMembers(
        mySnsClientMembersInjector,
        new MySnsClient(
            contextProvider.get(),
            clientProvider.get(),
            preferencesHelperProvider.get(),
            apiManagerProvider.get(),
            gsonProvider.get()));
  }

  public static Factory<MySnsClient> create(
      Provider<Context> contextProvider,
      Provider<OkHttpClient> clientProvider,
      Provider<PreferencesHelper> preferencesHelperProvider,
      Provider<ApiManager> apiManagerProvider,
      Provider<Gson> gsonProvider) {
    // Pairs the given providers with a no-op members injector, for when MySnsClient needs nothing
    // injected beyond its constructor.
    return new MySnsClient_Factory(
        MembersInjectors.<MySnsClient>noOp(),
        contextProvider,
        clientProvider,
        preferencesHelperProvider,
        apiManagerProvider,
        gsonProvider);
  }
}
