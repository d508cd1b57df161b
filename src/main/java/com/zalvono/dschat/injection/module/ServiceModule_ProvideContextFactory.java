/*
 * Supplies the Context bound by ServiceModule to Dagger. get() delegates to the static
 * proxyProvideContext, which calls the module on each request and throws NullPointerException if
 * it returns null. The static form needs only a module instance, not a factory.
 */
package com.zalvono.dschat.injection.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ServiceModule_ProvideContextFactory implements Factory<Context> {
  private final ServiceModule module;

  public ServiceModule_ProvideContextFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return proxyProvideContext(module);
  }

  public static ServiceModule_ProvideContextFactory create(ServiceModule module) {
    return new ServiceModule_ProvideContextFactory(module);
  }

  public static Context proxyProvideContext(ServiceModule instance) {
    return Preconditions.checkNotNull(
        instance.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
