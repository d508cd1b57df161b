/*
 * Exposes the activity stored in SplashActivityModule to Dagger. Each get() returns whatever
 * provideSplashActivity gives back.
 */
package com.zalvono.dschat.injection.module;

import com.zalvono.dschat.ui.activity.SplashActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SplashActivityModule_ProvideSplashActivityFactory implements Factory<SplashActivity> {
  private final SplashActivityModule module;

  public SplashActivityModule_ProvideSplashActivityFactory(SplashActivityModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public SplashActivity get() {
    // If the module was built with a null activity, this check throws NullPointerException here
    // rather than handing null to dependents.
    return Preconditions.checkNotNull(
        module.provideSplashActivity(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SplashActivity> create(SplashActivityModule module) {
    return new SplashActivityModule_ProvideSplashActivityFactory(module);
  }
}
