/*
 * Turns an OkHttpClient into a StreamService for Dagger. Each get() fetches a client from
 * clientProvider and passes it to UserModule.provideStreamService, rejecting a null service.
 */
package com.zalvono.dschat.injection.module;

import com.zalvono.dschat.data.remote.StreamService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class UserModule_ProvideStreamServiceFactory implements Factory<StreamService> {
  private final UserModule module;
  private final Provider<OkHttpClient> clientProvider;

  public UserModule_ProvideStreamServiceFactory(
      UserModule module,
      Provider<OkHttpClient> clientProvider) {
    assert module != null;
    this.module = module;
    // Only the provider is kept, so no client is requested until get() runs. The assert is skipped
    // when assertions are disabled.
    assert clientProvider != null;
    this.clientProvider = clientProvider;
  }

  @Override
  public StreamService get() {
    return Preconditions.checkNotNull(
        module.provideStreamService(clientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<StreamService> create(
      UserModule module,
      Provider<OkHttpClient> clientProvider) {
    return new UserModule_ProvideStreamServiceFactory(module, clientProvider);
  }
}
