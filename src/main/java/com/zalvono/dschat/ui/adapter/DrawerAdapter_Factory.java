/*
 * Builds DrawerAdapter instances for Dagger. Each get call pulls a Fragment, an AccountManager and
 * a PreferencesHelper from their providers and passes them to the constructor. It then runs the
 * members injector on the new object before returning it. create wraps the four dependencies in a
 * factory, while newDrawerAdapter calls the constructor directly.
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v4.app.Fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class DrawerAdapter_Factory implements Factory<DrawerAdapter> {
  private final MembersInjector<DrawerAdapter> drawerAdapterMembersInjector;
  private final Provider<Fragment> fragmentProvider;
  private final Provider<AccountManager> accountManagerProvider;
  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public DrawerAdapter_Factory(MembersInjector<DrawerAdapter> drawerAdapterMembersInjector,
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    // These checks run only when assertions are enabled; otherwise a null provider is stored and
    // fails on the first get.
    assert drawerAdapterMembersInjector != null;
    this.drawerAdapterMembersInjector = drawerAdapterMembersInjector;
    assert fragmentProvider != null;
    this.fragmentProvider = fragmentProvider;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public DrawerAdapter get() {
    // Constructor arguments come first and member injection second, so injected members are not
    // yet set while the constructor runs. No instance is cached, so each call returns a new
    // adapter.
    return MembersInjectors.injectMembers(drawerAdapterMembersInjector, new DrawerAdapter(
        fragmentProvider.get(),
        accountManagerProvider.get(),
        preferencesHelperProvider.get()));
  }

  public static Factory<DrawerAdapter> create(
      MembersInjector<DrawerAdapter> drawerAdapterMembersInjector,
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    return new DrawerAdapter_Factory(
        drawerAdapterMembersInjector,
        fragmentProvider,
        accountManagerProvider,
        preferencesHelperProvider);
  }

  /**
   * Skips the members injector, so anything DrawerAdapter marks for member injection stays unset
   * unless the caller injects it.
   */
  public static DrawerAdapter newDrawerAdapter(Fragment fragment, AccountManager accountManager, PreferencesHelper preferencesHelper) {
    return new DrawerAdapter(fragment, accountManager, preferencesHelper);
  }
}
