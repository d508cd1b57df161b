/*
 * Performs field injection for PostAdapter, writing an ApiManager and a CommonViewBinder into its
 * package-private fields. PostAdapter_Factory calls the static setters right after construction.
 */
package com.zalvono.dschat.ui.adapter;

import com.zalvono.dschat.data.ApiManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PostAdapter_MembersInjector implements MembersInjector<PostAdapter> {
  private final Provider<ApiManager> mApiManagerProvider;
  private final Provider<CommonViewBinder> mCommonViewBinderProvider;
  public PostAdapter_MembersInjector(
      Provider<ApiManager> mApiManagerProvider,
      Provider<CommonViewBinder> mCommonViewBinderProvider) {
    this.mApiManagerProvider = mApiManagerProvider;
    this.mCommonViewBinderProvider = mCommonViewBinderProvider;
  }

  /**
   * Each call asks both providers afresh and overwrites whatever the fields held before.
   */
  @Override
  public void injectMembers(PostAdapter instance) {
    injectMApiManager(instance, mApiManagerProvider.get());
    injectMCommonViewBinder(instance, mCommonViewBinderProvider.get());
  }

  public static MembersInjector<PostAdapter> create(
      Provider<ApiManager> mApiManagerProvider,
      Provider<CommonViewBinder> mCommonViewBinderProvider) {
    return new PostAdapter_MembersInjector(mApiManagerProvider, mCommonViewBinderProvider);
  }

  /**
   * Assigns the field directly, which works because this class is in PostAdapter's package.
   */
  public static void injectMApiManager(PostAdapter instance, ApiManager mApiManager) {
    instance.mApiManager = mApiManager;
  }

  public static void injectMCommonViewBinder(PostAdapter instance, CommonViewBinder mCommonViewBinder) {
    instance.mCommonViewBinder = mCommonViewBinder;
  }
}
