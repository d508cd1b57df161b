/*
 * Dagger factory for NotificationHelper. get passes the Context and PreferencesHelper from its
 * stored providers to the constructor, create wraps a pair of providers, and newNotificationHelper
 * builds a helper from ready values. Each get call constructs a new helper, and on Android O and
 * later each construction registers the notification channel again.
 */
package com.zalvono.dschat.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationHelper_Factory implements Factory<NotificationHelper> {
  private final Provider<Context> contextProvider;

  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public NotificationHelper_Factory(
      Provider<Context> contextProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    this.contextProvider = contextProvider;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public NotificationHelper get() {
    return provideInstance(contextProvider, preferencesHelperProvider);
  }

  public static NotificationHelper provideInstance(
      Provider<Context> contextProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    // Both providers are read at call time, so each instance receives whatever Context and
    // PreferencesHelper they supply at that moment.
    return new NotificationHelper(contextProvider.get(), preferencesHelperProvider.get());
  }

  public static NotificationHelper_Factory create(
      Provider<Context> contextProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    return new NotificationHelper_Factory(contextProvider, preferencesHelperProvider);
  }

  public static NotificationHelper newNotificationHelper(Context context,
      PreferencesHelper preferencesHelper) {
    return new NotificationHelper(context, preferencesHelper);
  }
}
