/*
 * Dagger factory that builds MainPresenter from two providers. get makes a new presenter on every
 * call, taking one AccountManager and one PreferencesHelper from the providers at that moment.
 * create wraps the providers, and newMainPresenter builds a presenter from instances already at
 * hand.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainPresenter_Factory implements Factory<MainPresenter> {
  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public MainPresenter_Factory(
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    this.accountManagerProvider = accountManagerProvider;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public MainPresenter get() {
    return provideInstance(accountManagerProvider, preferencesHelperProvider);
  }

  public static MainPresenter provideInstance(
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    return new MainPresenter(
        accountManagerProvider.get(), preferencesHelperProvider.get());
  }

  public static MainPresenter_Factory create(
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    return new MainPresenter_Factory(accountManagerProvider, preferencesHelperProvider);
  }

  public static MainPresenter newMainPresenter(
      AccountManager accountManager, PreferencesHelper preferencesHelper) {
    return new MainPresenter(accountManager, preferencesHelper);
  }
}
