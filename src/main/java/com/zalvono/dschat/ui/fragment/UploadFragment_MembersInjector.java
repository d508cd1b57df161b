/*
 * Fills the injectable fields of an UploadFragment under Dagger's MembersInjector contract. The
 * static factory builds an injector from four providers, which the constructor stores.
 * injectMembers then asks each provider for a value and writes it into the matching field of the
 * given fragment. The static per-field setters assign one field from a value the caller already
 * holds, with no provider involved.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.adapter.AutocompleteAdapter;
import com.zalvono.dschat.ui.presenter.UploadPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UploadFragment_MembersInjector implements MembersInjector<UploadFragment> {
  /**
   * Each provider is queried again on every injectMembers call, so whether two fragments share an
   * instance depends on how the provider is scoped.
   */
  private final Provider<UploadPresenter> mPresenterProvider;
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;
  private final Provider<AutocompleteAdapter> mAutocompleteAdapterProvider;
  private final Provider<ApiManager> mApiManagerProvider;

  /**
   * The null checks are plain asserts, which run only when the JVM has assertions enabled;
   * otherwise a null provider is stored and fails later with a NullPointerException at get().
   */
  public UploadFragment_MembersInjector(
      Provider<UploadPresenter> mPresenterProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<AutocompleteAdapter> mAutocompleteAdapterProvider,
      Provider<ApiManager> mApiManagerProvider) {  assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
    assert mAutocompleteAdapterProvider != null;
    this.mAutocompleteAdapterProvider = mAutocompleteAdapterProvider;
    assert mApiManagerProvider != null;
    this.mApiManagerProvider = mApiManagerProvider;
  }

  /**
   * Wraps the constructor and returns the interface type, so callers depend only on
   * MembersInjector.
   */
  public static MembersInjector<UploadFragment> create(
      Provider<UploadPresenter> mPresenterProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<AutocompleteAdapter> mAutocompleteAdapterProvider,
      Provider<ApiManager> mApiManagerProvider) {
    return new UploadFragment_MembersInjector(
        mPresenterProvider, mPreferencesHelperProvider, mAutocompleteAdapterProvider, mApiManagerProvider);
  }

  @Override
  public void injectMembers(UploadFragment instance) {
    // A null fragment is rejected up front with a descriptive message instead of failing at the
    // first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are assigned one after another, and each get() may run provider code, so an exception
    // here leaves earlier fields set and later ones untouched.
    instance.mPresenter = mPresenterProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
    instance.mAutocompleteAdapter = mAutocompleteAdapterProvider.get();
    instance.mApiManager = mApiManagerProvider.get();
  }

  /**
   * Skips the provider entirely: the given value, including null, is written as is.
   */
  public static void injectMPresenter(UploadFragment instance, UploadPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMPreferencesHelper(UploadFragment instance, PreferencesHelper mPreferencesHelper) {
    instance.mPreferencesHelper = mPreferencesHelper;
  }

  public static void injectMAutocompleteAdapter(UploadFragment instance, AutocompleteAdapter mAutocompleteAdapter) {
    instance.mAutocompleteAdapter = mAutocompleteAdapter;
  }

  public static void injectMApiManager(UploadFragment instance, ApiManager mApiManager) {
    instance.mApiManager = mApiManager;
  }

  public static void injectMAccountManager(UploadFragment instance, AccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }
}
