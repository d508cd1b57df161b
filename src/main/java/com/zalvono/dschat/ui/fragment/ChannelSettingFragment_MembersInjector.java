/*
 * Fills four fields of a ChannelSettingFragment: API manager, presenter, preferences helper and
 * account manager. Each value comes from a Dagger provider held by this injector. A caller obtains
 * the injector through create or the constructor, then calls injectMembers for each fragment. That
 * call reads every provider once, in a fixed order. The static helpers bypass the providers and
 * assign a single given value. They suit callers that already hold the dependency.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.presenter.ChannelSettingPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChannelSettingFragment_MembersInjector
    implements MembersInjector<ChannelSettingFragment> {
  private final Provider<ApiManager> mApiManagerProvider;
  private final Provider<ChannelSettingPresenter> mPresenterProvider;
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;
  private final Provider<AccountManager> mAccountManagerProvider;

  public ChannelSettingFragment_MembersInjector(
      Provider<ApiManager> mApiManagerProvider,
      Provider<ChannelSettingPresenter> mPresenterProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<AccountManager> mAccountManagerProvider) {
    // With assertions disabled, a null provider passes through and only fails when injectMembers
    // calls get on it.
    assert mApiManagerProvider != null;
    this.mApiManagerProvider = mApiManagerProvider;
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
    assert mAccountManagerProvider != null;
    this.mAccountManagerProvider = mAccountManagerProvider;
  }

  /**
   * The parameter order matches the constructor. All four provider types differ, so a swapped
   * argument does not compile.
   */
  public static MembersInjector<ChannelSettingFragment> create(
      Provider<ApiManager> mApiManagerProvider,
      Provider<ChannelSettingPresenter> mPresenterProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<AccountManager> mAccountManagerProvider) {
    return new ChannelSettingFragment_MembersInjector(mApiManagerProvider, mPresenterProvider, mPreferencesHelperProvider, mAccountManagerProvider);
  }

  @Override
  public void injectMembers(ChannelSettingFragment instance) {
    // Rejecting a null fragment here means no provider is touched and no field is half set.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are filled in the order API manager, presenter, preferences helper, account manager.
    // If one provider's get throws, the fields before it stay assigned and the ones after keep
    // their previous values.
    instance.mApiManager = mApiManagerProvider.get();
    instance.mPresenter = mPresenterProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
    instance.mAccountManager = mAccountManagerProvider.get();
  }

  /**
   * Each static helper sets a single field to the given value and leaves the other three untouched.
   */
  public static void injectMApiManager(
      ChannelSettingFragment instance, ApiManager mApiManager) {
    instance.mApiManager = mApiManager;
  }

  /**
   * Like the other helpers, this performs no null check. A null instance raises
   * NullPointerException on the assignment.
   */
  public static void injectMPresenter(
      ChannelSettingFragment instance, ChannelSettingPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMPreferencesHelper(
      ChannelSettingFragment instance, PreferencesHelper mPreferencesHelper) {
    instance.mPreferencesHelper = mPreferencesHelper;
  }

  public static void injectMAccountManager(
      ChannelSettingFragment instance, AccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }
}
