/*
 * Fills the dependencies of a PushNotificationUtils object from four providers. injectMembers
 * pulls one value from each provider on every call and writes them in a fixed order: preferences
 * helper, Gson, notification list, notification helper. The static inject methods each set a
 * single field and can be called on their own. The fields are assigned directly, so they must stay
 * non-private and PushNotificationUtils must stay in this package.
 */
package com.zalvono.dschat.util;

import com.google.gson.Gson;
import com.zalvono.dschat.data.local.NotificationHelper;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.vo.chat.NotificationVo;

import dagger.MembersInjector;

import java.util.List;

import javax.inject.Provider;

public final class PushNotificationUtils_MembersInjector
    implements MembersInjector<PushNotificationUtils> {
  private final Provider<PreferencesHelper> preferencesHelperProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<List<NotificationVo>> notificationsProvider;

  private final Provider<NotificationHelper> notificationHelperProvider;

  /**
   * Providers are only stored here; values are fetched when injectMembers runs, so each injected
   * instance gets whatever its provider hands out at that moment.
   */
  public PushNotificationUtils_MembersInjector(
      Provider<PreferencesHelper> preferencesHelperProvider,
      Provider<Gson> gsonProvider,
      Provider<List<NotificationVo>> notificationsProvider,
      Provider<NotificationHelper> notificationHelperProvider) {
    this.preferencesHelperProvider = preferencesHelperProvider;
    this.gsonProvider = gsonProvider;
    this.notificationsProvider = notificationsProvider;
    this.notificationHelperProvider = notificationHelperProvider;
  }

  /**
   * Static factory with the same effect as the constructor.
   */
  public static MembersInjector<PushNotificationUtils> create(
      Provider<PreferencesHelper> preferencesHelperProvider,
      Provider<Gson> gsonProvider,
      Provider<List<NotificationVo>> notificationsProvider,
      Provider<NotificationHelper> notificationHelperProvider) {
    return new PushNotificationUtils_MembersInjector(
        preferencesHelperProvider, gsonProvider, notificationsProvider, notificationHelperProvider);
  }

  @Override
  public void injectMembers(PushNotificationUtils instance) {
    injectPreferencesHelper(instance, preferencesHelperProvider.get());
    injectGson(instance, gsonProvider.get());
    // The provided list is assigned as it is, so whether several instances share one list depends
    // on the provider.
    injectNotifications(instance, notificationsProvider.get());
    injectNotificationHelper(instance, notificationHelperProvider.get());
  }

  public static void injectPreferencesHelper(
      PushNotificationUtils instance, PreferencesHelper preferencesHelper) {
    instance.preferencesHelper = preferencesHelper;
  }

  public static void injectGson(PushNotificationUtils instance, Gson gson) {
    instance.gson = gson;
  }

  public static void injectNotifications(
      PushNotificationUtils instance, List<NotificationVo> notifications) {
    instance.notifications = notifications;
  }

  public static void injectNotificationHelper(
      PushNotificationUtils instance, NotificationHelper notificationHelper) {
    instance.notificationHelper = notificationHelper;
  }
}
