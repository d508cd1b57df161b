/*
 * Dagger factory that builds a StickerPagerAdapter from providers of a Context, a Fragment and an
 * AccountManager. Each call to get draws all three and constructs a new adapter. create only
 * stores the providers, and newStickerPagerAdapter builds directly from values already at hand.
 */
package com.zalvono.dschat.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.zalvono.dschat.data.AccountManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StickerPagerAdapter_Factory implements Factory<StickerPagerAdapter> {
  private final Provider<Context> contextProvider;
  private final Provider<Fragment> fragmentProvider;
  private final Provider<AccountManager> accountManagerProvider;

  public StickerPagerAdapter_Factory(
      Provider<Context> contextProvider,
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider) {  
    this.contextProvider = contextProvider;
    this.fragmentProvider = fragmentProvider;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public StickerPagerAdapter get() {  
    // Shares its construction with the static provideInstance.
    return provideInstance(contextProvider, fragmentProvider, accountManagerProvider);
  }

  public static StickerPagerAdapter provideInstance(
      Provider<Context> contextProvider,
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider) {  
    // Providers are read in constructor order; the fragment becomes the scope of the adapter's
    // Glide manager.
    return new StickerPagerAdapter(contextProvider.get(), fragmentProvider.get(), accountManagerProvider.get());
  }

  public static StickerPagerAdapter_Factory create(
      Provider<Context> contextProvider,
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider) {  
    // Nothing is constructed until get is called.
    return new StickerPagerAdapter_Factory(contextProvider, fragmentProvider, accountManagerProvider);
  }

  public static StickerPagerAdapter newStickerPagerAdapter(
      Context context, Fragment fragment, AccountManager accountManager) {  
    // Skips providers for callers that already hold the dependencies.
    return new StickerPagerAdapter(context, fragment, accountManager);
  }
}
