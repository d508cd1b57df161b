/*
 * Supplies ProfilePresenter instances. Each get() asks the provider for an AccountManager and
 * passes it to the ProfilePresenter constructor, then applies the members injector to that new
 * object and returns it.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class ProfilePresenter_Factory implements Factory<ProfilePresenter> {
  private final MembersInjector<ProfilePresenter> profilePresenterMembersInjector;

  private final Provider<AccountManager> accountManagerProvider;

  public ProfilePresenter_Factory(
      MembersInjector<ProfilePresenter> profilePresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider) {
    // Asserts only take effect with assertions enabled, so a null argument is otherwise stored and
    // fails inside get().
    assert profilePresenterMembersInjector != null;
    this.profilePresenterMembersInjector = profilePresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public ProfilePresenter get() {
    return MembersInjectors.injectMembers(
        profilePresenterMembersInjector, new ProfilePresenter(accountManagerProvider.get()));
  }

  public static Factory<ProfilePresenter> create(
      MembersInjector<ProfilePresenter> profilePresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider) {
    // Arguments are passed in the same order the constructor declares them.
    return new ProfilePresenter_Factory(profilePresenterMembersInjector, accountManagerProvider);
  }
}
