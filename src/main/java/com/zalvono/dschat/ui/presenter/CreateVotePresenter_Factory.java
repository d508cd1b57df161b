/*
 * Supplies CreateVotePresenter instances to the dependency injector. get() reads an AccountManager
 * and a PreferencesHelper from their providers, passes them to the presenter's constructor in that
 * order, and then applies the members injector to the new object. A static helper also builds a
 * presenter straight from ready values, skipping both the providers and member injection.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class CreateVotePresenter_Factory implements Factory<CreateVotePresenter> {
  /**
   * Run on each presenter after construction so its injectable fields and methods are set.
   */
  private final MembersInjector<CreateVotePresenter> createVotePresenterMembersInjector;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public CreateVotePresenter_Factory(
      MembersInjector<CreateVotePresenter> createVotePresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    // With assertions disabled, a null passes through here and only surfaces when get()
    // dereferences it.
    assert createVotePresenterMembersInjector != null;
    this.createVotePresenterMembersInjector = createVotePresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public CreateVotePresenter get() {
    // Each call yields a new presenter; whether the AccountManager and PreferencesHelper behind it
    // are shared is up to the providers.
    return MembersInjectors.injectMembers(
        createVotePresenterMembersInjector,
        new CreateVotePresenter(accountManagerProvider.get(), preferencesHelperProvider.get()));
  }

  public static Factory<CreateVotePresenter> create(
      MembersInjector<CreateVotePresenter> createVotePresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    return new CreateVotePresenter_Factory(
        createVotePresenterMembersInjector, accountManagerProvider, preferencesHelperProvider);
  }

  /**
   * Unlike get(), this path never runs the members injector, so any field or method injection on
   * CreateVotePresenter is left undone.
   */
  public static CreateVotePresenter newCreateVotePresenter(AccountManager accountManager, PreferencesHelper preferencesHelper) {
    return new CreateVotePresenter(accountManager, preferencesHelper);
  }
}
