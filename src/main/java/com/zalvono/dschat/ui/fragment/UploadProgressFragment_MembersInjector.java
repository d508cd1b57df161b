package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.presenter.UploadProgressPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UploadProgressFragment_MembersInjector implements MembersInjector<UploadProgressFragment> {
    private final Provider<UploadProgressPresenter> mPresenterProvider;
      private final Provider<PreferencesHelper> mPreferencesHelperProvider;

  /**
   * These asserts run only when assertions are enabled. Otherwise a null provider fails later, at
   * get().
   */
  public UploadProgressFragment_MembersInjector(Provider<UploadProgressPresenter> mPresenterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider) {  assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
      assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
  }

  public static MembersInjector<UploadProgressFragment> create(Provider<UploadProgressPresenter> mPresenterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider) {
      return new UploadProgressFragment_MembersInjector(mPresenterProvider, mPreferencesHelperProvider);
  }

  @Override
  public void injectMembers(UploadProgressFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get() again. Whether instances are shared depends on the provider's
    // scope.
    instance.mPresenter = mPresenterProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
  }

  /**
   * Single-field variants that inject only the named member.
   */
  public static void injectMPresenter(UploadProgressFragment instance, Provider<UploadProgressPresenter> mPresenterProvider) {
    instance.mPresenter = mPresenterProvider.get();
  }

  public static void injectMPreferencesHelper(UploadProgressFragment instance, Provider<PreferencesHelper> mPreferencesHelperProvider) {
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
  }
}
