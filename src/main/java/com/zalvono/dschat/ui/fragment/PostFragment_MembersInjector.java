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
    // These asserts only run when assertions are enabled; otherwise a null provider fails later,
    // at get().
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
    // A null fragment is rejected before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get() once per field, so whether instances are shared depends on each
    // provider's scope. The order only matters if providers have side effects.
    instance.mPresenter = mPresenterProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
    instance.mAdapter = mAdapterProvider.get();
    instance.mAccountManager = mAccountManagerProvider.get();
    instance.mApiManager = mApiManagerProvider.get();
  }

  /**
   * The static injectM* methods set a single field, for callers that inject members one at a time.
   */
  public static void injectMPresenter(PostFragment instance, Provider<PostPresenter> mPresenterProvider) {  
    instance.mPresenter = mPresenterProvider.get();
  }

  public static void injectMPreferencesHelper(PostFragment instance, Provider<PreferencesHelper> mPreferencesHelperProvider) {  
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
  }

  public static void injectMAdapter(PostFragment instance, Provider<PostAdapter> mAdapterProvider) {  
    instance.mAdapter = mAdapterProvider.get();
  }

  public static void injectMAccountManager(PostFragment instance, Provider<AccountManager> mAccountManagerProvider) {  
    instance.mAccountManager = mAccountManagerProvider.get();
  }

  public static void injectMApiManager(PostFragment instance, Provider<ApiManager> mApiManagerProvider) {  
    instance.mApiManager = mApiManagerProvider.get();
  }
}
