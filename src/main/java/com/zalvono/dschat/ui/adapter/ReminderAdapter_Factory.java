/*
 * Dagger factory that builds a ReminderAdapter. Each get() takes a fresh Fragment from its
 * provider, calls the constructor, then injects mCommonViewBinder through the members injector.
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v4.app.Fragment;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReminderAdapter_Factory implements Factory<ReminderAdapter> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<CommonViewBinder> mCommonViewBinderProvider;

  public ReminderAdapter_Factory(Provider<Fragment> fragmentProvider, 
      Provider<CommonViewBinder> mCommonViewBinderProvider) {
    this.fragmentProvider = fragmentProvider;
    this.mCommonViewBinderProvider = mCommonViewBinderProvider;
  }

  @Override
  public ReminderAdapter get() {  
    return provideInstance(fragmentProvider, mCommonViewBinderProvider);
  }

  public static ReminderAdapter provideInstance(Provider<Fragment> fragmentProvider, Provider<CommonViewBinder> mCommonViewBinderProvider) {
    // The constructor runs before field injection, so mCommonViewBinder is still null while the
    // constructor executes.
    ReminderAdapter instance = newReminderAdapter(fragmentProvider.get());
    ReminderAdapter_MembersInjector.injectMCommonViewBinder(instance, mCommonViewBinderProvider.get());
    return instance;
  }

  public static ReminderAdapter_Factory create(Provider<Fragment> fragmentProvider, 
      Provider<CommonViewBinder> mCommonViewBinderProvider) {
    // create only wraps the two providers; nothing is resolved until get is called.
    return new ReminderAdapter_Factory(fragmentProvider, mCommonViewBinderProvider);
  }

  public static ReminderAdapter newReminderAdapter(Fragment fragment) {
    return new ReminderAdapter(fragment);
  }
}
