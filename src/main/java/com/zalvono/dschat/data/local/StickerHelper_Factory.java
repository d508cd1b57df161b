/*
 * Builds StickerHelper objects for Dagger, passing a Gson instance taken from the stored provider
 * into each new helper.
 */
package com.zalvono.dschat.data.local;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StickerHelper_Factory implements Factory<StickerHelper> {
  private final Provider<Gson> gsonProvider;

  public StickerHelper_Factory(Provider<Gson> gsonProvider) {  
    // This null check runs only when the JVM has assertions enabled; otherwise a null provider is
    // accepted and fails later, in get().
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public StickerHelper get() {  
    return new StickerHelper(gsonProvider.get());
  }

  public static StickerHelper_Factory create(Provider<Gson> gsonProvider) {  
    return new StickerHelper_Factory(gsonProvider);
  }
}
