/*
 * Fills a PromoteChannelFragment's presenter and preferences-helper fields, in that order, from
 * two Dagger providers held by the injector. The constructor or create stores the providers, and
 * injectMembers pulls one value from each provider per call and assigns it. The static inject
 * methods assign a caller-supplied value to a single field without touching any provider.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.presenter.PromoteChannelPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PromoteChannelFragment_MembersInjector
    implements MembersInjector<PromoteChannelFragment> {
  public PromoteChannelFragment_MembersInjector(
      Provider<PromoteChannelPresenter> mPresenterProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider) {
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
  }

  @Override
  public void injectMembers(PromoteChannelFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() runs at injection time, not when the injector is built, so each fragment receives
    // whatever its provider returns at that moment.
    instance.mPresenter = mPresenterProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
  }

  public static MembersInjector<PromoteChannelFragment> create(
      Provider<PromoteChannelPresenter> mPresenterProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider) {
    return new PromoteChannelFragment_MembersInjector(
        mPresenterProvider, mPreferencesHelperProvider);
  }

  /**
   * Static helpers set one field to the given value, independent of an injector instance.
   */
  public static void injectMPresenter(
      PromoteChannelFragment instance, PromoteChannelPresenter mPresenter) {
    // This writes straight through without injectMembers' null check, so a null fragment fails
    // here with a plain NullPointerException.
    instance.mPresenter = mPresenter;
  }

  public static void injectMPreferencesHelper(
      PromoteChannelFragment instance, PreferencesHelper mPreferencesHelper) {
    instance.mPreferencesHelper = mPreferencesHelper;
  }

  private final Provider<PromoteChannelPresenter> mPresenterProvider;
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;
}
