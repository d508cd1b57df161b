/*
 * Supplies the X509TrustManager from UserModule.provideTrustManager to Dagger, asking the module
 * on every get() and throwing NullPointerException on a null result. The constructor's assert runs
 * only when assertions are enabled.
 */
package com.zalvono.dschat.injection.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.net.ssl.X509TrustManager;

public final class UserModule_ProvideTrustManagerFactory implements Factory<X509TrustManager> {
  private final UserModule module;

  public UserModule_ProvideTrustManagerFactory(UserModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public X509TrustManager get() {
    return Preconditions.checkNotNull(
        module.provideTrustManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<X509TrustManager> create(UserModule module) {
    return new UserModule_ProvideTrustManagerFactory(module);
  }
}
