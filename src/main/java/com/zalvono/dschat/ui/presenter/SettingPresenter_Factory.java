/*
 * Builds SettingPresenter instances for Dagger. get() takes an AccountManager and a
 * PreferencesHelper from their providers and passes them to the constructor. It then runs the
 * members injector over the new object and returns it. create() bundles the three collaborators
 * into a factory, and newSettingPresenter builds a presenter with no members injection.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class SettingPresenter_Factory implements Factory<SettingPresenter> {
  private final MembersInjector<SettingPresenter> settingPresenterMembersInjector;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public SettingPresenter_Factory(
      MembersInjector<SettingPresenter> settingPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    // These asserts reject a null collaborator only when the JVM runs with assertions enabled.
    // Otherwise the value is stored as given.
    assert settingPresenterMembersInjector != null;
    this.settingPresenterMembersInjector = settingPresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public SettingPresenter get() {
    // Both providers are asked on every call, so each get() builds a new SettingPresenter. Field
    // injection runs after the constructor, so injected members are not yet set while the
    // constructor runs.
    return MembersInjectors.injectMembers(
        settingPresenterMembersInjector,
        new SettingPresenter(
            accountManagerProvider.get(), preferencesHelperProvider.get()));
  }

  public static Factory<SettingPresenter> create(
      MembersInjector<SettingPresenter> settingPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    return new SettingPresenter_Factory(
        settingPresenterMembersInjector, accountManagerProvider, preferencesHelperProvider);
  }

  /**
   * This skips the members injector, so fields that only injection would fill stay unset.
   */
  public static SettingPresenter newSettingPresenter(AccountManager accountManager, PreferencesHelper preferencesHelper) {
    return new SettingPresenter(accountManager, preferencesHelper);
  }
}
