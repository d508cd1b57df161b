/*
 * Fills SchedulePostAdapter's fields from an AccountManager provider and a PreferencesHelper
 * provider that are passed in at construction. injectMembers sets both fields in one call. The
 * static inject methods each set a single field to a value the caller gives, without any provider.
 * mCommonViewBinder has only such a static setter, so injectMembers never sets it.
 */
package com.zalvono.dschat.ui.adapter;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SchedulePostAdapter_MembersInjector implements MembersInjector<SchedulePostAdapter> {
  private final Provider<AccountManager> mAccountManagerProvider;
  private final Provider<PreferencesHelper> mPreferenceHelperProvider;

  public SchedulePostAdapter_MembersInjector(Provider<AccountManager> mAccountManagerProvider, Provider<PreferencesHelper> mPreferenceHelperProvider) {
    // These checks run only when JVM assertions are enabled, so otherwise a null provider is
    // stored and fails later in injectMembers.
    assert mAccountManagerProvider != null;
    this.mAccountManagerProvider = mAccountManagerProvider;
    assert mPreferenceHelperProvider != null;
    this.mPreferenceHelperProvider = mPreferenceHelperProvider;
  }

  public static MembersInjector<SchedulePostAdapter> create(Provider<AccountManager> mAccountManagerProvider, Provider<PreferencesHelper> mPreferenceHelperProvider) {
    return new SchedulePostAdapter_MembersInjector(mAccountManagerProvider, mPreferenceHelperProvider);
  }

  @Override
  public void injectMembers(SchedulePostAdapter instance) {
    // An explicit message replaces the bare exception a field write on null would raise.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on each injection, so whether adapters share an instance depends on the
    // provider's binding.
    instance.mAccountManager = mAccountManagerProvider.get();
    instance.mPreferenceHelper = mPreferenceHelperProvider.get();
  }

  public static void injectMAccountManager(SchedulePostAdapter instance, AccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }

  public static void injectMPreferenceHelper(SchedulePostAdapter instance, PreferencesHelper mPreferenceHelper) {
    instance.mPreferenceHelper = mPreferenceHelper;
  }

  public static void injectMCommonViewBinder(SchedulePostAdapter instance, CommonViewBinder mCommonViewBinder) {
    instance.mCommonViewBinder = mCommonViewBinder;
  }
}
