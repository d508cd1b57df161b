/*
 * Fills SnoozeSettingFragment's presenter, preferences helper and API manager fields.
 * injectMembers pulls one value from each of three providers, and create is a plain factory over
 * the constructor. The three static methods each write a single field from a given value.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.presenter.SnoozeSettingPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SnoozeSettingFragment_MembersInjector implements MembersInjector<SnoozeSettingFragment> {

  private final Provider<SnoozeSettingPresenter> mPresenterProvider;

  private final Provider<PreferencesHelper> mPreferencesHelperProvider;

  private final Provider<ApiManager> mApiManagerProvider;

  public SnoozeSettingFragment_MembersInjector(
      Provider<SnoozeSettingPresenter> mPresenterProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<ApiManager> mApiManagerProvider) {
    // Checked only with Java assertions enabled, so a null provider can pass here and fail at
    // injection time instead.
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
    assert mApiManagerProvider != null;
    this.mApiManagerProvider = mApiManagerProvider;
  }

  @Override
  public void injectMembers(SnoozeSettingFragment instance) {
    // Failing here means no provider is asked for a value when there is no fragment to receive it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are assigned in declaration order; if a provider's get throws, the fields assigned
    // before it keep their new values and the ones after it are left unchanged.
    instance.mPresenter = mPresenterProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
    instance.mApiManager = mApiManagerProvider.get();
  }

  public static MembersInjector<SnoozeSettingFragment> create(
      Provider<SnoozeSettingPresenter> mPresenterProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<ApiManager> mApiManagerProvider) {
    return new SnoozeSettingFragment_MembersInjector(mPresenterProvider, mPreferencesHelperProvider, mApiManagerProvider);
  }

  public static void injectMPresenter(
      SnoozeSettingFragment instance, SnoozeSettingPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMPreferencesHelper(
      SnoozeSettingFragment instance, PreferencesHelper mPreferencesHelper) {
    instance.mPreferencesHelper = mPreferencesHelper;
  }

  /**
   * Writes only mApiManager and leaves the other two fields as they are; a null instance throws
   * NullPointerException on this assignment.
   */
  public static void injectMApiManager(
      SnoozeSettingFragment instance, ApiManager mApiManager) {
    instance.mApiManager = mApiManager;
  }
}
