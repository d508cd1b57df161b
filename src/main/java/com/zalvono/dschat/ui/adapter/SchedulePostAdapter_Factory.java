/*
 * Dagger factory for SchedulePostAdapter. get() pulls a fresh Fragment from its provider, runs the
 * constructor, then injects the account manager, the preferences helper and the view binder, in
 * that order. The factory holds only the four providers and resolves none of them until get is
 * called.
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v4.app.Fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SchedulePostAdapter_Factory implements Factory<SchedulePostAdapter> {
  /**
   * One provider per dependency: the constructor argument plus the three injected fields.
   */
  private final Provider<Fragment> fragmentProvider;
  private final Provider<AccountManager> mAccountManagerProvider;
  private final Provider<PreferencesHelper> mPreferenceHelperProvider;
  private final Provider<CommonViewBinder> mCommonViewBinderProvider;

  public SchedulePostAdapter_Factory(Provider<Fragment> fragmentProvider, 
      Provider<AccountManager> mAccountManagerProvider, 
      Provider<PreferencesHelper> mPreferenceHelperProvider, 
      Provider<CommonViewBinder> mCommonViewBinderProvider) {
    this.fragmentProvider = fragmentProvider;
    this.mAccountManagerProvider = mAccountManagerProvider;
    this.mPreferenceHelperProvider = mPreferenceHelperProvider;
    this.mCommonViewBinderProvider = mCommonViewBinderProvider;
  }

  @Override
  public SchedulePostAdapter get() {  
    return provideInstance(fragmentProvider, mAccountManagerProvider, 
        mPreferenceHelperProvider, mCommonViewBinderProvider);
  }

  public static SchedulePostAdapter provideInstance(Provider<Fragment> fragmentProvider, Provider<AccountManager> mAccountManagerProvider, Provider<PreferencesHelper> mPreferenceHelperProvider, Provider<CommonViewBinder> mCommonViewBinderProvider) {
    // Construction comes first, so none of the injected fields is set while the constructor runs.
    // onBindViewHolder uses all three, so an instance must be fully injected before any row is
    // bound.
    SchedulePostAdapter instance = newSchedulePostAdapter(fragmentProvider.get());
    SchedulePostAdapter_MembersInjector.injectMAccountManager(instance, mAccountManagerProvider.get());
    SchedulePostAdapter_MembersInjector.injectMPreferenceHelper(instance, mPreferenceHelperProvider.get());
    SchedulePostAdapter_MembersInjector.injectMCommonViewBinder(instance, mCommonViewBinderProvider.get());
    return instance;
  }

  public static SchedulePostAdapter_Factory create(Provider<Fragment> fragmentProvider, 
      Provider<AccountManager> mAccountManagerProvider, 
      Provider<PreferencesHelper> mPreferenceHelperProvider, 
      Provider<CommonViewBinder> mCommonViewBinderProvider) {
    // create just stores the providers; each later get builds a new adapter.
    return new SchedulePostAdapter_Factory(fragmentProvider, 
        mAccountManagerProvider, 
        mPreferenceHelperProvider, 
        mCommonViewBinderProvider);
  }

  public static SchedulePostAdapter newSchedulePostAdapter(Fragment fragment) {
    return new SchedulePostAdapter(fragment);
  }
}
