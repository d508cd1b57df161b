/*
 * Builds MentionAdapter instances for the dependency graph: the fragment provider supplies the
 * constructor argument, then the AccountManager and CommonViewBinder providers fill the adapter's
 * two injected fields through MentionAdapter_MembersInjector. Every get() call asks each provider
 * again and returns a new adapter.
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v4.app.Fragment;

import com.zalvono.dschat.data.AccountManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MentionAdapter_Factory implements Factory<MentionAdapter> {
  private final Provider<Fragment> fragmentProvider;

  private final Provider<AccountManager> mAccountManagerProvider;

  private final Provider<CommonViewBinder> mCommonViewBinderProvider;

  public MentionAdapter_Factory(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<CommonViewBinder> mCommonViewBinderProvider) {  
    this.fragmentProvider = fragmentProvider;
    this.mAccountManagerProvider = mAccountManagerProvider;
    this.mCommonViewBinderProvider = mCommonViewBinderProvider;
  }

  @Override
  public MentionAdapter get() {  
    return provideInstance(fragmentProvider, mAccountManagerProvider, mCommonViewBinderProvider);
  }

  public static MentionAdapter provideInstance(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<CommonViewBinder> mCommonViewBinderProvider) {  
    // Fields are set only after construction, so the constructor cannot rely on mAccountManager or
    // mCommonViewBinder.
    MentionAdapter instance = new MentionAdapter(fragmentProvider.get());
    MentionAdapter_MembersInjector.injectMAccountManager(instance, mAccountManagerProvider.get());
    MentionAdapter_MembersInjector.injectMCommonViewBinder(instance, mCommonViewBinderProvider.get());
    return instance;
  }

  public static MentionAdapter_Factory create(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<CommonViewBinder> mCommonViewBinderProvider) {  
    return new MentionAdapter_Factory(fragmentProvider, mAccountManagerProvider, mCommonViewBinderProvider);
  }

  public static MentionAdapter newMentionAdapter(Fragment fragment) {  
    // Unlike provideInstance, this only runs the constructor, leaving both injected fields null.
    return new MentionAdapter(fragment);
  }
}
