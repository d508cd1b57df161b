/*
 * Sets five PrefFragment fields for Dagger: presenter, preferences helper, API manager, account
 * manager and download cache. The constructor, or the static create factory, keeps one provider
 * per field. injectMembers then calls get on each provider in a fixed order and assigns each
 * result to the matching field of the fragment.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.presenter.PrefInfoPresenter;
import com.zalvono.dschat.util.DownloadCache;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PrefFragment_MembersInjector implements MembersInjector<PrefFragment> {
  private final Provider<PrefInfoPresenter> mPresenterProvider;

  private final Provider<PreferencesHelper> mPreferencesHelperProvider;

  private final Provider<ApiManager> mApiManagerProvider;

  private final Provider<AccountManager> mAccountManagerProvider;

  private final Provider<DownloadCache> mDownloadCacheProvider;

  /**
   * Each assert checks its provider only when JVM assertions are enabled; without them a null
   * provider is stored and fails only when injectMembers calls get on it.
   */
  public PrefFragment_MembersInjector(Provider<PrefInfoPresenter> mPresenterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider, Provider<ApiManager> mApiManagerProvider, Provider<AccountManager> mAccountManagerProvider, Provider<DownloadCache> mDownloadCacheProvider) {  
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
    assert mApiManagerProvider != null;
    this.mApiManagerProvider = mApiManagerProvider;
    assert mAccountManagerProvider != null;
    this.mAccountManagerProvider = mAccountManagerProvider;
    assert mDownloadCacheProvider != null;
    this.mDownloadCacheProvider = mDownloadCacheProvider;
  }

  public static MembersInjector<PrefFragment> create(Provider<PrefInfoPresenter> mPresenterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider, Provider<ApiManager> mApiManagerProvider, Provider<AccountManager> mAccountManagerProvider, Provider<DownloadCache> mDownloadCacheProvider) {  
      return new PrefFragment_MembersInjector(mPresenterProvider, mPreferencesHelperProvider, mApiManagerProvider, mAccountManagerProvider, mDownloadCacheProvider);
  }

  @Override
  public void injectMembers(PrefFragment instance) {  
    // A null fragment is rejected before any provider is touched, so no get call runs for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are assigned in constructor-argument order; if one get throws, the fields before it
    // stay set and those after it are left unassigned.
    instance.mPresenter = mPresenterProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
    instance.mApiManager = mApiManagerProvider.get();
    instance.mAccountManager = mAccountManagerProvider.get();
    instance.mDownloadCache = mDownloadCacheProvider.get();
  }
}
