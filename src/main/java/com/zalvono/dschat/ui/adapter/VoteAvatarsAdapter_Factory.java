/*
 * Builds VoteAvatarsAdapter instances for Dagger with constructor injection followed by field
 * injection. provideInstance passes one value from each provider to the constructor. It then sets
 * the three @Inject fields again through the members injector, using new get calls. So each
 * instance costs two get calls on every provider and keeps the values from the second round.
 * create wraps the providers in a factory. newVoteAvatarsAdapter runs only the constructor.
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v4.app.Fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VoteAvatarsAdapter_Factory implements Factory<VoteAvatarsAdapter> {
  /**
   * Providers are kept instead of values, so each build fetches fresh values from them.
   */
  private final Provider<Fragment> mFragmentAndFragmentProvider;
  private final Provider<AccountManager> mAccountManagerAndAccountManagerProvider;
  private final Provider<PreferencesHelper> mPreferencesHelperAndPreferencesHelperProvider;

  public VoteAvatarsAdapter_Factory(
      Provider<Fragment> mFragmentAndFragmentProvider,
      Provider<AccountManager> mAccountManagerAndAccountManagerProvider,
      Provider<PreferencesHelper> mPreferencesHelperAndPreferencesHelperProvider) {
    this.mFragmentAndFragmentProvider = mFragmentAndFragmentProvider;
    this.mAccountManagerAndAccountManagerProvider = mAccountManagerAndAccountManagerProvider;
    this.mPreferencesHelperAndPreferencesHelperProvider = mPreferencesHelperAndPreferencesHelperProvider;
  }

  @Override
  public VoteAvatarsAdapter get() {
    return provideInstance(mFragmentAndFragmentProvider, mAccountManagerAndAccountManagerProvider, mPreferencesHelperAndPreferencesHelperProvider);
  }

  public static VoteAvatarsAdapter provideInstance(
      Provider<Fragment> mFragmentAndFragmentProvider,
      Provider<AccountManager> mAccountManagerAndAccountManagerProvider,
      Provider<PreferencesHelper> mPreferencesHelperAndPreferencesHelperProvider) {
    VoteAvatarsAdapter instance = new VoteAvatarsAdapter(mFragmentAndFragmentProvider.get(), mAccountManagerAndAccountManagerProvider.get(), mPreferencesHelperAndPreferencesHelperProvider.get());
    // Field injection runs after construction and replaces what the constructor stored. If a
    // provider returns a new object on each get, the fields end up holding different objects from
    // those the constructor received.
    VoteAvatarsAdapter_MembersInjector.injectMFragment(instance, mFragmentAndFragmentProvider.get());
    VoteAvatarsAdapter_MembersInjector.injectMAccountManager(instance, mAccountManagerAndAccountManagerProvider.get());
    VoteAvatarsAdapter_MembersInjector.injectMPreferencesHelper(instance, mPreferencesHelperAndPreferencesHelperProvider.get());
    return instance;
  }

  public static VoteAvatarsAdapter_Factory create(
      Provider<Fragment> mFragmentAndFragmentProvider,
      Provider<AccountManager> mAccountManagerAndAccountManagerProvider,
      Provider<PreferencesHelper> mPreferencesHelperAndPreferencesHelperProvider) {
    return new VoteAvatarsAdapter_Factory(mFragmentAndFragmentProvider, mAccountManagerAndAccountManagerProvider, mPreferencesHelperAndPreferencesHelperProvider);
  }

  /**
   * Only the constructor runs here, so the fields hold exactly the arguments passed in.
   */
  public static VoteAvatarsAdapter newVoteAvatarsAdapter(Fragment fragment, AccountManager accountManager, PreferencesHelper preferencesHelper) {
    return new VoteAvatarsAdapter(fragment, accountManager, preferencesHelper);
  }
}
