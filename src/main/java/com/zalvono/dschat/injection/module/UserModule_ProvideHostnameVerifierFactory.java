/*
 * Supplies a HostnameVerifier to Dagger by passing each get() call on to
 * UserModule.provideHostnameVerifier. The OkHttpClient factory in this package takes a provider of
 * this type.
 */
package com.zalvono.dschat.injection.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.net.ssl.HostnameVerifier;

public final class UserModule_ProvideHostnameVerifierFactory implements Factory<HostnameVerifier> {
  private final UserModule module;

  public UserModule_ProvideHostnameVerifierFactory(UserModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public HostnameVerifier get() {
    // A null verifier throws NullPointerException here with the message below. No verifier is
    // cached between calls.
    return Preconditions.checkNotNull(
        module.provideHostnameVerifier(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<HostnameVerifier> create(UserModule module) {
    return new UserModule_ProvideHostnameVerifierFactory(module);
  }
}
