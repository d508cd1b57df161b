/*
 * Supplies ShareChannelPresenter objects for Dagger. get() builds one from provider-supplied
 * AccountManager and PreferencesHelper values and then applies the members injector before
 * returning it. The static create() produces such a factory from the three dependencies.
 * newShareChannelPresenter constructs a presenter directly and leaves out members injection.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class ShareChannelPresenter_Factory implements Factory<ShareChannelPresenter> {
  private final MembersInjector<ShareChannelPresenter> shareChannelPresenterMembersInjector;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public ShareChannelPresenter_Factory(
      MembersInjector<ShareChannelPresenter> shareChannelPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    // Each null check is an assert, so it only takes effect when assertions are enabled at
    // runtime.
    assert shareChannelPresenterMembersInjector != null;
    this.shareChannelPresenterMembersInjector = shareChannelPresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public ShareChannelPresenter get() {
    // The constructor gets fresh values from both providers, and the injector then fills injected
    // members on that same instance. Each call therefore returns a separate presenter object.
    return MembersInjectors.injectMembers(
        shareChannelPresenterMembersInjector,
        new ShareChannelPresenter(
            accountManagerProvider.get(), preferencesHelperProvider.get()));
  }

  public static Factory<ShareChannelPresenter> create(
      MembersInjector<ShareChannelPresenter> shareChannelPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    return new ShareChannelPresenter_Factory(
        shareChannelPresenterMembersInjector, accountManagerProvider, preferencesHelperProvider);
  }

  /**
   * This returns an object that has had no members injection, unlike get().
   */
  public static ShareChannelPresenter newShareChannelPresenter(AccountManager accountManager, PreferencesHelper preferencesHelper) {
    return new ShareChannelPresenter(accountManager, preferencesHelper);
  }
}
