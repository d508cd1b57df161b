/*
 * Builds BigImagePagerAdapter instances for Dagger: get() pulls a Context and a Fragment from the
 * stored providers and calls the injected constructor, so each call yields a new adapter.
 */
package com.zalvono.dschat.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BigImagePagerAdapter_Factory implements Factory<BigImagePagerAdapter> {
  private final Provider<Context> contextProvider;

  private final Provider<Fragment> fragmentProvider;

  public BigImagePagerAdapter_Factory(Provider<Context> contextProvider, Provider<Fragment> fragmentProvider) {  
    this.contextProvider = contextProvider;
    this.fragmentProvider = fragmentProvider;
  }

  @Override
  public BigImagePagerAdapter get() {  
    return provideInstance(contextProvider, fragmentProvider);
  }

  public static BigImagePagerAdapter provideInstance(Provider<Context> contextProvider, Provider<Fragment> fragmentProvider) {  
    // The providers are queried on every call and nothing is cached.
    return new BigImagePagerAdapter(contextProvider.get(), fragmentProvider.get());
  }
  
  public static BigImagePagerAdapter_Factory create(Provider<Context> contextProvider, Provider<Fragment> fragmentProvider) {  
    return new BigImagePagerAdapter_Factory(contextProvider, fragmentProvider);
  }

  /**
   * Constructs the adapter directly from given values, with no provider lookup.
   */
  public static BigImagePagerAdapter newBigImagePagerAdapter(Context context, Fragment fragment) {
    return new BigImagePagerAdapter(context, fragment);
  }
}
