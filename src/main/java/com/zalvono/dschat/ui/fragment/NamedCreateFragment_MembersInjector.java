/*
 * Fills a NamedCreateFragment's presenter and preferences-helper fields from two Dagger providers.
 * create builds the injector. injectMembers then asks each provider for a value once per fragment
 * and assigns the presenter first. The static inject methods each set one field from a value the
 * caller already holds.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.presenter.NamedCreatePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NamedCreateFragment_MembersInjector implements MembersInjector<NamedCreateFragment> {
  private final Provider<NamedCreatePresenter> mPresenterProvider;

  private final Provider<PreferencesHelper> mPreferencesHelperProvider;

  public NamedCreateFragment_MembersInjector(
      Provider<NamedCreatePresenter> mPresenterProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider) {
    // The assertions run only when the JVM enables them, so a null provider can still be stored
    // and fail later in injectMembers.
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
  }

  public static MembersInjector<NamedCreateFragment> create(
      Provider<NamedCreatePresenter> mPresenterProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider) {
    return new NamedCreateFragment_MembersInjector(mPresenterProvider, mPreferencesHelperProvider);
  }

  @Override
  public void injectMembers(NamedCreateFragment instance) {
    // This check happens before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mPresenter = mPresenterProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
  }

  public static void injectMPresenter(NamedCreateFragment instance, NamedCreatePresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  /**
   * Sets only this one field and does not check for a null fragment.
   */
  public static void injectMPreferencesHelper(NamedCreateFragment instance, PreferencesHelper mPreferencesHelper) {
    instance.mPreferencesHelper = mPreferencesHelper;
  }
}
