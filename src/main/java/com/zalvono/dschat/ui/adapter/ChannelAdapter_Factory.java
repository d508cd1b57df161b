/*
 * Builds ChannelAdapter instances for Dagger from five providers: a Fragment, an AccountManager, a
 * PreferencesHelper, a DatabaseHelper and a CommonViewBinder. provideInstance passes all five to
 * the constructor. It then also hands an AccountManager and a CommonViewBinder to
 * ChannelAdapter_MembersInjector for field injection. create wraps the providers in a reusable
 * factory, while newChannelAdapter constructs directly from ready values without the
 * member-injection step.
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v4.app.Fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.DatabaseHelper;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChannelAdapter_Factory implements Factory<ChannelAdapter> {
  private final Provider<Fragment> fragmentProvider;

  /**
   * One provider serves both the constructor argument and the injected field, hence the doubled
   * name. The view binder provider works the same way.
   */
  private final Provider<AccountManager> mAccountManagerAndAccountManagerProvider;

  private final Provider<PreferencesHelper> preferencesHelperProvider;

  private final Provider<DatabaseHelper> databaseHelperProvider;

  private final Provider<CommonViewBinder> mCommonViewBinderAndCommonViewBinderProvider;

  public ChannelAdapter_Factory(Provider<Fragment> fragmentProvider, Provider<AccountManager> mAccountManagerAndAccountManagerProvider, Provider<PreferencesHelper> preferencesHelperProvider, Provider<DatabaseHelper> databaseHelperProvider, Provider<CommonViewBinder> mCommonViewBinderAndCommonViewBinderProvider) {  
    this.fragmentProvider = fragmentProvider;
    this.mAccountManagerAndAccountManagerProvider = mAccountManagerAndAccountManagerProvider;
    this.preferencesHelperProvider = preferencesHelperProvider;
    this.databaseHelperProvider = databaseHelperProvider;
    this.mCommonViewBinderAndCommonViewBinderProvider = mCommonViewBinderAndCommonViewBinderProvider;
  }

  @Override
  public ChannelAdapter get() {  
    // Each get() call builds a new adapter.
    return provideInstance(fragmentProvider, mAccountManagerAndAccountManagerProvider, preferencesHelperProvider, databaseHelperProvider, mCommonViewBinderAndCommonViewBinderProvider);
  }

  public static ChannelAdapter provideInstance(Provider<Fragment> fragmentProvider, Provider<AccountManager> mAccountManagerAndAccountManagerProvider, Provider<PreferencesHelper> preferencesHelperProvider, Provider<DatabaseHelper> databaseHelperProvider, Provider<CommonViewBinder> mCommonViewBinderAndCommonViewBinderProvider) {  
    // Constructor injection happens first and field injection after it, so the injected fields are
    // in place once get() returns.
    ChannelAdapter instance = new ChannelAdapter(fragmentProvider.get(), mAccountManagerAndAccountManagerProvider.get(), preferencesHelperProvider.get(), databaseHelperProvider.get(), mCommonViewBinderAndCommonViewBinderProvider.get());
    // The account manager and view binder providers are asked again here rather than reusing the
    // constructor's values. With an unscoped provider, the field can therefore hold a different
    // instance than the constructor received.
    ChannelAdapter_MembersInjector.injectMAccountManager(instance, mAccountManagerAndAccountManagerProvider.get());
    ChannelAdapter_MembersInjector.injectMCommonViewBinder(instance, mCommonViewBinderAndCommonViewBinderProvider.get());
    return instance;
  }
  
  public static ChannelAdapter_Factory create(Provider<Fragment> fragmentProvider, Provider<AccountManager> mAccountManagerAndAccountManagerProvider, Provider<PreferencesHelper> preferencesHelperProvider, Provider<DatabaseHelper> databaseHelperProvider, Provider<CommonViewBinder> mCommonViewBinderAndCommonViewBinderProvider) {  
    return new ChannelAdapter_Factory(fragmentProvider, mAccountManagerAndAccountManagerProvider, preferencesHelperProvider, databaseHelperProvider, mCommonViewBinderAndCommonViewBinderProvider);
  }

  /**
   * Used where all dependencies are already at hand, and no field injection follows.
   */
  public static ChannelAdapter newChannelAdapter(Fragment fragment, AccountManager accountManager, PreferencesHelper preferencesHelper, DatabaseHelper databaseHelper, CommonViewBinder commonViewBinder) {
    return new ChannelAdapter(fragment, accountManager, preferencesHelper, databaseHelper, commonViewBinder);
  }
}
