/*
 * Builds ProfileEditPresenter instances for Dagger. get() takes an AccountManager from its
 * provider, constructs the presenter with it, and runs the members injector on the result before
 * returning it. create is a static shortcut for the constructor.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class ProfileEditPresenter_Factory implements Factory<ProfileEditPresenter> {
  private final MembersInjector<ProfileEditPresenter> profileEditPresenterMembersInjector;

  private final Provider<AccountManager> accountManagerProvider;

  public ProfileEditPresenter_Factory(
      MembersInjector<ProfileEditPresenter> profileEditPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider) {
    // Null checks run only when assertions are enabled; otherwise a null provider fails later,
    // when get() is called.
    assert profileEditPresenterMembersInjector != null;
    this.profileEditPresenterMembersInjector = profileEditPresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public ProfileEditPresenter get() {
    // Each call constructs a new presenter rather than reusing one.
    return MembersInjectors.injectMembers(
        profileEditPresenterMembersInjector,
        new ProfileEditPresenter(accountManagerProvider.get()));
  }

  public static Factory<ProfileEditPresenter> create(
      MembersInjector<ProfileEditPresenter> profileEditPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider) {
    return new ProfileEditPresenter_Factory(
        profileEditPresenterMembersInjector, accountManagerProvider);
  }
}
