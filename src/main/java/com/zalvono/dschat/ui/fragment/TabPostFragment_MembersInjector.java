/*
 * Fills the two dependency fields of a TabPostFragment, its API manager and its presenter, from
 * Dagger providers stored at construction. injectMembers pulls one value from each provider per
 * call, while the static inject methods set a single field from a value the caller supplies.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.ui.presenter.TabPostPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TabPostFragment_MembersInjector implements MembersInjector<TabPostFragment> {
  private final Provider<ApiManager> mApiManagerProvider;

  private final Provider<TabPostPresenter> mPresenterProvider;

  public TabPostFragment_MembersInjector(
      Provider<ApiManager> mApiManagerProvider,
      Provider<TabPostPresenter> mPresenterProvider) {
    // Checked only with assertions enabled; otherwise a null provider fails later at get().
    assert mApiManagerProvider != null;
    this.mApiManagerProvider = mApiManagerProvider;
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<TabPostFragment> create(
      Provider<ApiManager> mApiManagerProvider,
      Provider<TabPostPresenter> mPresenterProvider) {
      return new TabPostFragment_MembersInjector(
      mApiManagerProvider, mPresenterProvider);
  }

  @Override
  public void injectMembers(TabPostFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The API manager is fetched before the presenter, so a failure in its provider leaves
    // mPresenter unchanged.
    instance.mApiManager = mApiManagerProvider.get();
    instance.mPresenter = mPresenterProvider.get();
  }

  public static void injectMApiManager(TabPostFragment instance, ApiManager mApiManager) {
    instance.mApiManager = mApiManager;
  }

  public static void injectMPresenter(TabPostFragment instance, TabPostPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }
}
