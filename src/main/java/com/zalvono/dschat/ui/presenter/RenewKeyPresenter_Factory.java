/*
 * Supplies RenewKeyPresenter objects for Dagger by pulling an AccountManager and a
 * PreferencesHelper from their providers and passing both to the constructor. The new presenter
 * then goes through the members injector, so its field or method injection is done before get
 * returns it. The providers and injector are set once in the constructor and reused on every call.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class RenewKeyPresenter_Factory implements Factory<RenewKeyPresenter> {
  private final MembersInjector<RenewKeyPresenter> renewKeyPresenterMembersInjector;
  private final Provider<AccountManager> accountManagerProvider;
  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public RenewKeyPresenter_Factory(MembersInjector<RenewKeyPresenter> renewKeyPresenterMembersInjector, Provider<AccountManager> accountManagerProvider, Provider<PreferencesHelper> preferencesHelperProvider) {  
    // Assertions guard against null arguments only when assertions are enabled at runtime.
    assert renewKeyPresenterMembersInjector != null;
    this.renewKeyPresenterMembersInjector = renewKeyPresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public RenewKeyPresenter get() {  
    // Providers are queried in constructor-argument order, AccountManager before
    // PreferencesHelper, and a fresh presenter is built on each call because this factory keeps no
    // instance.
    return MembersInjectors.injectMembers(renewKeyPresenterMembersInjector, new RenewKeyPresenter(accountManagerProvider.get(), preferencesHelperProvider.get()));
  }

  /**
   * Static entry point that wraps the same three arguments in a new factory.
   */
  public static Factory<RenewKeyPresenter> create(MembersInjector<RenewKeyPresenter> renewKeyPresenterMembersInjector, Provider<AccountManager> accountManagerProvider, Provider<PreferencesHelper> preferencesHelperProvider) {  
    return new RenewKeyPresenter_Factory(renewKeyPresenterMembersInjector, accountManagerProvider, preferencesHelperProvider);
  }
}
