/*
 * Builds an OkHttpClient for Dagger from an X509TrustManager and a HostnameVerifier. Both arrive
 * as providers held in fields. Each get() pulls one of each and passes them to
 * UserModule.provideOkHttpClient, so the client's TLS handling rests on what those providers
 * return. The StreamService and WebApiService factories take a Provider of OkHttpClient as their
 * input.
 */
package com.zalvono.dschat.injection.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public final class UserModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final UserModule module;
  private final Provider<X509TrustManager> trustManagerProvider;
  private final Provider<HostnameVerifier> hostnameVerifierProvider;

  public UserModule_ProvideOkHttpClientFactory(
      UserModule module,
      Provider<X509TrustManager> trustManagerProvider,
      Provider<HostnameVerifier> hostnameVerifierProvider) {
    assert module != null;
    this.module = module;
    assert trustManagerProvider != null;
    this.trustManagerProvider = trustManagerProvider;
    assert hostnameVerifierProvider != null;
    this.hostnameVerifierProvider = hostnameVerifierProvider;
  }

  @Override
  public OkHttpClient get() {
    // The trust manager is obtained before the hostname verifier. A null client throws
    // NullPointerException.
    return Preconditions.checkNotNull(
        module.provideOkHttpClient(trustManagerProvider.get(), hostnameVerifierProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient> create(
      UserModule module,
      Provider<X509TrustManager> trustManagerProvider,
      Provider<HostnameVerifier> hostnameVerifierProvider) {
    return new UserModule_ProvideOkHttpClientFactory(module, trustManagerProvider, hostnameVerifierProvider);
  }
}
