/*
 * Dagger members injector that fills the PreferencesHelper and AccountManager fields of a
 * PackageUpdateJobIntentService. create wraps two providers in an injector, and injectMembers
 * calls get on each provider and assigns the results to the instance. The static inject methods
 * set one field each from a value the caller passes in.
 */
package com.zalvono.dschat.data.service;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PackageUpdateJobIntentService_MembersInjector implements MembersInjector<PackageUpdateJobIntentService> {
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;
  private final Provider<AccountManager> mAccountManagerProvider;

  public PackageUpdateJobIntentService_MembersInjector(Provider<PreferencesHelper> mPreferencesHelperProvider, Provider<AccountManager> mAccountManagerProvider) {  
    // These assert checks run only when JVM assertions are enabled, so a null provider is
    // otherwise stored without complaint.
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
    assert mAccountManagerProvider != null;
    this.mAccountManagerProvider = mAccountManagerProvider;
  }

  public static MembersInjector<PackageUpdateJobIntentService> create(Provider<PreferencesHelper> mPreferencesHelperProvider, Provider<AccountManager> mAccountManagerProvider) {  
      return new PackageUpdateJobIntentService_MembersInjector(mPreferencesHelperProvider, mAccountManagerProvider);
  }

  @Override
  public void injectMembers(PackageUpdateJobIntentService instance) {  
    // A null target fails here, before either provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Both fields are filled on every call, preferences first and then the account manager.
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
    instance.mAccountManager = mAccountManagerProvider.get();
  }

  /**
   * Sets one field directly, without using any provider; a null instance throws
   * NullPointerException on the field write.
   */
  public static void injectMPreferencesHelper(PackageUpdateJobIntentService instance, PreferencesHelper mPreferencesHelper) {
    instance.mPreferencesHelper = mPreferencesHelper;
  }

  public static void injectMAccountManager(PackageUpdateJobIntentService instance, AccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }
}
