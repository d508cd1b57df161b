/*
 * Sets VoteAvatarsAdapter's three @Inject fields. injectMembers takes one value from each provider
 * and writes it through the static inject methods. Those methods assign the package-visible fields
 * directly, and the factory also calls them after construction. create wraps the three providers.
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v4.app.Fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VoteAvatarsAdapter_MembersInjector implements MembersInjector<VoteAvatarsAdapter> {
  private final Provider<Fragment> mFragmentProvider;
  private final Provider<AccountManager> mAccountManagerProvider;
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;

  public VoteAvatarsAdapter_MembersInjector(
      Provider<Fragment> mFragmentProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider) {
    this.mFragmentProvider = mFragmentProvider;
    this.mAccountManagerProvider = mAccountManagerProvider;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
  }

  public static MembersInjector<VoteAvatarsAdapter> create(
      Provider<Fragment> mFragmentProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider) {
      return new VoteAvatarsAdapter_MembersInjector(mFragmentProvider, mAccountManagerProvider, mPreferencesHelperProvider);
  }

  @Override
  public void injectMembers(VoteAvatarsAdapter instance) {
    // Each injection calls every provider's get once, in fragment, account manager, preferences
    // order.
    injectMFragment(instance, mFragmentProvider.get());
    injectMAccountManager(instance, mAccountManagerProvider.get());
    injectMPreferencesHelper(instance, mPreferencesHelperProvider.get());
  }

  /**
   * Plain field assignment works because the fields have package visibility and this class is in
   * the same package.
   */
  public static void injectMFragment(VoteAvatarsAdapter instance, Fragment mFragment) {
    instance.mFragment = mFragment;
  }

  public static void injectMAccountManager(VoteAvatarsAdapter instance, AccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }

  public static void injectMPreferencesHelper(VoteAvatarsAdapter instance, PreferencesHelper mPreferencesHelper) {
    instance.mPreferencesHelper = mPreferencesHelper;
  }
}
