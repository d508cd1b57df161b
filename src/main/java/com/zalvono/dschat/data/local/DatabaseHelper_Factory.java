/*
 * Dagger Factory that builds a DatabaseHelper from five providers: context, DbOpenHelper,
 * PreferencesHelper, Gson and StickerHelper. The constructor stores the providers, and they are
 * read only when get is called, so each dependency is resolved at that point.
 */
package com.zalvono.dschat.data.local;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DatabaseHelper_Factory implements Factory<DatabaseHelper> {
  private final Provider<Context> contextProvider;

  private final Provider<DbOpenHelper> dbOpenHelperProvider;

  private final Provider<PreferencesHelper> preferencesHelperProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<StickerHelper> stickerHelperProvider;

  public DatabaseHelper_Factory(
      Provider<Context> contextProvider,
      Provider<DbOpenHelper> dbOpenHelperProvider,
      Provider<PreferencesHelper> preferencesHelperProvider,
      Provider<Gson> gsonProvider,
      Provider<StickerHelper> stickerHelperProvider) {
    // These null checks are Java assert statements, so they run only when assertions are enabled;
    // otherwise a null provider fails later in get.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert dbOpenHelperProvider != null;
    this.dbOpenHelperProvider = dbOpenHelperProvider;
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert stickerHelperProvider != null;
    this.stickerHelperProvider = stickerHelperProvider;
  }

  @Override
  public DatabaseHelper get() {
    // Calls every provider again on each get and returns a fresh DatabaseHelper; any sharing
    // depends on the providers' own scoping.
    return new DatabaseHelper(
        contextProvider.get(),
        dbOpenHelperProvider.get(),
        preferencesHelperProvider.get(),
        gsonProvider.get(),
        stickerHelperProvider.get());
  }

  public static Factory<DatabaseHelper> create(
      Provider<Context> contextProvider,
      Provider<DbOpenHelper> dbOpenHelperProvider,
      Provider<PreferencesHelper> preferencesHelperProvider,
      Provider<Gson> gsonProvider,
      Provider<StickerHelper> stickerHelperProvider) {
    // Static entry point that only forwards to the constructor.
    return new DatabaseHelper_Factory(
        contextProvider,
        dbOpenHelperProvider,
        preferencesHelperProvider,
        gsonProvider,
        stickerHelperProvider);
  }
}
