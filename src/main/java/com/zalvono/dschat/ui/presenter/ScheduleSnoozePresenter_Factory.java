/*
 * Produces ScheduleSnoozePresenter objects for Dagger. get takes an AccountManager from the
 * provider, supplies it to the constructor, and then lets the members injector fill any injected
 * members of the new presenter before returning it. The stored injector and provider are shared
 * across all get calls on one factory.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class ScheduleSnoozePresenter_Factory implements Factory<ScheduleSnoozePresenter> {
  private final MembersInjector<ScheduleSnoozePresenter> scheduleSnoozePresenterMembersInjector;
  private final Provider<AccountManager> accountManagerProvider;

  public ScheduleSnoozePresenter_Factory(MembersInjector<ScheduleSnoozePresenter> scheduleSnoozePresenterMembersInjector, Provider<AccountManager> accountManagerProvider) {  
    // Both null checks run only when the JVM has assertions enabled.
    assert scheduleSnoozePresenterMembersInjector != null;
    this.scheduleSnoozePresenterMembersInjector = scheduleSnoozePresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public ScheduleSnoozePresenter get() {  
    // The constructor must run before member injection, since the injector works on an existing
    // object, and no presenter is reused between calls.
    return MembersInjectors.injectMembers(scheduleSnoozePresenterMembersInjector, new ScheduleSnoozePresenter(accountManagerProvider.get()));
  }

  public static Factory<ScheduleSnoozePresenter> create(MembersInjector<ScheduleSnoozePresenter> scheduleSnoozePresenterMembersInjector, Provider<AccountManager> accountManagerProvider) {  
    return new ScheduleSnoozePresenter_Factory(scheduleSnoozePresenterMembersInjector, accountManagerProvider);
  }
}
