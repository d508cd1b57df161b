/*
 * Dagger factory that builds a SimpleMembersAdapter from three providers. Each call to get pulls a
 * fragment, an account manager and a preferences helper from the providers and constructs a new
 * adapter, so no two calls share an instance. create only wraps the providers, and
 * newSimpleMembersAdapter builds straight from values the caller already has.
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v4.app.Fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SimpleMembersAdapter_Factory implements Factory<SimpleMembersAdapter> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<AccountManager> accountManagerProvider;
  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public SimpleMembersAdapter_Factory(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {  
    this.fragmentProvider = fragmentProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public SimpleMembersAdapter get() {  
    // Delegates to the static provideInstance so both paths share one construction step.
    return provideInstance(fragmentProvider, accountManagerProvider, preferencesHelperProvider);
  }

  public static SimpleMembersAdapter provideInstance(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {  
    // Providers are read in constructor-parameter order; whether get returns a shared object
    // depends on each binding's scope.
    return new SimpleMembersAdapter(fragmentProvider.get(), accountManagerProvider.get(), preferencesHelperProvider.get());
  }

  public static SimpleMembersAdapter_Factory create(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {  
    // Stores the providers only; nothing is built until get is called.
    return new SimpleMembersAdapter_Factory(fragmentProvider, accountManagerProvider, preferencesHelperProvider);
  }

  public static SimpleMembersAdapter newSimpleMembersAdapter(
      Fragment fragment, AccountManager accountManager, PreferencesHelper preferencesHelper) {  
    // Bypasses providers entirely, for callers holding ready dependencies.
    return new SimpleMembersAdapter(fragment, accountManager, preferencesHelper);
  }
}
