/*
 * Builds ChatBotAdapter instances through constructor injection. It holds one provider each for
 * the Fragment, AccountManager and PreferencesHelper. Each get() pulls a value from every provider
 * and passes the three values to the ChatBotAdapter constructor in that order. create only wraps
 * providers into a factory, while newChatBotAdapter takes values that are already built.
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v4.app.Fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChatBotAdapter_Factory implements Factory<ChatBotAdapter> {
  private final Provider<Fragment> fragmentProvider;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public ChatBotAdapter_Factory(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {  
    this.fragmentProvider = fragmentProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public ChatBotAdapter get() {  
    // Delegating to the static provideInstance lets this interface method and callers that hold
    // providers directly share one construction path.
    return provideInstance(
        fragmentProvider, accountManagerProvider, preferencesHelperProvider);
  }

  public static ChatBotAdapter provideInstance(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {  
    // The providers are resolved here on every call, not when the factory is built, so a provider
    // that hands out fresh objects gives each adapter its own. The argument order must match the
    // constructor: fragment, account manager, then preferences helper.
    return new ChatBotAdapter(
        fragmentProvider.get(),
        accountManagerProvider.get(),
        preferencesHelperProvider.get());
  }

  public static ChatBotAdapter_Factory create(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {  
    return new ChatBotAdapter_Factory(
        fragmentProvider,
        accountManagerProvider,
        preferencesHelperProvider);
  }

  /**
   * Skips providers entirely and constructs the adapter from values the caller already has.
   */
  public static ChatBotAdapter newChatBotAdapter(
      Fragment fragment, AccountManager accountManager, PreferencesHelper preferencesHelper) {  
    return new ChatBotAdapter(
        fragment,
        accountManager,
        preferencesHelper);
  }
}
