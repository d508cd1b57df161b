/*
 * Dagger factory for InviteAdapter: it holds providers for the fragment, AccountManager and
 * PreferencesHelper and builds adapters from them. get and provideInstance fetch one value from
 * each provider and construct a new adapter on every call. create wraps given providers in a
 * factory, and newInviteAdapter builds an adapter straight from ready values.
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v4.app.Fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InviteAdapter_Factory implements Factory<InviteAdapter> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<AccountManager> accountManagerProvider;
  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public InviteAdapter_Factory(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    this.fragmentProvider = fragmentProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public InviteAdapter get() {
    // Delegates to provideInstance, so every get call yields a separate adapter with its own user
    // list.
    return provideInstance(fragmentProvider, accountManagerProvider, preferencesHelperProvider);
  }

  public static InviteAdapter provideInstance(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    // Provider values are fetched in constructor order: fragment, then AccountManager, then
    // PreferencesHelper.
    return new InviteAdapter(
        fragmentProvider.get(), accountManagerProvider.get(), preferencesHelperProvider.get());
  }

  public static InviteAdapter_Factory create(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    return new InviteAdapter_Factory(
        fragmentProvider, accountManagerProvider, preferencesHelperProvider);
  }

  /**
   * Skips providers entirely; the caller supplies the three dependencies directly.
   */
  public static InviteAdapter newInviteAdapter(
      Fragment fragment, AccountManager accountManager, PreferencesHelper preferencesHelper) {
    return new InviteAdapter(fragment, accountManager, preferencesHelper);
  }
}
