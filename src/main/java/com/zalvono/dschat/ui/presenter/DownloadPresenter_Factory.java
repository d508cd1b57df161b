/*
 * Builds DownloadPresenter instances for Dagger. get() pulls a Context, an AccountManager and a
 * PreferencesHelper from the stored providers and passes them to the constructor. It then hands
 * the new object to the members injector, so injected fields and methods are filled in before the
 * presenter is returned. Providers are kept once at construction and queried on every get() call,
 * so each call yields a new presenter.
 */
package com.zalvono.dschat.ui.presenter;

import android.content.Context;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class DownloadPresenter_Factory implements Factory<DownloadPresenter> {
  private final MembersInjector<DownloadPresenter> downloadPresenterMembersInjector;

  private final Provider<Context> contextProvider;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public DownloadPresenter_Factory(
      MembersInjector<DownloadPresenter> downloadPresenterMembersInjector,
      Provider<Context> contextProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    // These asserts only run when the JVM has assertions enabled; without them a null argument is
    // stored silently.
    assert downloadPresenterMembersInjector != null;
    this.downloadPresenterMembersInjector = downloadPresenterMembersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public DownloadPresenter get() {
    // The instance must exist before the members injector can run on it, so the constructor cannot
    // rely on injected fields.
    return MembersInjectors.injectMembers(
        downloadPresenterMembersInjector,
        new DownloadPresenter(
            contextProvider.get(), accountManagerProvider.get(), preferencesHelperProvider.get()));
  }

  public static Factory<DownloadPresenter> create(
      MembersInjector<DownloadPresenter> downloadPresenterMembersInjector,
      Provider<Context> contextProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    return new DownloadPresenter_Factory(
        downloadPresenterMembersInjector,
        contextProvider,
        accountManagerProvider,
        preferencesHelperProvider);
  }

  /**
   * Skips the members-injection step, so only the three constructor arguments are set on the
   * result.
   */
  public static DownloadPresenter newDownloadPresenter(Context context, AccountManager accountManager, PreferencesHelper preferencesHelper) {
    return new DownloadPresenter(context, accountManager, preferencesHelper);
  }
}
