/*
 * Fills the service's three @Inject fields from stored javax.inject providers when injectMembers
 * is called. The constructor and create only keep the providers. Each injectMembers call takes one
 * value from every provider, and the static inject methods set a single field directly.
 */
package com.zalvono.dschat.service;

import com.google.gson.Gson;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.vo.chat.NotificationVo;

import dagger.MembersInjector;

import java.util.List;

import javax.inject.Provider;

public final class ChinaPushTaskIntentService_MembersInjector implements MembersInjector<ChinaPushTaskIntentService> {
  private final Provider<PreferencesHelper> preferencesHelperProvider;
  private final Provider<Gson> gsonProvider;
  private final Provider<List<NotificationVo>> notificationsProvider;

  /**
   * The null checks are Java assertions, so they run only when assertions are enabled.
   */
  public ChinaPushTaskIntentService_MembersInjector(Provider<PreferencesHelper> preferencesHelperProvider, Provider<Gson> gsonProvider, Provider<List<NotificationVo>> notificationsProvider) {  
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert notificationsProvider != null;
    this.notificationsProvider = notificationsProvider;
  }

  public static MembersInjector<ChinaPushTaskIntentService> create(Provider<PreferencesHelper> preferencesHelperProvider, Provider<Gson> gsonProvider, Provider<List<NotificationVo>> notificationsProvider) {  
      return new ChinaPushTaskIntentService_MembersInjector(preferencesHelperProvider, gsonProvider, notificationsProvider);
  }

  @Override
  public void injectMembers(ChinaPushTaskIntentService instance) {  
    // An explicit check makes a null target fail before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each field gets whatever its provider returns on this call; whether services share one
    // notifications list depends on how that provider is bound.
    instance.preferencesHelper = preferencesHelperProvider.get();
    instance.gson = gsonProvider.get();
    instance.notifications = notificationsProvider.get();
  }

  /**
   * Sets one field directly, without going through a provider.
   */
  public static void injectPreferencesHelper(ChinaPushTaskIntentService instance, PreferencesHelper preferencesHelper) {
    instance.preferencesHelper = preferencesHelper;
  }

  public static void injectGson(ChinaPushTaskIntentService instance, Gson gson) {
    instance.gson = gson;
  }

  public static void injectNotifications(ChinaPushTaskIntentService instance, List<NotificationVo> notifications) {
    instance.notifications = notifications;
  }
}
