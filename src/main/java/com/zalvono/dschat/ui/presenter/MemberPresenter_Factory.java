/*
 * Builds MentionPresenter instances... wait, this is MemberPresenter: Builds MemberPresenter
 * instances for Dagger. get() takes an AccountManager and a PreferencesHelper from their
 * providers, passes them to the constructor, then hands the new object to the members injector for
 * field and method injection before returning it, and create() is a static shortcut to the
 * constructor.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class MemberPresenter_Factory implements Factory<MemberPresenter> {
  private final MembersInjector<MemberPresenter> memberPresenterMembersInjector;
  private final Provider<AccountManager> accountManagerProvider;
  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public MemberPresenter_Factory(
      MembersInjector<MemberPresenter> memberPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    // These null checks run only when the JVM has assertions enabled; without them a null provider
    // is stored and would throw a NullPointerException on the first get().
    assert memberPresenterMembersInjector != null;
    this.memberPresenterMembersInjector = memberPresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public MemberPresenter get() {
    // A new presenter is made on every call and both providers are queried each time, so whether
    // the dependencies are shared depends on how those providers are scoped; injected members are
    // set only after the constructor returns, so they are unset inside it.
    return MembersInjectors.injectMembers(
        memberPresenterMembersInjector,
        new MemberPresenter(accountManagerProvider.get(), preferencesHelperProvider.get()));
  }

  public static Factory<MemberPresenter> create(
      MembersInjector<MemberPresenter> memberPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    return new MemberPresenter_Factory(
        memberPresenterMembersInjector, accountManagerProvider, preferencesHelperProvider);
  }
}
