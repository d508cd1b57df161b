/*
 * Implements Dagger's Factory for UploadProgressPresenter. Each get() reads the current
 * AccountManager and PreferencesHelper from their providers and constructs a new presenter, so no
 * instance is shared between calls.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UploadProgressPresenter_Factory implements Factory<UploadProgressPresenter> {
  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public UploadProgressPresenter_Factory(
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    this.accountManagerProvider = accountManagerProvider;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public UploadProgressPresenter get() {
    return provideInstance(accountManagerProvider, preferencesHelperProvider);
  }

  /**
   * Reads each provider once and passes the values to the constructor in the order it declares
   * them.
   */
  public static UploadProgressPresenter provideInstance(
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    return new UploadProgressPresenter(
        accountManagerProvider.get(), preferencesHelperProvider.get());
  }

  /**
   * Wraps the providers without reading them; values are fetched only when get() is called.
   */
  public static UploadProgressPresenter_Factory create(
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    return new UploadProgressPresenter_Factory(
        accountManagerProvider, preferencesHelperProvider);
  }

  /**
   * Builds a presenter directly from ready instances, bypassing providers.
   */
  public static UploadProgressPresenter newUploadProgressPresenter(
      AccountManager accountManager, PreferencesHelper preferencesHelper) {
    return new UploadProgressPresenter(accountManager, preferencesHelper);
  }
}
