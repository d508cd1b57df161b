/*
 * Creates AutocompleteAdapter instances for Dagger from providers of its three constructor
 * arguments. get asks each provider for a value and builds a new adapter on every call. create
 * wraps a set of providers in a factory, and newAutocompleteAdapter builds an adapter directly
 * from values already at hand.
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v4.app.Fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AutocompleteAdapter_Factory implements Factory<AutocompleteAdapter> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<AccountManager> accountManagerProvider;
  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public AutocompleteAdapter_Factory(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    this.fragmentProvider = fragmentProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public AutocompleteAdapter get() {
    // Nothing is cached, so each call returns a distinct adapter even when the providers return
    // the same objects.
    return provideInstance(fragmentProvider, accountManagerProvider, preferencesHelperProvider);
  }

  public static AutocompleteAdapter provideInstance(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    // Provider values are drawn in constructor order: fragment, account manager, then preferences
    // helper.
    return new AutocompleteAdapter(
        fragmentProvider.get(),
        accountManagerProvider.get(),
        preferencesHelperProvider.get());
  }

  public static AutocompleteAdapter_Factory create(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    return new AutocompleteAdapter_Factory(
        fragmentProvider,
        accountManagerProvider,
        preferencesHelperProvider);
  }

  public static AutocompleteAdapter newAutocompleteAdapter(
      Fragment fragment, AccountManager am, PreferencesHelper preferencesHelper) {
    return new AutocompleteAdapter(
        fragment,
        am,
        preferencesHelper);
  }
}
