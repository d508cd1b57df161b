/*
 * Supplies NamedChannelPresenter objects to Dagger. Each get() call builds a new presenter from
 * the current AccountManager and PreferencesHelper providers, then passes it through
 * MembersInjectors.injectMembers so the members injector can set its injected fields and methods
 * before it is returned. The providers are fixed at construction and read again on every get().
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class NamedChannelPresenter_Factory implements Factory<NamedChannelPresenter> {
  private final MembersInjector<NamedChannelPresenter> namedChannelPresenterMembersInjector;
  private final Provider<AccountManager> accountManagerProvider;
  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public NamedChannelPresenter_Factory(
      MembersInjector<NamedChannelPresenter> namedChannelPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    // These asserts run only when the JVM has assertions enabled; otherwise a null provider is
    // stored anyway and shows up as a NullPointerException on the first get().
    assert namedChannelPresenterMembersInjector != null;
    this.namedChannelPresenterMembersInjector = namedChannelPresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public NamedChannelPresenter get() {
    // The constructor must run first because the members injector needs a finished instance to
    // work on.
    return MembersInjectors.injectMembers(
        namedChannelPresenterMembersInjector,
        new NamedChannelPresenter(accountManagerProvider.get(), preferencesHelperProvider.get()));
  }

  /**
   * Same as calling the constructor, but the result is typed as the Factory interface.
   */
  public static Factory<NamedChannelPresenter> create(
      MembersInjector<NamedChannelPresenter> namedChannelPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    return new NamedChannelPresenter_Factory(namedChannelPresenterMembersInjector,
        accountManagerProvider, preferencesHelperProvider);
  }
}
