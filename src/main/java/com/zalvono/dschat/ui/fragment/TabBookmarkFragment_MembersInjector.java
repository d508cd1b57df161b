/*
 * Supplies a TabBookmarkFragment with its presenter and ApiManager through Dagger. injectMembers
 * reads one value from each stored Provider and assigns it to the matching field. The two static
 * methods each set a single field directly, without a provider.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.ui.presenter.TabBookmarkPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TabBookmarkFragment_MembersInjector implements MembersInjector<TabBookmarkFragment> {
  private final Provider<TabBookmarkPresenter> mPresenterProvider;
  private final Provider<ApiManager> mApiManagerProvider;

  public TabBookmarkFragment_MembersInjector(Provider<TabBookmarkPresenter> mPresenterProvider, Provider<ApiManager> mApiManagerProvider) {  
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mApiManagerProvider != null;
    this.mApiManagerProvider = mApiManagerProvider;
  }

  public static MembersInjector<TabBookmarkFragment> create(Provider<TabBookmarkPresenter> mPresenterProvider, Provider<ApiManager> mApiManagerProvider) {  
      return new TabBookmarkFragment_MembersInjector(mPresenterProvider, mApiManagerProvider);
  }

  @Override
  public void injectMembers(TabBookmarkFragment instance) {  
    // A null fragment is rejected before any provider is asked, so no get() call is made for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mPresenter = mPresenterProvider.get();
    instance.mApiManager = mApiManagerProvider.get();
  }

  /**
   * Sets only the presenter and leaves mApiManager untouched, so a caller injecting by hand must
   * also call injectMApiManager.
   */
  public static void injectMPresenter(TabBookmarkFragment instance, TabBookmarkPresenter mPresenter) {  
    instance.mPresenter = mPresenter;
  }

  public static void injectMApiManager(TabBookmarkFragment instance, ApiManager mApiManager) {  
    instance.mApiManager = mApiManager;
  }
}
