/*
 * Fills a SplashActivity's PreferencesHelper field for Dagger, either from a stored Provider
 * queried on each injectMembers call or from a value passed straight to the static setter.
 */
package com.zalvono.dschat.ui.activity;

import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;

  public SplashActivity_MembersInjector(Provider<PreferencesHelper> mPreferencesHelperProvider) {  
    // This check runs only when JVM assertions are enabled.
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
  }

  public static MembersInjector<SplashActivity> create(Provider<PreferencesHelper> mPreferencesHelperProvider) {  
      return new SplashActivity_MembersInjector(mPreferencesHelperProvider);
  }

  @Override
  public void injectMembers(SplashActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Whether instances share one helper depends on the provider's scope.
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
  }

  /**
   * Bypasses the provider and the null check.
   */
  public static void injectMPreferencesHelper(SplashActivity instance, PreferencesHelper mPreferencesHelper) {  
    instance.mPreferencesHelper = mPreferencesHelper;
  }
}
