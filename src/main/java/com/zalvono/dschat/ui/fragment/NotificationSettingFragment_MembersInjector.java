/*
 * Fills NotificationSettingFragment's mPreferencesHelper through Dagger's MembersInjector
 * contract. create and the constructor keep the provider, and injectMembers asks it for a value on
 * each call.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotificationSettingFragment_MembersInjector implements MembersInjector<NotificationSettingFragment> {
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;

  public NotificationSettingFragment_MembersInjector(Provider<PreferencesHelper> mPreferencesHelperProvider) {  
    // The assert only runs when assertions are enabled, so otherwise a null provider is kept and
    // fails later when injectMembers calls get.
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
  }

  public static MembersInjector<NotificationSettingFragment> create(Provider<PreferencesHelper> mPreferencesHelperProvider) {  
      return new NotificationSettingFragment_MembersInjector(mPreferencesHelperProvider);
  }

  @Override
  public void injectMembers(NotificationSettingFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
  }

  /**
   * Sets the field directly without the provider, and a null value is stored as given.
   */
  public static void injectMPreferencesHelper(NotificationSettingFragment instance, PreferencesHelper mPreferencesHelper) {  
    instance.mPreferencesHelper = mPreferencesHelper;
  }
}
