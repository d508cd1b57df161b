/*
 * Fills the three injected fields of PostOptionFragment from providers. create and the constructor
 * only store the providers; injectMembers asks each provider for a value at injection time and
 * writes it through the static setters. The setters assign the fields directly, so those fields
 * must not be private.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.presenter.PostOptionPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PostOptionFragment_MembersInjector
        implements MembersInjector<PostOptionFragment> {
  private final Provider<PostOptionPresenter> mPresenterProvider;
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;
  private final Provider<ApiManager> mApiManagerProvider;

  public PostOptionFragment_MembersInjector(
      Provider<PostOptionPresenter> mPresenterProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<ApiManager> mApiManagerProvider) {
    this.mPresenterProvider = mPresenterProvider;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
    this.mApiManagerProvider = mApiManagerProvider;
  }

  public static MembersInjector<PostOptionFragment> create(
      Provider<PostOptionPresenter> mPresenterProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<ApiManager> mApiManagerProvider) {
    return new PostOptionFragment_MembersInjector(
        mPresenterProvider, mPreferencesHelperProvider, mApiManagerProvider);
  }

  /**
   * A value is fetched from each provider on every call, in presenter, preferences, API manager
   * order; whether it is a new object depends on the provider.
   */
  @Override
  public void injectMembers(PostOptionFragment instance) {
    injectMPresenter(instance, mPresenterProvider.get());
    injectMPreferencesHelper(instance, mPreferencesHelperProvider.get());
    injectMApiManager(instance, mApiManagerProvider.get());
  }

  public static void injectMPresenter(
      PostOptionFragment instance, PostOptionPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMPreferencesHelper(
      PostOptionFragment instance, PreferencesHelper mPreferencesHelper) {
    instance.mPreferencesHelper = mPreferencesHelper;
  }

  public static void injectMApiManager(PostOptionFragment instance, ApiManager mApiManager) {
    instance.mApiManager = mApiManager;
  }
}
