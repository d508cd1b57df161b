/*
 * Fills the presenter and API manager fields of a ChannelManageFragment from two Dagger providers.
 * A caller gets an injector from create or the constructor, then calls injectMembers once per
 * fragment instance, which asks each provider for a value in turn. The static helpers set one
 * field directly from a given value and skip the providers.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.ui.presenter.ChannelManagePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChannelManageFragment_MembersInjector
    implements MembersInjector<ChannelManageFragment> {
  private final Provider<ChannelManagePresenter> mPresenterProvider;
  private final Provider<ApiManager> mApiManagerProvider;

  public ChannelManageFragment_MembersInjector(
      Provider<ChannelManagePresenter> mPresenterProvider,
      Provider<ApiManager> mApiManagerProvider) {
    // These asserts run only when the JVM has assertions enabled; otherwise a null provider is
    // stored and fails later, inside injectMembers, when get is called on it.
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mApiManagerProvider != null;
    this.mApiManagerProvider = mApiManagerProvider;
  }

  public static MembersInjector<ChannelManageFragment> create(
      Provider<ChannelManagePresenter> mPresenterProvider,
      Provider<ApiManager> mApiManagerProvider) {
    return new ChannelManageFragment_MembersInjector(mPresenterProvider, mApiManagerProvider);
  }

  @Override
  public void injectMembers(ChannelManageFragment instance) {
    // A null fragment is rejected up front with a clear message, before any provider is asked for
    // a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mPresenter = mPresenterProvider.get();
    instance.mApiManager = mApiManagerProvider.get();
  }

  /**
   * No null check here: a null instance throws NullPointerException at the field write.
   */
  public static void injectMPresenter(
      ChannelManageFragment instance, ChannelManagePresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMApiManager(
      ChannelManageFragment instance, ApiManager mApiManager) {
    instance.mApiManager = mApiManager;
  }
}
