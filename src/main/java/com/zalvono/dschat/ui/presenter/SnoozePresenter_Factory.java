/*
 * Dagger factory that builds a new SnoozePresenter on each get(). It passes the AccountManager and
 * PreferencesHelper from their providers in constructor order, then runs the members injector on
 * the presenter before returning it.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class SnoozePresenter_Factory implements Factory<SnoozePresenter> {
  private final MembersInjector<SnoozePresenter> snoozePresenterMembersInjector;
  private final Provider<AccountManager> accountManagerProvider;
  private final Provider<PreferencesHelper> preferencesHelperProvider;
  
  public SnoozePresenter_Factory(MembersInjector<SnoozePresenter> snoozePresenterMembersInjector, Provider<AccountManager> accountManagerProvider, Provider<PreferencesHelper> preferencesHelperProvider) {  
    // Null checks happen only with Java assertions enabled. Otherwise a null argument is stored
    // and the first get() fails with a NullPointerException.
    assert snoozePresenterMembersInjector != null;
    this.snoozePresenterMembersInjector = snoozePresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public SnoozePresenter get() {    
    // Each provider is asked once per get(), so the presenter receives whatever instance each
    // provider returns at that moment.
    return MembersInjectors.injectMembers(snoozePresenterMembersInjector, new SnoozePresenter(accountManagerProvider.get(), preferencesHelperProvider.get()));
  }

  public static Factory<SnoozePresenter> create(MembersInjector<SnoozePresenter> snoozePresenterMembersInjector, Provider<AccountManager> accountManagerProvider, Provider<PreferencesHelper> preferencesHelperProvider) {    
    return new SnoozePresenter_Factory(snoozePresenterMembersInjector, accountManagerProvider, preferencesHelperProvider);
  }
}
