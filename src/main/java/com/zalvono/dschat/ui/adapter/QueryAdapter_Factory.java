/*
 * Dagger Factory that builds QueryAdapter from a Fragment provider. Each get() asks the provider
 * for a Fragment and constructs a new adapter, so nothing is cached here. create only wraps a
 * provider, and newQueryAdapter takes a Fragment directly.
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v4.app.Fragment;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class QueryAdapter_Factory implements Factory<QueryAdapter> {
  private final Provider<Fragment> fragmentProvider;

  public QueryAdapter_Factory(Provider<Fragment> fragmentProvider) {
    this.fragmentProvider = fragmentProvider;
  }

  @Override
  public QueryAdapter get() {
    return provideInstance(fragmentProvider);
  }

  public static QueryAdapter provideInstance(Provider<Fragment> fragmentProvider) {
    return new QueryAdapter(fragmentProvider.get());
  }

  public static QueryAdapter_Factory create(Provider<Fragment> fragmentProvider) {
    return new QueryAdapter_Factory(fragmentProvider);
  }

  public static QueryAdapter newQueryAdapter(Fragment fragment) {
    return new QueryAdapter(fragment);
  }
}
