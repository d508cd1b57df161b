/*
 * Supplies VoteAdapter instances to Dagger through constructor injection. get takes a value from
 * each of the three providers on every call and passes them to the constructor, so each call
 * builds a new adapter. create wraps the providers in a factory. newVoteAdapter builds an adapter
 * from objects the caller already has, without any provider.
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v4.app.Fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VoteAdapter_Factory implements Factory<VoteAdapter> {
  /**
   * The providers are kept instead of their values, so values are fetched only when an adapter is
   * built.
   */
  private final Provider<Fragment> fragmentAndFragmentProvider;
  private final Provider<AccountManager> accountManagerAndAccountManagerProvider;
  private final Provider<PreferencesHelper> preferencesHelperAndPreferencesHelperProvider;

  public VoteAdapter_Factory(
      Provider<Fragment> fragmentAndFragmentProvider,
      Provider<AccountManager> accountManagerAndAccountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperAndPreferencesHelperProvider) {
    this.fragmentAndFragmentProvider = fragmentAndFragmentProvider;
    this.accountManagerAndAccountManagerProvider = accountManagerAndAccountManagerProvider;
    this.preferencesHelperAndPreferencesHelperProvider = preferencesHelperAndPreferencesHelperProvider;
  }

  @Override
  public VoteAdapter get() {
    return provideInstance(fragmentAndFragmentProvider, accountManagerAndAccountManagerProvider, preferencesHelperAndPreferencesHelperProvider);
  }

  public static VoteAdapter provideInstance(
      Provider<Fragment> fragmentAndFragmentProvider,
      Provider<AccountManager> accountManagerAndAccountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperAndPreferencesHelperProvider) {
    // Arguments follow the constructor's parameter order; the constructor reads the current user
    // id from the PreferencesHelper at this point.
    return new VoteAdapter(fragmentAndFragmentProvider.get(), accountManagerAndAccountManagerProvider.get(), preferencesHelperAndPreferencesHelperProvider.get());
  }

  public static VoteAdapter_Factory create(
      Provider<Fragment> fragmentAndFragmentProvider,
      Provider<AccountManager> accountManagerAndAccountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperAndPreferencesHelperProvider) {
    return new VoteAdapter_Factory(fragmentAndFragmentProvider, accountManagerAndAccountManagerProvider, preferencesHelperAndPreferencesHelperProvider);
  }

  /**
   * Calls the constructor directly with the given objects and uses no providers.
   */
  public static VoteAdapter newVoteAdapter(Fragment fragment, AccountManager accountManager, PreferencesHelper preferencesHelper) {
    return new VoteAdapter(fragment, accountManager, preferencesHelper);
  }
}
