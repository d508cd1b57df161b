/*
 * Builds VoteUsersAdapter instances for Dagger from providers of its three dependencies. get asks
 * each provider for a value on every call and builds a fresh adapter. The static helpers build one
 * either from providers or from values already resolved.
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v4.app.Fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VoteUsersAdapter_Factory implements Factory<VoteUsersAdapter> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<AccountManager> accountManagerProvider;
  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public VoteUsersAdapter_Factory(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {  
    this.fragmentProvider = fragmentProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  /**
   * No caching: each call returns a new adapter.
   */
  @Override
  public VoteUsersAdapter get() {  
    return provideInstance(fragmentProvider, accountManagerProvider, preferencesHelperProvider);
  }
  
  /**
   * Values are fetched in constructor order: fragment, account manager, preferences helper.
   */
  public static VoteUsersAdapter provideInstance(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {  
    return new VoteUsersAdapter(fragmentProvider.get(), accountManagerProvider.get(), preferencesHelperProvider.get());
  }

  /**
   * Only stores the providers; nothing is resolved until get is called.
   */
  public static VoteUsersAdapter_Factory create(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {  
    return new VoteUsersAdapter_Factory(fragmentProvider, accountManagerProvider, preferencesHelperProvider);
  }

  /**
   * Builds an adapter straight from resolved dependencies, skipping the providers.
   */
  public static VoteUsersAdapter newVoteUsersAdapter(
      Fragment fragment, AccountManager accountManager, PreferencesHelper preferencesHelper) {  
    return new VoteUsersAdapter(fragment, accountManager, preferencesHelper);
  }
}
