/*
 * Dagger Factory for ReadStatusAdapter that uses three providers: Fragment, AccountManager and
 * PreferencesHelper. get() delegates to provideInstance, which calls get() on each provider and
 * builds a new adapter on every call. create only stores the providers, and newReadStatusAdapter
 * skips providers and takes ready instances.
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v4.app.Fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReadStatusAdapter_Factory implements Factory<ReadStatusAdapter> {
  private final Provider<Fragment> fragmentProvider;

  private final Provider<AccountManager> mAccountManagerProvider;

  private final Provider<PreferencesHelper> mPreferencesHelperProvider;

  /**
   * Only stores the providers; none of them is resolved until get() or provideInstance runs.
   */
  public ReadStatusAdapter_Factory(Provider<Fragment> fragmentProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider) {
    this.fragmentProvider = fragmentProvider;
    this.mAccountManagerProvider = mAccountManagerProvider;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
  }

  @Override
  public ReadStatusAdapter get() {
    return provideInstance(fragmentProvider, mAccountManagerProvider, mPreferencesHelperProvider);
  }

  public static ReadStatusAdapter provideInstance(Provider<Fragment> fragmentProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider) {
    // Values are passed by position in the order fragment, account manager, preferences helper,
    // matching the parameters of newReadStatusAdapter.
    return new ReadStatusAdapter(
        fragmentProvider.get(), mAccountManagerProvider.get(), mPreferencesHelperProvider.get());
  }

  public static ReadStatusAdapter_Factory create(Provider<Fragment> fragmentProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider) {
    return new ReadStatusAdapter_Factory(
        fragmentProvider, mAccountManagerProvider, mPreferencesHelperProvider);
  }

  public static ReadStatusAdapter newReadStatusAdapter(Fragment fragment,
      AccountManager mAccountManager, PreferencesHelper mPreferencesHelper) {
    return new ReadStatusAdapter(fragment, mAccountManager, mPreferencesHelper);
  }
}
