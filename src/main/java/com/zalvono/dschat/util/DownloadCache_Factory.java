/*
 * Dagger factory that builds a new DownloadCache on each get() call, using the Context returned by
 * the injected provider; the static create() method is a shortcut to the constructor.
 */
package com.zalvono.dschat.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DownloadCache_Factory implements Factory<DownloadCache> {
  private final Provider<Context> contextProvider;

  public DownloadCache_Factory(Provider<Context> contextProvider) {  
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public DownloadCache get() {  
    return new DownloadCache(contextProvider.get());
  }

  public static Factory<DownloadCache> create(Provider<Context> contextProvider) {  
    return new DownloadCache_Factory(contextProvider);
  }
}
