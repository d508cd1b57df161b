/*
 * Builds PrefInfoPresenter instances for Dagger. Each get() pulls a Context, AccountManager and
 * PreferencesHelper from their providers and passes them to the constructor. It then runs the
 * members injector on the new object before returning it. The static create method takes the same
 * four arguments in the same order and forwards them to the constructor.
 */
package com.zalvono.dschat.ui.presenter;

import android.content.Context;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class PrefInfoPresenter_Factory implements Factory<PrefInfoPresenter> {
  private final MembersInjector<PrefInfoPresenter> prefInfoPresenterMembersInjector;

  private final Provider<Context> contextProvider;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public PrefInfoPresenter_Factory(
      MembersInjector<PrefInfoPresenter> prefInfoPresenterMembersInjector,
      Provider<Context> contextProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    // These asserts reject null arguments only when the JVM runs with assertions enabled;
    // otherwise a null is stored and fails later inside get().
    assert prefInfoPresenterMembersInjector != null;
    this.prefInfoPresenterMembersInjector = prefInfoPresenterMembersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public PrefInfoPresenter get() {
    // Constructor arguments are supplied first and member injection runs on the finished object,
    // which is then returned, so each call yields a new presenter.
    return MembersInjectors.injectMembers(
        prefInfoPresenterMembersInjector,
        new PrefInfoPresenter(
            contextProvider.get(), accountManagerProvider.get(), preferencesHelperProvider.get()));
  }

  public static Factory<PrefInfoPresenter> create(
      MembersInjector<PrefInfoPresenter> prefInfoPresenterMembersInjector,
      Provider<Context> contextProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    return new PrefInfoPresenter_Factory(
        prefInfoPresenterMembersInjector,
        contextProvider,
        accountManagerProvider,
        preferencesHelperProvider);
  }
}
