/*
 * Fills the four injected fields of PushJobIntentService from Dagger providers. injectMembers asks
 * each provider for a value on every call. So whether two service instances share one
 * notifications list depends on how that provider is scoped. The static inject methods set a
 * single field each and skip the providers.
 */
package com.zalvono.dschat.data.service;

import com.google.gson.Gson;
import com.zalvono.dschat.data.local.NotificationHelper;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.vo.chat.NotificationVo;

import dagger.MembersInjector;

import java.util.List;

import javax.inject.Provider;

public final class PushJobIntentService_MembersInjector implements MembersInjector<PushJobIntentService> {
  private final Provider<PreferencesHelper> preferencesHelperProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<List<NotificationVo>> notificationsProvider;

  private final Provider<NotificationHelper> notificationHelperProvider;

  public PushJobIntentService_MembersInjector(
      Provider<PreferencesHelper> preferencesHelperProvider,
      Provider<Gson> gsonProvider,
      Provider<List<NotificationVo>> notificationsProvider,
      Provider<NotificationHelper> notificationHelperProvider) {
    // These are plain Java asserts, so a null provider is caught only when assertions are enabled;
    // otherwise it fails later, in injectMembers.
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert notificationsProvider != null;
    this.notificationsProvider = notificationsProvider;
    assert notificationHelperProvider != null;
    this.notificationHelperProvider = notificationHelperProvider;
  }

  public static MembersInjector<PushJobIntentService> create(
      Provider<PreferencesHelper> preferencesHelperProvider,
      Provider<Gson> gsonProvider,
      Provider<List<NotificationVo>> notificationsProvider,
      Provider<NotificationHelper> notificationHelperProvider) {
    return new PushJobIntentService_MembersInjector(
        preferencesHelperProvider, gsonProvider, notificationsProvider, notificationHelperProvider);
  }

  @Override
  public void injectMembers(PushJobIntentService instance) {
    // An explicit null check throws a clear NullPointerException instead of failing on the first
    // field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.preferencesHelper = preferencesHelperProvider.get();
    instance.gson = gsonProvider.get();
    // The notifications list this service accumulates into comes from this provider, so its scope
    // decides whether the list persists between service instances.
    instance.notifications = notificationsProvider.get();
    instance.notificationHelper = notificationHelperProvider.get();
  }

  /**
   * Sets one field directly, without a provider, for example when a single dependency is swapped
   * in tests.
   */
  public static void injectPreferencesHelper(
      PushJobIntentService instance, PreferencesHelper preferencesHelper) {
    instance.preferencesHelper = preferencesHelper;
  }

  public static void injectGson(PushJobIntentService instance, Gson gson) {
    instance.gson = gson;
  }

  public static void injectNotifications(
      PushJobIntentService instance,
      List<NotificationVo> notifications) {
    instance.notifications = notifications;
  }

  public static void injectNotificationHelper(
      PushJobIntentService instance,
      NotificationHelper notificationHelper) {
    instance.notificationHelper = notificationHelper;
  }
}
