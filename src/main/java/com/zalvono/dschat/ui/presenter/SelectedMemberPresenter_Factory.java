/*
 * Supplies SelectedMemberPresenter instances to Dagger. Each get() call takes the current
 * AccountManager from its provider and builds a new presenter around it. It passes that presenter
 * through the members injector so injected members are set before the caller receives it.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class SelectedMemberPresenter_Factory implements Factory<SelectedMemberPresenter> {
  private final MembersInjector<SelectedMemberPresenter> selectedMemberPresenterMembersInjector;
  private final Provider<AccountManager> accountManagerProvider;

  public SelectedMemberPresenter_Factory(
      MembersInjector<SelectedMemberPresenter> selectedMemberPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider) {
    // These asserts take effect only when assertions are enabled; without them null arguments are
    // accepted as they are.
    assert selectedMemberPresenterMembersInjector != null;
    this.selectedMemberPresenterMembersInjector = selectedMemberPresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public SelectedMemberPresenter get() {
    return MembersInjectors.injectMembers(
        selectedMemberPresenterMembersInjector,
        new SelectedMemberPresenter(accountManagerProvider.get()));
  }

  /**
   * Static factory with the same result as calling the constructor directly.
   */
  public static Factory<SelectedMemberPresenter> create(
      MembersInjector<SelectedMemberPresenter> selectedMemberPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider) {
    return new SelectedMemberPresenter_Factory(
        selectedMemberPresenterMembersInjector, accountManagerProvider);
  }
}
