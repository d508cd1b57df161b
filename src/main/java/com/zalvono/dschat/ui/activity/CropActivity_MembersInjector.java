/*
 * Fills the injectable fields of a CropActivity from four providers. injectMembers takes one value
 * from each provider per call and sets the presenter, account manager, web API service and
 * preferences helper in that order. The static inject methods set one field each, for callers that
 * already hold the value. create() builds the injector from the same four providers.
 */
package com.zalvono.dschat.ui.activity;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.remote.WebApiService;
import com.zalvono.dschat.ui.presenter.CropPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CropActivity_MembersInjector implements MembersInjector<CropActivity> {
  private final Provider<CropPresenter> mPresenterProvider;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<WebApiService> webApiServiceProvider;

  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public CropActivity_MembersInjector(
      Provider<CropPresenter> mPresenterProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<WebApiService> webApiServiceProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    // The asserts run only when assertions are enabled, so a null provider is only caught later,
    // when injectMembers calls get() on it.
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
    assert webApiServiceProvider != null;
    this.webApiServiceProvider = webApiServiceProvider;
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  public static MembersInjector<CropActivity> create(
      Provider<CropPresenter> mPresenterProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<WebApiService> webApiServiceProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    return new CropActivity_MembersInjector(
        mPresenterProvider,
        accountManagerProvider,
        webApiServiceProvider,
        preferencesHelperProvider);
  }

  @Override
  public void injectMembers(CropActivity instance) {
    // This explicit check fails fast with a clear message rather than failing on the first field
    // write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks every provider again, so whether the activity gets a new object or a shared
    // one depends on how each provider is scoped.
    instance.mPresenter = mPresenterProvider.get();
    instance.accountManager = accountManagerProvider.get();
    instance.webApiService = webApiServiceProvider.get();
    instance.preferencesHelper = preferencesHelperProvider.get();
  }

  /**
   * Each static method sets one field to the given value, with no null check on the instance.
   */
  public static void injectMPresenter(
      CropActivity instance, CropPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectAccountManager(
      CropActivity instance, AccountManager accountManager) {
    instance.accountManager = accountManager;
  }

  public static void injectWebApiService(
      CropActivity instance, WebApiService webApiService) {
    instance.webApiService = webApiService;
  }

  public static void injectPreferencesHelper(
      CropActivity instance, PreferencesHelper preferencesHelper) {
    instance.preferencesHelper = preferencesHelper;
  }
}
