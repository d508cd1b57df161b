/*
 * Builds a CreateReminderPresenter on demand: get() takes an AccountManager from its provider,
 * constructs the presenter with it and runs the members injector on the result before returning
 * it. create wraps the two dependency sources in a new factory.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class CreateReminderPresenter_Factory implements Factory<CreateReminderPresenter> {
  private final MembersInjector<CreateReminderPresenter> createReminderPresenterMembersInjector;
  private final Provider<AccountManager> accountManagerProvider;

  public CreateReminderPresenter_Factory(
      MembersInjector<CreateReminderPresenter> createReminderPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider) {
    // Asserts run only with assertions enabled, so without them a null here shows up only on the
    // first get().
    assert createReminderPresenterMembersInjector != null;
    this.createReminderPresenterMembersInjector = createReminderPresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public CreateReminderPresenter get() {
    return MembersInjectors.injectMembers(
        createReminderPresenterMembersInjector,
        new CreateReminderPresenter(accountManagerProvider.get()));
  }

  public static Factory<CreateReminderPresenter> create(
      MembersInjector<CreateReminderPresenter> createReminderPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider) {
    return new CreateReminderPresenter_Factory(
        createReminderPresenterMembersInjector, accountManagerProvider);
  }

  /**
   * Constructs the presenter straight from an AccountManager already in hand, with no provider
   * lookup and no members injection, so anything the injector would set stays unset.
   */
  public static CreateReminderPresenter newCreateReminderPresenter(AccountManager accountManager) {
    return new CreateReminderPresenter(accountManager);
  }
}
