/*
 * Produces a WebApiService for Dagger. On each get() it pulls an OkHttpClient from clientProvider
 * and hands it to UserModule.provideWebApiService, rejecting null results.
 */
package com.zalvono.dschat.injection.module;

import com.zalvono.dschat.data.remote.WebApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class UserModule_ProvideWebApiServiceFactory implements Factory<WebApiService> {
  private final UserModule module;
  private final Provider<OkHttpClient> clientProvider;

  public UserModule_ProvideWebApiServiceFactory(
      UserModule module,
      Provider<OkHttpClient> clientProvider) {
    assert module != null;
    this.module = module;
    assert clientProvider != null;
    this.clientProvider = clientProvider;
  }

  @Override
  public WebApiService get() {
    // The client is requested here, at call time, not at construction. A null service from the
    // module throws NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideWebApiService(clientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<WebApiService> create(
      UserModule module,
      Provider<OkHttpClient> clientProvider) {
    return new UserModule_ProvideWebApiServiceFactory(module, clientProvider);
  }
}
