package com.zalvono.dschat.ui.adapter;

import com.zalvono.dschat.data.ApiManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets only the ApiManager and CommonViewBinder of CommentsAdapter. Account, preferences and
 * database helpers are not injected here.
 */
public final class CommentsAdapter_MembersInjector implements MembersInjector<CommentsAdapter> {
  private final Provider<ApiManager> mApiManagerProvider;

  private final Provider<CommonViewBinder> mCommonViewBinderProvider;

  public CommentsAdapter_MembersInjector(
      Provider<ApiManager> mApiManagerProvider,
      Provider<CommonViewBinder> mCommonViewBinderProvider) {
    assert mApiManagerProvider != null;
    this.mApiManagerProvider = mApiManagerProvider;
    assert mCommonViewBinderProvider != null;
    this.mCommonViewBinderProvider = mCommonViewBinderProvider;
  }

  public static MembersInjector<CommentsAdapter> create(
      Provider<ApiManager> mApiManagerProvider,
      Provider<CommonViewBinder> mCommonViewBinderProvider) {
    return new CommentsAdapter_MembersInjector(mApiManagerProvider, mCommonViewBinderProvider);
  }

  /**
   * A null instance is rejected with an explicit message. The static helpers below skip that
   * check.
   */
  @Override
  public void injectMembers(CommentsAdapter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mApiManager = mApiManagerProvider.get();
    instance.mCommonViewBinder = mCommonViewBinderProvider.get();
  }

  public static void injectMApiManager(
      CommentsAdapter instance, Provider<ApiManager> mApiManagerProvider) {
    instance.mApiManager = mApiManagerProvider.get();
  }

  public static void injectMCommonViewBinder(
      CommentsAdapter instance, Provider<CommonViewBinder> mCommonViewBinderProvider) {
    instance.mCommonViewBinder = mCommonViewBinderProvider.get();
  }
}
