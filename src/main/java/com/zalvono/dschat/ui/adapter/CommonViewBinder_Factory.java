/*
 * Builds CommonViewBinder instances for Dagger in two stages. Each get() draws the Fragment,
 * AccountManager and PreferencesHelper from their providers for the constructor. It then sets the
 * DatabaseHelper field through CommonViewBinder_MembersInjector. The static create method turns a
 * set of providers into a reusable factory, and provideInstance runs the same steps directly. Only
 * providers are stored, so values are resolved anew on each request, depending on each provider's
 * scope.
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v4.app.Fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.DatabaseHelper;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CommonViewBinder_Factory
    implements Factory<CommonViewBinder> {
  private final Provider<Fragment> fragmentProvider;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<PreferencesHelper> preferencesHelperProvider;

  private final Provider<DatabaseHelper> mDatabaseHelperProvider;

  public CommonViewBinder_Factory(Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider,
      Provider<DatabaseHelper> mDatabaseHelperProvider) {  
    this.fragmentProvider = fragmentProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.preferencesHelperProvider = preferencesHelperProvider;
    this.mDatabaseHelperProvider = mDatabaseHelperProvider;
  }

  @Override
  public CommonViewBinder get() {  
    // Every call builds a new binder; no instance is cached here.
    return provideInstance(fragmentProvider, accountManagerProvider, preferencesHelperProvider, mDatabaseHelperProvider);
  }

  public static CommonViewBinder provideInstance(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider,
      Provider<DatabaseHelper> mDatabaseHelperProvider) {  
    CommonViewBinder instance = new CommonViewBinder(fragmentProvider.get(), accountManagerProvider.get(), preferencesHelperProvider.get());
    // Field injection runs after construction, so the binder's constructor cannot use the database
    // helper.
    CommonViewBinder_MembersInjector.injectMDatabaseHelper(instance, mDatabaseHelperProvider.get());
    return instance;
  }

  public static CommonViewBinder_Factory create(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider,
      Provider<DatabaseHelper> mDatabaseHelperProvider) {  
    return new CommonViewBinder_Factory(fragmentProvider, accountManagerProvider, preferencesHelperProvider, mDatabaseHelperProvider);
  }

  /**
   * Calls the constructor only; the DatabaseHelper field stays unset until the caller assigns it.
   */
  public static CommonViewBinder newCommonViewBinder(Fragment fragment, AccountManager accountManager, PreferencesHelper preferencesHelper) {  
    return new CommonViewBinder(fragment, accountManager, preferencesHelper);
  }
}
