/*
 * Supplies a DownloadCache to Dagger by passing each get() call on to
 * AppModule.provideDownloadCache and refusing a null result.
 */
package com.zalvono.dschat.injection.module;

import com.zalvono.dschat.util.DownloadCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideDownloadCacheFactory implements Factory<DownloadCache> {
  private final AppModule module;

  public AppModule_ProvideDownloadCacheFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public DownloadCache get() {
    // The module is called again on every get(), and this factory keeps no result. A null return
    // throws NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideDownloadCache(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DownloadCache> create(AppModule module) {
    return new AppModule_ProvideDownloadCacheFactory(module);
  }
}
