/*
 * Fills the two injectable fields of an App instance from a pair of providers. injectMembers takes
 * one value from each provider and passes it to a static setter, which assigns the field directly.
 * The fields therefore have to be reachable from this package.
 */
package com.zalvono.dschat;

import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.util.PushUtil;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class App_MembersInjector implements MembersInjector<App> {
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;
  private final Provider<PushUtil> mPushUtilProvider;

  public App_MembersInjector(Provider<PreferencesHelper> mPreferencesHelperProvider, Provider<PushUtil> mPushUtilProvider) {
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
    this.mPushUtilProvider = mPushUtilProvider;
  }

  public static MembersInjector<App> create(Provider<PreferencesHelper> mPreferencesHelperProvider, Provider<PushUtil> mPushUtilProvider) {
    return new App_MembersInjector(mPreferencesHelperProvider, mPushUtilProvider);
  }

  @Override
  public void injectMembers(App instance) {
    injectMPreferencesHelper(instance, mPreferencesHelperProvider.get());
    injectMPushUtil(instance, mPushUtilProvider.get());
  }

  public static void injectMPreferencesHelper(App instance, PreferencesHelper mPreferencesHelper) {
    instance.mPreferencesHelper = mPreferencesHelper;
  }

  public static void injectMPushUtil(App instance, PushUtil mPushUtil) {
    instance.mPushUtil = mPushUtil;
  }
}
