/*
 * Fills the mPreferencesHelper field of an already constructed ApiManager, either from a stored
 * provider through injectMembers or from a value handed directly to the static
 * injectMPreferencesHelper.
 */
package com.zalvono.dschat.data;

import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ApiManager_MembersInjector implements MembersInjector<ApiManager> {
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;

  public ApiManager_MembersInjector(Provider<PreferencesHelper> mPreferencesHelperProvider) {  
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
  }

  public static MembersInjector<ApiManager> create(Provider<PreferencesHelper> mPreferencesHelperProvider) {  
      return new ApiManager_MembersInjector(mPreferencesHelperProvider);
  }

  @Override
  public void injectMembers(ApiManager instance) {  
    // The explicit check fails fast with a descriptive message before the provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
  }

  /**
   * Bypasses the provider and the null check, so a null instance fails on the field write without
   * that message, and a null helper is stored as given.
   */
  public static void injectMPreferencesHelper(
      ApiManager instance, PreferencesHelper mPreferencesHelper) {
    instance.mPreferencesHelper = mPreferencesHelper;
  }
}
