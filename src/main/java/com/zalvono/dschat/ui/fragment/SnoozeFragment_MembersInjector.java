/*
 * Supplies SnoozeFragment's two injected fields from providers. injectMembers asks each provider
 * for a value and writes it into mPresenter and mPreferencesHelper, while the static helpers set
 * one field directly from a given value without any provider.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.presenter.SnoozePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SnoozeFragment_MembersInjector implements MembersInjector<SnoozeFragment> {

  private final Provider<SnoozePresenter> mPresenterProvider;

  private final Provider<PreferencesHelper> mPreferencesHelperProvider;

  public SnoozeFragment_MembersInjector(
      Provider<SnoozePresenter> mPresenterProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider) {
    // These null checks run only when Java assertions are enabled; otherwise a null provider
    // surfaces later as a NullPointerException in injectMembers.
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
  }

  @Override
  public void injectMembers(SnoozeFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the providers again, so whether repeated injection reuses the same presenter
    // or gets a new one depends on the provider passed in.
    instance.mPresenter = mPresenterProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
  }

  public static MembersInjector<SnoozeFragment> create(
      Provider<SnoozePresenter> mPresenterProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider) {
    return new SnoozeFragment_MembersInjector(mPresenterProvider, mPreferencesHelperProvider);
  }

  public static void injectMPresenter(
      SnoozeFragment instance, SnoozePresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMPreferencesHelper(
      SnoozeFragment instance, PreferencesHelper mPreferencesHelper) {
    instance.mPreferencesHelper = mPreferencesHelper;
  }
}
