/*
 * Holds the SplashActivity passed in at construction and hands that same instance to Dagger under
 * ActivityScope, so dependents asking for SplashActivity receive the activity itself.
 */
package com.zalvono.dschat.injection.module;

import com.zalvono.dschat.injection.scope.ActivityScope;
import com.zalvono.dschat.ui.activity.SplashActivity;

import dagger.Module;
import dagger.Provides;

@Module
public class SplashActivityModule {

  private SplashActivity mSplashActivity;

  public SplashActivityModule(SplashActivity activity) {
    mSplashActivity = activity;
  }

  @ActivityScope
  @Provides
  SplashActivity provideSplashActivity() {
    return mSplashActivity;
  }
}
