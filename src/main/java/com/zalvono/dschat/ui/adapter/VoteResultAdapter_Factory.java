/*
 * Dagger factory for VoteResultAdapter. It stores three providers, and on each get it pulls a
 * Fragment, AccountManager and PreferencesHelper from them and constructs a new adapter, so each
 * get call builds a separate instance.
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v4.app.Fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VoteResultAdapter_Factory implements Factory<VoteResultAdapter> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<AccountManager> accountManagerProvider;
  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public VoteResultAdapter_Factory(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    this.fragmentProvider = fragmentProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public VoteResultAdapter get() {
    // Providers are read at call time, not when the factory is created, so each adapter gets
    // whatever they supply at that moment.
    return provideInstance(fragmentProvider, accountManagerProvider, preferencesHelperProvider);
  }

  public static VoteResultAdapter provideInstance(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    return new VoteResultAdapter(fragmentProvider.get(), accountManagerProvider.get(), preferencesHelperProvider.get());
  }

  /**
   * Static entry point that only wraps the providers; nothing is resolved until get is called.
   */
  public static VoteResultAdapter_Factory create(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    return new VoteResultAdapter_Factory(fragmentProvider, accountManagerProvider, preferencesHelperProvider);
  }

  /**
   * Builds an adapter from dependencies that are already resolved, bypassing the providers.
   */
  public static VoteResultAdapter newVoteResultAdapter(
      Fragment newFragment,
      AccountManager newAccountManager,
      PreferencesHelper preferencesHelper) {
    return new VoteResultAdapter(newFragment, newAccountManager, preferencesHelper);
  }
}
