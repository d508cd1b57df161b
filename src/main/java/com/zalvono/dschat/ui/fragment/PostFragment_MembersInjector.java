/*
 * Fills a PostFragment's presenter, preferences helper, adapter, account manager and API manager
 * from five providers fixed at construction. create only wraps the constructor. Each injectMembers
 * call asks every provider once and writes the results straight into the fragment's fields, so
 * those fields must be reachable from this package. The static inject methods set one field each
 * with a value the caller already holds.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.adapter.PostAdapter;
import com.zalvono.dschat.ui.presenter.PostPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PostFragment_MembersInjector implements MembersInjector<PostFragment> {
  private final Provider<PostPresenter> mPresenterProvider;
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;
  private final Provider<PostAdapter> mAdapterProvider;
  private final Provider<AccountManager> mAccountManagerProvider;
  private final Provider<ApiManager> mApiManagerProvider;

  public PostFragment_MembersInjector(Provider<PostPresenter> mPresenterProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<PostAdapter> mAdapterProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<ApiManager> mApiManagerProvider) {  
    // These asserts run only when the JVM has assertions enabled; otherwise a null provider is
    // stored and fails later, at its first get call inside injectMembers.
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
    assert mAdapterProvider != null;
    this.mAdapterProvider = mAdapterProvider;
    assert mAccountManagerProvider != null;
    this.mAccountManagerProvider = mAccountManagerProvider;
    assert mApiManagerProvider != null;
    this.mApiManagerProvider = mApiManagerProvider;
  }

  public static MembersInjector<PostFragment> create(Provider<PostPresenter> mPresenterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider, Provider<PostAdapter> mAdapterProvider, Provider<AccountManager> mAccountManagerProvider, Provider<ApiManager> mApiManagerProvider) {  
      return new PostFragment_MembersInjector(mPresenterProvider, mPreferencesHelperProvider, mAdapterProvider, mAccountManagerProvider, mApiManagerProvider);
  }

  @Override
  public void injectMembers(PostFragment instance) {  
    // Rejecting null up front means no provider is asked for a value when there is nowhere to put
    // it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Providers are asked in this order on every call; whether each returns a new or shared object
    // is up to that provider.
    instance.mPresenter = mPresenterProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
    instance.mAdapter = mAdapterProvider.get();
    instance.mAccountManager = mAccountManagerProvider.get();
    instance.mApiManager = mApiManagerProvider.get();
  }

  /**
   * Bypasses the providers and does no null check: a null instance throws on the field write,
   * while a null value is stored as given.
   */
  public static void injectMPresenter(PostFragment instance, PostPresenter mPresenter) {  
    instance.mPresenter = mPresenter;
  }

  public static void injectMPreferencesHelper(PostFragment instance, PreferencesHelper mPreferencesHelper) {  
    instance.mPreferencesHelper = mPreferencesHelper;
  }

  public static void injectMAdapter(PostFragment instance, PostAdapter mAdapter) {  
    instance.mAdapter = mAdapter;
  }

  public static void injectMAccountManager(PostFragment instance, AccountManager mAccountManager) {  
    instance.mAccountManager = mAccountManager;
  }

  public static void injectMApiManager(PostFragment instance, ApiManager mApiManager) {  
    instance.mApiManager = mApiManager;
  }
}
