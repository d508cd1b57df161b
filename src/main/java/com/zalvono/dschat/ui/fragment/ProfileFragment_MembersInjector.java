/*
 * Fills a ProfileFragment's presenter, account-manager and preferences-helper fields from three
 * Dagger providers. The constructor or create stores the providers once. Each injectMembers call
 * then asks every provider for a value and writes it into an already-built fragment, whose fields
 * stay unset until then. The static inject methods instead write one caller-supplied value with no
 * provider involved.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.presenter.ProfilePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfileFragment_MembersInjector implements MembersInjector<ProfileFragment> {
  public ProfileFragment_MembersInjector(
      Provider<ProfilePresenter> mPresenterProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider) {
    // These null checks run only when the JVM has assertions enabled; otherwise a null provider is
    // stored and fails later on get().
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mAccountManagerProvider != null;
    this.mAccountManagerProvider = mAccountManagerProvider;
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
  }

  @Override
  public void injectMembers(ProfileFragment instance) {
    // A null fragment is rejected up front with an explicit message, rather than failing on the
    // first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Values are fetched on every call, so injecting the same fragment twice overwrites its
    // fields; whether the objects are shared depends on how each provider is scoped.
    instance.mPresenter = mPresenterProvider.get();
    instance.mAccountManager = mAccountManagerProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
  }

  public static MembersInjector<ProfileFragment> create(
      Provider<ProfilePresenter> mPresenterProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider) {
    return new ProfileFragment_MembersInjector(
        mPresenterProvider, mAccountManagerProvider, mPreferencesHelperProvider);
  }

  /**
   * Static helpers set one field to the given value, independent of an injector instance.
   */
  public static void injectMPresenter(
      ProfileFragment instance, ProfilePresenter mPresenter) {
    // Unlike injectMembers, there is no null check here, so a null fragment throws a plain
    // NullPointerException on the field write.
    instance.mPresenter = mPresenter;
  }

  public static void injectMAccountManager(
      ProfileFragment instance, AccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }

  public static void injectMPreferencesHelper(
      ProfileFragment instance, PreferencesHelper mPreferencesHelper) {
    instance.mPreferencesHelper = mPreferencesHelper;
  }

  private final Provider<ProfilePresenter> mPresenterProvider;
  private final Provider<AccountManager> mAccountManagerProvider;
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;
}
