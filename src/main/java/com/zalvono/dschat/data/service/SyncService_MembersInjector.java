/*
 * Fills the four dependency fields of a SyncService from Dagger providers. The constructor stores
 * one provider per field. injectMembers then calls get() on each provider once and assigns the
 * results in a fixed order. The static inject methods set a single field from a value the caller
 * passes in, with no provider involved.
 */
package com.zalvono.dschat.data.service;

import android.content.Context;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SyncService_MembersInjector implements MembersInjector<SyncService> {
  private final Provider<Context> mContextProvider;
  private final Provider<AccountManager> mAccountManagerProvider;
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;
  private final Provider<ApiManager> mApiManagerProvider;

  public SyncService_MembersInjector(Provider<Context> mContextProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<ApiManager> mApiManagerProvider) {  
    // These asserts run only when Java assertions are enabled; otherwise a null provider is stored
    // and fails later, when injectMembers calls get() on it.
    assert mContextProvider != null;
    this.mContextProvider = mContextProvider;  
    assert mAccountManagerProvider != null;
    this.mAccountManagerProvider = mAccountManagerProvider;  
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;  
    assert mApiManagerProvider != null;
    this.mApiManagerProvider = mApiManagerProvider;
  }

  /**
   * This static factory does the same as calling the constructor with the same four providers.
   */
  public static MembersInjector<SyncService> create(Provider<Context> mContextProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<ApiManager> mApiManagerProvider) {  
      return new SyncService_MembersInjector(mContextProvider, mAccountManagerProvider, mPreferencesHelperProvider, mApiManagerProvider);
  }

  @Override
  public void injectMembers(SyncService instance) {  
    // The null check runs before any provider is asked for a value, so a null target causes no
    // get() calls.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Every injection asks each provider again, so whether two services share an instance depends
    // on the provider.
    instance.mContext = mContextProvider.get();  
    instance.mAccountManager = mAccountManagerProvider.get();  
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();  
    instance.mApiManager = mApiManagerProvider.get();
  }

  /**
   * These setters do not check for null, so a null instance throws NullPointerException when the
   * field is assigned.
   */
  public static void injectMContext(SyncService instance, Context mContext) {
    instance.mContext = mContext;
  }

  public static void injectMAccountManager(SyncService instance, AccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }

  public static void injectMPreferencesHelper(SyncService instance, PreferencesHelper mPreferencesHelper) {
    instance.mPreferencesHelper = mPreferencesHelper;
  }

  public static void injectMApiManager(SyncService instance, ApiManager mApiManager) {
    instance.mApiManager = mApiManager;
  }
}
