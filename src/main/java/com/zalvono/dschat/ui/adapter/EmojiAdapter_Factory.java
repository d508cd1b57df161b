/*
 * Dagger factory that builds EmojiAdapter from providers of a context, a fragment and an account
 * manager. get reads all three providers on every call and builds a new adapter each time. create
 * wraps providers in a factory, and newEmojiAdapter builds an adapter directly from ready values.
 */
package com.zalvono.dschat.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.zalvono.dschat.data.AccountManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EmojiAdapter_Factory implements Factory<EmojiAdapter> {
  private final Provider<Context> contextProvider;

  private final Provider<Fragment> fragmentProvider;

  private final Provider<AccountManager> accountManagerProvider;

  public EmojiAdapter_Factory(
      Provider<Context> contextProvider,
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider) {
    this.contextProvider = contextProvider;
    this.fragmentProvider = fragmentProvider;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public EmojiAdapter get() {
    // Routes through provideInstance, so both paths construct the adapter the same way.
    return provideInstance(contextProvider, fragmentProvider, accountManagerProvider);
  }

  public static EmojiAdapter provideInstance(
      Provider<Context> contextProvider,
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider) {
    // Provider values are fetched at this moment, one adapter per call.
    return new EmojiAdapter(
        contextProvider.get(), fragmentProvider.get(), accountManagerProvider.get());
  }

  public static EmojiAdapter_Factory create(
      Provider<Context> contextProvider,
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider) {
    return new EmojiAdapter_Factory(contextProvider, fragmentProvider, accountManagerProvider);
  }

  public static EmojiAdapter newEmojiAdapter(
      android.content.Context context,
      android.support.v4.app.Fragment fragment,
      com.zalvono.dschat.data.AccountManager accountManager) {
    // Bypasses providers and passes the given objects directly to the constructor.
    return new EmojiAdapter(context, fragment, accountManager);
  }
}
