package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.adapter.DrawerAdapter;
import com.zalvono.dschat.ui.presenter.DrawerPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DrawerFragment_MembersInjector implements MembersInjector<DrawerFragment> {
  private final Provider<AccountManager> mAccountManagerProvider;

  private final Provider<DrawerPresenter> mDrawerPresenterProvider;

  private final Provider<DrawerAdapter> mDrawerAdapterProvider;

  private final Provider<PreferencesHelper> mPreferencesHelperProvider;

  public DrawerFragment_MembersInjector(
      Provider<AccountManager> mAccountManagerProvider,
      Provider<DrawerPresenter> mDrawerPresenterProvider,
      Provider<DrawerAdapter> mDrawerAdapterProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider) {
    this.mAccountManagerProvider = mAccountManagerProvider;
    this.mDrawerPresenterProvider = mDrawerPresenterProvider;
    this.mDrawerAdapterProvider = mDrawerAdapterProvider;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
  }

  public static MembersInjector<DrawerFragment> create(
      Provider<AccountManager> mAccountManagerProvider,
      Provider<DrawerPresenter> mDrawerPresenterProvider,
      Provider<DrawerAdapter> mDrawerAdapterProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider) {
    return new DrawerFragment_MembersInjector(
        mAccountManagerProvider,
        mDrawerPresenterProvider,
        mDrawerAdapterProvider,
        mPreferencesHelperProvider);
  }

  @Override
  public void injectMembers(DrawerFragment instance) {
    // Each get() runs once per injection. Whether a fresh instance comes back depends on the
    // provider's scope.
    injectMAccountManager(instance, mAccountManagerProvider.get());
    injectMDrawerPresenter(instance, mDrawerPresenterProvider.get());
    injectMDrawerAdapter(instance, mDrawerAdapterProvider.get());
    injectMPreferencesHelper(instance, mPreferencesHelperProvider.get());
  }

  /**
   * The static setters let a component inject a single field without building the whole injector.
   */
  public static void injectMAccountManager(
      DrawerFragment instance, AccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }

  public static void injectMDrawerPresenter(
      DrawerFragment instance, DrawerPresenter mDrawerPresenter) {
    instance.mDrawerPresenter = mDrawerPresenter;
  }

  public static void injectMDrawerAdapter(
      DrawerFragment instance, DrawerAdapter mDrawerAdapter) {
    instance.mDrawerAdapter = mDrawerAdapter;
  }

  public static void injectMPreferencesHelper(
      DrawerFragment instance, PreferencesHelper mPreferencesHelper) {
    instance.mPreferencesHelper = mPreferencesHelper;
  }
}
