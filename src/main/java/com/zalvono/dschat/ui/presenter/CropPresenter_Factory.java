/*
 * Creates CropPresenter instances for the dependency injector. get() takes an AccountManager and a
 * PreferencesHelper from the stored providers, builds a new CropPresenter with them, and runs the
 * members injector on it before returning it. The static create method wraps the same constructor.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class CropPresenter_Factory implements Factory<CropPresenter> {
  /**
   * Applied after construction so CropPresenter's injectable fields and methods are set on every
   * instance.
   */
  private final MembersInjector<CropPresenter> cropPresenterMembersInjector;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public CropPresenter_Factory(
      MembersInjector<CropPresenter> cropPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    // Asserts are checked only when the JVM enables them; otherwise a null waits until get() uses
    // it.
    assert cropPresenterMembersInjector != null;
    this.cropPresenterMembersInjector = cropPresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public CropPresenter get() {
    // Argument order must match CropPresenter's constructor, account manager first and preferences
    // second; a new presenter is made on each call.
    return MembersInjectors.injectMembers(
        cropPresenterMembersInjector,
        new CropPresenter(accountManagerProvider.get(), preferencesHelperProvider.get()));
  }

  public static Factory<CropPresenter> create(
      MembersInjector<CropPresenter> cropPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    return new CropPresenter_Factory(
        cropPresenterMembersInjector, accountManagerProvider, preferencesHelperProvider);
  }
}
