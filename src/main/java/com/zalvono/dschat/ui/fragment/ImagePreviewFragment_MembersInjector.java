/*
 * Fills the three injectable fields of an ImagePreviewFragment from providers kept since
 * construction. Callers get an injector through create, then call injectMembers once the fragment
 * exists. Each call asks every provider for a fresh value, so what the fragment receives depends
 * on how those providers are scoped. The static per-field methods set one field from a value the
 * caller already holds, without touching any provider.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.adapter.ImagePreviewAdapter;
import com.zalvono.dschat.ui.presenter.ImagePreviewPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ImagePreviewFragment_MembersInjector implements MembersInjector<ImagePreviewFragment> {
  private final Provider<ImagePreviewPresenter> mPresenterProvider;

  private final Provider<ImagePreviewAdapter> mAdapterProvider;

  private final Provider<PreferencesHelper> mPreferencesHelperProvider;

  public ImagePreviewFragment_MembersInjector(
      Provider<ImagePreviewPresenter> mPresenterProvider,
      Provider<ImagePreviewAdapter> mAdapterProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider) {  
    // These asserts only run when the JVM has assertions enabled. Otherwise a null provider is
    // stored and only fails later, as a NullPointerException inside injectMembers.
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mAdapterProvider != null;
    this.mAdapterProvider = mAdapterProvider;
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
  }

  public static MembersInjector<ImagePreviewFragment> create(
      Provider<ImagePreviewPresenter> mPresenterProvider,
      Provider<ImagePreviewAdapter> mAdapterProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider) {  
      return new ImagePreviewFragment_MembersInjector(mPresenterProvider, mAdapterProvider, mPreferencesHelperProvider);
  }

  @Override
  public void injectMembers(ImagePreviewFragment instance) {
    // A null fragment is rejected before any provider is asked, so no provider work is done for
    // it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mPresenter = mPresenterProvider.get();
    instance.mAdapter = mAdapterProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
  }

  /**
   * Unlike injectMembers, this does no null check on the fragment.
   */
  public static void injectMPresenter(ImagePreviewFragment instance, ImagePreviewPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMAdapter(ImagePreviewFragment instance, ImagePreviewAdapter mAdapter) {
    instance.mAdapter = mAdapter;
  }

  public static void injectMPreferencesHelper(ImagePreviewFragment instance, PreferencesHelper mPreferencesHelper) {
    instance.mPreferencesHelper = mPreferencesHelper;
  }
}
