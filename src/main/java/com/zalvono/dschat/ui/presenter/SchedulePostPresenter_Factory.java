/*
 * Creates SchedulePostPresenter objects for Dagger. Each get call fetches an AccountManager from
 * its provider, builds the presenter with it, and passes the object through the members injector
 * before handing it back. The injector and provider are stored once at construction and used for
 * every later call.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class SchedulePostPresenter_Factory implements Factory<SchedulePostPresenter> {
  private final MembersInjector<SchedulePostPresenter> schedulePostPresenterMembersInjector;
  private final Provider<AccountManager> accountManagerProvider;

  public SchedulePostPresenter_Factory(MembersInjector<SchedulePostPresenter> schedulePostPresenterMembersInjector, Provider<AccountManager> accountManagerProvider) {  
    // Null checks here are assertions and have no effect unless assertions are enabled.
    assert schedulePostPresenterMembersInjector != null;
    this.schedulePostPresenterMembersInjector = schedulePostPresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public SchedulePostPresenter get() {  
    // This factory caches nothing, so every call yields a new presenter, though the AccountManager
    // provider may hand back a shared one.
    return MembersInjectors.injectMembers(schedulePostPresenterMembersInjector, new SchedulePostPresenter(accountManagerProvider.get()));
  }

  /**
   * Same as calling the constructor, but returns the Factory interface type.
   */
  public static Factory<SchedulePostPresenter> create(MembersInjector<SchedulePostPresenter> schedulePostPresenterMembersInjector, Provider<AccountManager> accountManagerProvider) {  
    return new SchedulePostPresenter_Factory(schedulePostPresenterMembersInjector, accountManagerProvider);
  }
}
