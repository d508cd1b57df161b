/*
 * Dagger factory that builds an ApiManager by calling AppModule.provideApiManager with a
 * PreferencesHelper pulled from its provider on each get. The factory caches nothing, so every get
 * calls the module method again. A null result throws NullPointerException through
 * Preconditions.checkNotNull instead of being handed on.
 */
package com.zalvono.dschat.injection.module;

import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideApiManagerFactory implements Factory<ApiManager> {
  private final AppModule module;
  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public AppModule_ProvideApiManagerFactory(AppModule module, Provider<PreferencesHelper> preferencesHelperProvider) {
    this.module = module;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public ApiManager get() {
    return proxyProvideApiManager(module, preferencesHelperProvider.get());
  }

  public static AppModule_ProvideApiManagerFactory create(AppModule module, Provider<PreferencesHelper> preferencesHelperProvider) {
    return new AppModule_ProvideApiManagerFactory(module, preferencesHelperProvider);
  }

  /**
   * Static path for callers that already hold the module and the PreferencesHelper.
   */
  public static ApiManager proxyProvideApiManager(AppModule instance, PreferencesHelper preferencesHelper) {
    return Preconditions.checkNotNull(
        instance.provideApiManager(preferencesHelper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
