/*
 * Supplies PreferencesHelper instances to Dagger, building each one from a Context and a Gson
 * drawn from their providers.
 */
package com.zalvono.dschat.data.local;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PreferencesHelper_Factory implements Factory<PreferencesHelper> {
  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  public PreferencesHelper_Factory(
      Provider<Context> contextProvider, Provider<Gson> gsonProvider) {
    // These checks run only when JVM assertions are enabled; otherwise a null provider is stored
    // and fails later in get.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public PreferencesHelper get() {
    // Each call builds a new helper, asking both providers again for their values.
    return new PreferencesHelper(contextProvider.get(), gsonProvider.get());
  }

  public static Factory<PreferencesHelper> create(
      Provider<Context> contextProvider, Provider<Gson> gsonProvider) {
    return new PreferencesHelper_Factory(contextProvider, gsonProvider);
  }
}
