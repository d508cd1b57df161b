/*
 * Builds a NotificationHelper for Dagger from two inputs. Each get() first pulls a Context and a
 * PreferencesHelper from their providers, then passes both to
 * PushModule.provideNotificationHelper. The fields hold the providers, not their values, so every
 * call fetches its inputs again. A null helper is rejected.
 */
package com.zalvono.dschat.injection.module;

import android.content.Context;

import com.zalvono.dschat.data.local.NotificationHelper;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PushModule_ProvideNotificationHelperFactory implements Factory<NotificationHelper> {
  private final PushModule module;
  private final Provider<Context> contextProvider;
  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public PushModule_ProvideNotificationHelperFactory(
      PushModule module,
      Provider<Context> contextProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public NotificationHelper get() {
    // Java evaluates arguments left to right, so the Context is fetched before the
    // PreferencesHelper. Whatever scoping those providers apply decides whether the same instances
    // come back each time.
    return Preconditions.checkNotNull(
        module.provideNotificationHelper(contextProvider.get(), preferencesHelperProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<NotificationHelper> create(
      PushModule module,
      Provider<Context> contextProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    return new PushModule_ProvideNotificationHelperFactory(module, contextProvider, preferencesHelperProvider);
  }
}
