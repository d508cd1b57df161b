/*
 * Builds MembersAdapter instances through Dagger providers. Each get call fetches a fragment,
 * account manager and preferences helper from the held providers and passes them to a new adapter,
 * so no instance is reused across calls.
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v4.app.Fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MembersAdapter_Factory implements Factory<MembersAdapter> {
  private final Provider<Fragment> fragmentProvider;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public MembersAdapter_Factory(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    this.fragmentProvider = fragmentProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public MembersAdapter get() {
    // Nothing is cached here; any scoping depends on the providers passed to create.
    return provideInstance(fragmentProvider, accountManagerProvider, preferencesHelperProvider);
  }

  public static MembersAdapter provideInstance(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    return new MembersAdapter(
        fragmentProvider.get(), accountManagerProvider.get(), preferencesHelperProvider.get());
  }

  public static MembersAdapter_Factory create(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    return new MembersAdapter_Factory(
        fragmentProvider, accountManagerProvider, preferencesHelperProvider);
  }

  /**
   * Builds an adapter directly from the given dependencies, without going through providers.
   */
  public static MembersAdapter newMembersAdapter(
      Fragment fragment, AccountManager accountManager, PreferencesHelper preferencesHelper) {
    return new MembersAdapter(fragment, accountManager, preferencesHelper);
  }
}
