/*
 * Creates ChatBotPresenter instances for the Dagger graph. Each get() takes new values from the
 * AccountManager and PreferencesHelper providers, builds the presenter, and passes it through the
 * members injector before returning it.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class ChatBotPresenter_Factory implements Factory<ChatBotPresenter> {
  private final MembersInjector<ChatBotPresenter> chatBotPresenterMembersInjector;
  private final Provider<AccountManager> accountManagerProvider;
  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public ChatBotPresenter_Factory(
      MembersInjector<ChatBotPresenter> chatBotPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    // These null checks only run when assertions are enabled in the runtime.
    assert chatBotPresenterMembersInjector != null;
    this.chatBotPresenterMembersInjector = chatBotPresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public ChatBotPresenter get() {
    return MembersInjectors.injectMembers(
        chatBotPresenterMembersInjector,
        new ChatBotPresenter(accountManagerProvider.get(), preferencesHelperProvider.get()));
  }

  /**
   * Static entry point that wraps the three arguments in a new factory.
   */
  public static Factory<ChatBotPresenter> create(
      MembersInjector<ChatBotPresenter> chatBotPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    return new ChatBotPresenter_Factory(
        chatBotPresenterMembersInjector, accountManagerProvider, preferencesHelperProvider);
  }

  /**
   * Constructs a presenter directly from the given dependencies, skipping the members injector.
   */
  public static ChatBotPresenter newChatBotPresenter(AccountManager accountManager, PreferencesHelper preferencesHelper) {
    return new ChatBotPresenter(accountManager, preferencesHelper);
  }
}
