/*
 * Supplies the Socket from UserModule.provideSocket to Dagger. Each get() first pulls an
 * OkHttpClient from its provider and then hands it to the module through proxyProvideSocket, which
 * throws NullPointerException on a null socket. The client provider decides whether that client is
 * shared or new.
 */
package com.zalvono.dschat.injection.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.socket.client.Socket;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class UserModule_ProvideSocketFactory implements Factory<Socket> {
  private final UserModule module;
  private final Provider<OkHttpClient> okHttpClientProvider;

  public UserModule_ProvideSocketFactory(UserModule module, Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Socket get() {
    // The provider is resolved on every call, not once at construction.
    return proxyProvideSocket(module, okHttpClientProvider.get());
  }

  public static UserModule_ProvideSocketFactory create(UserModule module, Provider<OkHttpClient> okHttpClientProvider) {
    return new UserModule_ProvideSocketFactory(module, okHttpClientProvider);
  }

  public static Socket proxyProvideSocket(UserModule instance, OkHttpClient okHttpClient) {
    return Preconditions.checkNotNull(
        instance.provideSocket(okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
