/*
 * Supplies NamedMemberPresenter objects to Dagger. get() constructs one from the AccountManager
 * provider alone and then runs the members injector over it before returning it. Unlike the other
 * presenter factories here, it takes no PreferencesHelper provider.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class NamedMemberPresenter_Factory implements Factory<NamedMemberPresenter> {
  private final MembersInjector<NamedMemberPresenter> namedMemberPresenterMembersInjector;
  private final Provider<AccountManager> accountManagerProvider;

  public NamedMemberPresenter_Factory(
      MembersInjector<NamedMemberPresenter> namedMemberPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider) {
    // These checks apply only when assertions are enabled; otherwise a null provider is kept and
    // fails in get().
    assert namedMemberPresenterMembersInjector != null;
    this.namedMemberPresenterMembersInjector = namedMemberPresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public NamedMemberPresenter get() {
    // A new presenter is built on every call, and member injection runs on it after construction.
    return MembersInjectors.injectMembers(
        namedMemberPresenterMembersInjector,
        new NamedMemberPresenter(accountManagerProvider.get()));
  }

  public static Factory<NamedMemberPresenter> create(
      MembersInjector<NamedMemberPresenter> namedMemberPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider) {
    return new NamedMemberPresenter_Factory(namedMemberPresenterMembersInjector,
        accountManagerProvider);
  }
}
