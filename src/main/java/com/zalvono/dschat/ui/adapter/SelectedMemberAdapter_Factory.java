/*
 * Builds SelectedMemberAdapter instances for a dagger component from a fragment provider and an
 * AccountManager provider. get and provideInstance pass both values to the @Inject constructor.
 * This adapter has no injected fields, so nothing is set after construction. create wraps the
 * providers, and newSelectedMemberAdapter builds directly from the values given.
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v4.app.Fragment;

import com.zalvono.dschat.data.AccountManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Can be used to construct instances of {@link SelectedMemberAdapter}.
 */
public final class SelectedMemberAdapter_Factory implements Factory<SelectedMemberAdapter> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<AccountManager> accountManagerProvider;

  public SelectedMemberAdapter_Factory(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider) {
    this.fragmentProvider = fragmentProvider;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public SelectedMemberAdapter get() {
    // Every call builds a new adapter and asks both providers again.
    return provideInstance(fragmentProvider, accountManagerProvider);
  }

  public static SelectedMemberAdapter provideInstance(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider) {
    return new SelectedMemberAdapter(fragmentProvider.get(), accountManagerProvider.get());
  }

  public static SelectedMemberAdapter_Factory create(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider) {
    return new SelectedMemberAdapter_Factory(fragmentProvider, accountManagerProvider);
  }

  public static SelectedMemberAdapter newSelectedMemberAdapter(
      Fragment fragment, AccountManager accountManager) {
    return new SelectedMemberAdapter(fragment, accountManager);
  }
}
