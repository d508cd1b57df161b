/*
 * Builds ChannelManagePresenter instances for Dagger: get() creates a new presenter from the
 * AccountManager and PreferencesHelper providers and runs the members injector over it before
 * returning it. newChannelManagePresenter builds one from dependencies that are already in hand,
 * without members injection. create() wraps the injector and both providers in a factory.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class ChannelManagePresenter_Factory
    implements Factory<ChannelManagePresenter> {
  private final MembersInjector<ChannelManagePresenter> channelManagePresenterMembersInjector;
  private final Provider<AccountManager> accountManagerProvider;
  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public ChannelManagePresenter_Factory(
      MembersInjector<ChannelManagePresenter> channelManagePresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    // These asserts are only checked when assertions are enabled at runtime; otherwise a null is
    // stored and fails only when get() uses it.
    assert channelManagePresenterMembersInjector != null;
    this.channelManagePresenterMembersInjector = channelManagePresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public ChannelManagePresenter get() {
    return MembersInjectors.injectMembers(
        channelManagePresenterMembersInjector,
        new ChannelManagePresenter(
            accountManagerProvider.get(),
            preferencesHelperProvider.get()));
  }

  public static Factory<ChannelManagePresenter> create(
      MembersInjector<ChannelManagePresenter> channelManagePresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    return new ChannelManagePresenter_Factory(
        channelManagePresenterMembersInjector,
        accountManagerProvider,
        preferencesHelperProvider);
  }

  /**
   * Unlike get(), this skips channelManagePresenterMembersInjector, so any fields or methods that
   * the injector would fill are left as the constructor set them.
   */
  public static ChannelManagePresenter newChannelManagePresenter(AccountManager accountManager, PreferencesHelper preferencesHelper) {
    return new ChannelManagePresenter(accountManager, preferencesHelper);
  }
}
