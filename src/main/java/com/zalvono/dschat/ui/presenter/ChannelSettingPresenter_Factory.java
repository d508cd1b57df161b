/*
 * Builds ChannelSettingPresenter instances for the Dagger graph. get() takes an AccountManager and
 * a PreferencesHelper from their providers on every call, constructs the presenter and runs the
 * members injector over it before returning it.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class ChannelSettingPresenter_Factory implements Factory<ChannelSettingPresenter> {
  private final MembersInjector<ChannelSettingPresenter> channelSettingPresenterMembersInjector;
  private final Provider<AccountManager> accountManagerProvider;
  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public ChannelSettingPresenter_Factory(
      MembersInjector<ChannelSettingPresenter> channelSettingPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    // These null checks only take effect when the runtime has assertions enabled.
    assert channelSettingPresenterMembersInjector != null;
    this.channelSettingPresenterMembersInjector = channelSettingPresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  /**
   * Asks both providers on each call, so whether presenters share dependencies depends on how
   * those providers are scoped.
   */
  @Override
  public ChannelSettingPresenter get() {
    return MembersInjectors.injectMembers(
        channelSettingPresenterMembersInjector,
        new ChannelSettingPresenter(accountManagerProvider.get(), preferencesHelperProvider.get()));
  }

  /**
   * Static entry point that wraps the three arguments in a new factory.
   */
  public static Factory<ChannelSettingPresenter> create(
      MembersInjector<ChannelSettingPresenter> channelSettingPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    return new ChannelSettingPresenter_Factory(
        channelSettingPresenterMembersInjector, accountManagerProvider, preferencesHelperProvider);
  }

  /**
   * Builds a presenter from ready dependencies without the members injector, so only the
   * constructor arguments are set.
   */
  public static ChannelSettingPresenter newChannelSettingPresenter(AccountManager accountManager, PreferencesHelper preferencesHelper) {
    return new ChannelSettingPresenter(accountManager, preferencesHelper);
  }
}
