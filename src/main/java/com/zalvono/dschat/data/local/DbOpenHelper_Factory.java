/*
 * Builds DbOpenHelper instances for Dagger. Each get() call takes a context and a sticker helper
 * from the two providers, constructs the helper, then runs the members injector over it before
 * returning it. The static create path passes a no-op injector, so helpers built through it
 * receive only their constructor arguments.
 */
package com.zalvono.dschat.data.local;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class DbOpenHelper_Factory implements Factory<DbOpenHelper> {
  private final MembersInjector<DbOpenHelper> dbOpenHelperMembersInjector;
  private final Provider<Context> contextProvider;
  private final Provider<StickerHelper> stickerHelperProvider;

  public DbOpenHelper_Factory(
      MembersInjector<DbOpenHelper> dbOpenHelperMembersInjector,
      Provider<Context> contextProvider,
      Provider<StickerHelper> stickerHelperProvider) {
    // These are Java asserts and are checked only when assertions are enabled, so otherwise a null
    // provider fails later in get().
    assert dbOpenHelperMembersInjector != null;
    this.dbOpenHelperMembersInjector = dbOpenHelperMembersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert stickerHelperProvider != null;
    this.stickerHelperProvider = stickerHelperProvider;
  }

  @Override
  public DbOpenHelper get() {
    // Nothing is cached, so every call constructs a new DbOpenHelper.
    return MembersInjectors.injectMembers(
        dbOpenHelperMembersInjector,
        new DbOpenHelper(contextProvider.get(), stickerHelperProvider.get()));
  }

  public static DbOpenHelper_Factory create(
      Provider<Context> contextProvider,
      Provider<StickerHelper> stickerHelperProvider) {
    return new DbOpenHelper_Factory(
        MembersInjectors.<DbOpenHelper>noOp(), contextProvider, stickerHelperProvider);
  }
}
