/*
 * Supplies AnonymousAdapter instances to dagger, each built from three Providers. get reads all
 * three providers again on every call, so each call builds a new adapter from the current values.
 * The static create and newAnonymousAdapter methods give the same result without an instance or
 * without Providers.
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v4.app.Fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AnonymousAdapter_Factory implements Factory<AnonymousAdapter> {
  private final Provider<Fragment> fragmentProvider;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public AnonymousAdapter_Factory(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {  
    this.fragmentProvider = fragmentProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public AnonymousAdapter get() {  
    return provideInstance(
        fragmentProvider, accountManagerProvider, preferencesHelperProvider);
  }

  /**
   * Calls each provider's get once and passes the results to the adapter constructor.
   */
  public static AnonymousAdapter provideInstance(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {  
    return new AnonymousAdapter(
        fragmentProvider.get(), accountManagerProvider.get(), preferencesHelperProvider.get());
  }

  public static AnonymousAdapter_Factory create(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {  
    return new AnonymousAdapter_Factory(
        fragmentProvider, accountManagerProvider, preferencesHelperProvider);
  }

  /**
   * Builds the adapter directly from ready values, with no Provider involved.
   */
  public static AnonymousAdapter newAnonymousAdapter(
      Fragment fragment, AccountManager accountManager, PreferencesHelper preferencesHelper) {  
    return new AnonymousAdapter(fragment, accountManager, preferencesHelper);
  }
}
