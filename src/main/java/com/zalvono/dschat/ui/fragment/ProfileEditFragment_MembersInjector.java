/*
 * Sets the fragment's injected presenter and account manager fields from their providers. create
 * wraps the two providers, and injectMembers takes a fresh value from each provider on every call.
 * The static inject methods let a caller set either field on its own.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.ui.presenter.ProfileEditPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfileEditFragment_MembersInjector implements MembersInjector<ProfileEditFragment> {
  private final Provider<ProfileEditPresenter> mPresenterProvider;
  private final Provider<AccountManager> mAccountManagerProvider;

  public ProfileEditFragment_MembersInjector(
      Provider<ProfileEditPresenter> mPresenterProvider,
      Provider<AccountManager> mAccountManagerProvider) {
    this.mPresenterProvider = mPresenterProvider;
    this.mAccountManagerProvider = mAccountManagerProvider;
  }

  public static MembersInjector<ProfileEditFragment> create(
      Provider<ProfileEditPresenter> mPresenterProvider,
      Provider<AccountManager> mAccountManagerProvider) {
    return new ProfileEditFragment_MembersInjector(mPresenterProvider, mAccountManagerProvider);
  }

  /**
   * The presenter is set before the account manager, and each get() may return a new or a shared
   * instance, depending on the provider's scope.
   */
  @Override
  public void injectMembers(ProfileEditFragment instance) {
    injectMPresenter(instance, mPresenterProvider.get());
    injectMAccountManager(instance, mAccountManagerProvider.get());
  }

  public static void injectMPresenter(
      ProfileEditFragment instance, ProfileEditPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMAccountManager(
      ProfileEditFragment instance, AccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }
}
