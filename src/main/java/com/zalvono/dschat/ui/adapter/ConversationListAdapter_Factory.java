/*
 * Dagger factory that builds ConversationListAdapter from providers of its fragment, account
 * manager and preferences helper. get reads each provider on every call, so each call builds a new
 * adapter. create wraps providers in a factory, and newConversationListAdapter builds an adapter
 * directly from ready values.
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v4.app.Fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConversationListAdapter_Factory implements Factory<ConversationListAdapter> {
  private final Provider<Fragment> fragmentProvider;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public ConversationListAdapter_Factory(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    this.fragmentProvider = fragmentProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public ConversationListAdapter get() {
    // Delegates to provideInstance, so instance and static paths share one construction step.
    return provideInstance(
        fragmentProvider, accountManagerProvider, preferencesHelperProvider);
  }

  public static ConversationListAdapter provideInstance(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    // Each provider is read at this moment, so values are taken fresh for every adapter built.
    return new ConversationListAdapter(
        fragmentProvider.get(), accountManagerProvider.get(), preferencesHelperProvider.get());
  }

  public static ConversationListAdapter_Factory create(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    return new ConversationListAdapter_Factory(
        fragmentProvider, accountManagerProvider, preferencesHelperProvider);
  }

  public static ConversationListAdapter newConversationListAdapter(
      Fragment fragment,
      AccountManager accountManager,
      PreferencesHelper preferencesHelper) {
    // Skips providers entirely and passes the given objects straight to the constructor.
    return new ConversationListAdapter(fragment, accountManager, preferencesHelper);
  }
}
