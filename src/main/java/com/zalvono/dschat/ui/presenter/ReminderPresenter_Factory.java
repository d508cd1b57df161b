/*
 * Builds ReminderPresenter objects for Dagger: get takes an AccountManager from its provider,
 * passes it to the constructor, then runs the members injector on the new object before returning
 * it. Both collaborators are fixed at construction and shared by every get call.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class ReminderPresenter_Factory implements Factory<ReminderPresenter> {
  private final MembersInjector<ReminderPresenter> reminderPresenterMembersInjector;
  private final Provider<AccountManager> accountManagerProvider;

  public ReminderPresenter_Factory(MembersInjector<ReminderPresenter> reminderPresenterMembersInjector, Provider<AccountManager> accountManagerProvider) {  
    // These null checks are Java assertions, so they fire only when the JVM runs with assertions
    // enabled.
    assert reminderPresenterMembersInjector != null;
    this.reminderPresenterMembersInjector = reminderPresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public ReminderPresenter get() {  
    // Constructor injection happens first, and member injection second, on the finished object.
    return MembersInjectors.injectMembers(reminderPresenterMembersInjector, new ReminderPresenter(accountManagerProvider.get()));
  }

  public static Factory<ReminderPresenter> create(MembersInjector<ReminderPresenter> reminderPresenterMembersInjector, Provider<AccountManager> accountManagerProvider) {  
    return new ReminderPresenter_Factory(reminderPresenterMembersInjector, accountManagerProvider);
  }
}
