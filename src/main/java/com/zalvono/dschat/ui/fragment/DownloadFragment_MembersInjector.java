/*
 * Fills a DownloadFragment's presenter and preferences fields from two Dagger providers, which are
 * fixed when the injector is built through create. injectMembers asks each provider for a value on
 * every call, so whether instances are shared depends on the providers' scope. The static inject
 * methods each set one field from a value passed in directly, with no provider.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.presenter.DownloadPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloadFragment_MembersInjector implements MembersInjector<DownloadFragment> {
  private final Provider<DownloadPresenter> mPresenterProvider;
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;

  public DownloadFragment_MembersInjector(
      Provider<DownloadPresenter> mPresenterProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider) {
    // These null checks run only when assertions are enabled; otherwise a null provider is stored
    // and fails on its first get.
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
  }

  public static MembersInjector<DownloadFragment> create(
      Provider<DownloadPresenter> mPresenterProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider) {
    return new DownloadFragment_MembersInjector(mPresenterProvider, mPreferencesHelperProvider);
  }

  @Override
  public void injectMembers(DownloadFragment instance) {
    // A null fragment is rejected before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mPresenter = mPresenterProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
  }

  public static void injectMPresenter(
      DownloadFragment instance, DownloadPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMPreferencesHelper(
      DownloadFragment instance, PreferencesHelper mPreferencesHelper) {
    instance.mPreferencesHelper = mPreferencesHelper;
  }
}
