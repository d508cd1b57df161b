/*
 * Builds MentionPresenter instances for Dagger the same way. get() takes an AccountManager and a
 * PreferencesHelper from their providers, passes them to the constructor, then runs the members
 * injector on the result before returning it, and create() simply wraps the constructor.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class MentionPresenter_Factory implements Factory<MentionPresenter> {
  private final MembersInjector<MentionPresenter> mentionPresenterMembersInjector;
  private final Provider<AccountManager> accountManagerProvider;
  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public MentionPresenter_Factory(
      MembersInjector<MentionPresenter> mentionPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    // These null checks run only when assertions are enabled, so with assertions off a null
    // provider surfaces only as a NullPointerException inside get().
    assert mentionPresenterMembersInjector != null;
    this.mentionPresenterMembersInjector = mentionPresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public MentionPresenter get() {
    // Every call yields a fresh presenter from fresh provider lookups, and field or method
    // injection happens after construction, so the constructor must not rely on injected members.
    return MembersInjectors.injectMembers(
        mentionPresenterMembersInjector,
        new MentionPresenter(accountManagerProvider.get(), preferencesHelperProvider.get()));
  }

  public static Factory<MentionPresenter> create(
      MembersInjector<MentionPresenter> mentionPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    return new MentionPresenter_Factory(
        mentionPresenterMembersInjector, accountManagerProvider, preferencesHelperProvider);
  }
}
