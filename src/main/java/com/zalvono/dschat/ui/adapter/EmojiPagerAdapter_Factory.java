/*
 * Dagger factory for EmojiPagerAdapter: get() asks each of the three providers for a value and
 * builds a new adapter every time, with no caching in between. create only stores the providers,
 * and newEmojiPagerAdapter builds the adapter from values already in hand.
 */
package com.zalvono.dschat.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.zalvono.dschat.data.AccountManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EmojiPagerAdapter_Factory implements Factory<EmojiPagerAdapter> {
  private final Provider<Context> contextProvider;
  private final Provider<Fragment> fragmentProvider;
  private final Provider<AccountManager> accountManagerProvider;

  public EmojiPagerAdapter_Factory(
      Provider<Context> contextProvider,
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider) {
    this.contextProvider = contextProvider;
    this.fragmentProvider = fragmentProvider;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public EmojiPagerAdapter get() {
    // Every call yields a distinct adapter and, through Glide.with, a request manager tied to
    // whatever fragment the provider returns.
    return provideInstance(contextProvider, fragmentProvider, accountManagerProvider);
  }

  public static EmojiPagerAdapter provideInstance(
      Provider<Context> contextProvider,
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider) {
    // Arguments follow the constructor's order: context, fragment, account manager.
    return new EmojiPagerAdapter(
        contextProvider.get(), fragmentProvider.get(), accountManagerProvider.get());
  }

  public static EmojiPagerAdapter_Factory create(
      Provider<Context> contextProvider,
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider) {
    return new EmojiPagerAdapter_Factory(
        contextProvider, fragmentProvider, accountManagerProvider);
  }

  public static EmojiPagerAdapter newEmojiPagerAdapter(
      Context context, Fragment fragment, AccountManager manager) {
    return new EmojiPagerAdapter(context, fragment, manager);
  }
}
