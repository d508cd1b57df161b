/*
 * Sets the three injected fields of BaiduTaskIntentService from javax.inject Providers held since
 * construction. injectMembers pulls one value from each provider per call, and the static
 * per-field methods let a caller set a single field directly.
 */
package com.zalvono.dschat.service;

import com.google.gson.Gson;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.vo.chat.NotificationVo;

import dagger.MembersInjector;

import java.util.List;

import javax.inject.Provider;

public final class BaiduTaskIntentService_MembersInjector implements MembersInjector<BaiduTaskIntentService> {
  private final Provider<PreferencesHelper> preferencesHelperProvider;
  private final Provider<Gson> gsonProvider;
  private final Provider<List<NotificationVo>> notificationsProvider;

  public BaiduTaskIntentService_MembersInjector(
      Provider<PreferencesHelper> preferencesHelperProvider,
      Provider<Gson> gsonProvider,
      Provider<List<NotificationVo>> notificationsProvider) {  
    // These checks run only when Java assertions are enabled; otherwise a null provider is kept
    // and fails later at get().
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert notificationsProvider != null;
    this.notificationsProvider = notificationsProvider;
  }

  public static MembersInjector<BaiduTaskIntentService> create(
      Provider<PreferencesHelper> preferencesHelperProvider,
      Provider<Gson> gsonProvider,
      Provider<List<NotificationVo>> notificationsProvider) {  
      return new BaiduTaskIntentService_MembersInjector(
      preferencesHelperProvider, gsonProvider, notificationsProvider);
  }

  @Override
  public void injectMembers(BaiduTaskIntentService instance) {
    // A null target is rejected before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get() again, so whether services share one list depends on how the
    // provider is bound.
    instance.preferencesHelper = preferencesHelperProvider.get();
    instance.gson = gsonProvider.get();
    instance.notifications = notificationsProvider.get();
  }

  /**
   * Assigns the given value directly, bypassing the providers and performing no null check.
   */
  public static void injectPreferencesHelper(BaiduTaskIntentService instance, PreferencesHelper preferencesHelper) {
    instance.preferencesHelper = preferencesHelper;
  }

  public static void injectGson(BaiduTaskIntentService instance, Gson gson) {
    instance.gson = gson;
  }

  public static void injectNotifications(BaiduTaskIntentService instance, List<NotificationVo> notifications) {
    instance.notifications = notifications;
  }
}
