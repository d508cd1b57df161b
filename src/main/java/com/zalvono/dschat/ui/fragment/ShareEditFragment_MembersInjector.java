/*
 * Fills the four dependency fields of a ShareEditFragment from Dagger providers. The constructor
 * stores four providers, and create does the same through a static factory. injectMembers then
 * asks each provider for a value on every call and writes the results into the fragment in a fixed
 * order. The static inject methods each set one field directly from a value the caller already
 * holds, without touching any provider.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.adapter.AutocompleteAdapter;
import com.zalvono.dschat.ui.presenter.ShareEditPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShareEditFragment_MembersInjector implements MembersInjector<ShareEditFragment> {
  private final Provider<ShareEditPresenter> mPresenterProvider;
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;
  private final Provider<AutocompleteAdapter> mAutocompleteAdapterProvider;
  private final Provider<ApiManager> mApiManagerProvider;

  public ShareEditFragment_MembersInjector(
      Provider<ShareEditPresenter> mPresenterProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<AutocompleteAdapter> mAutocompleteAdapterProvider,
      Provider<ApiManager> mApiManagerProvider) {
    // These asserts run only when the JVM has assertions enabled; otherwise a null provider is
    // stored and the failure surfaces later as a NullPointerException inside injectMembers.
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
    assert mAutocompleteAdapterProvider != null;
    this.mAutocompleteAdapterProvider = mAutocompleteAdapterProvider;
    assert mApiManagerProvider != null;
    this.mApiManagerProvider = mApiManagerProvider;
  }

  public static MembersInjector<ShareEditFragment> create(
      Provider<ShareEditPresenter> mPresenterProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<AutocompleteAdapter> mAutocompleteAdapterProvider,
      Provider<ApiManager> mApiManagerProvider) {
    return new ShareEditFragment_MembersInjector(mPresenterProvider, mPreferencesHelperProvider, mAutocompleteAdapterProvider, mApiManagerProvider);
  }

  @Override
  public void injectMembers(ShareEditFragment instance) {
    // The null check comes first, so no provider's get is called for a null target.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injectMembers call invokes get again, so whether two fragments receive the same
    // instance depends on the provider's own scoping.
    instance.mPresenter = mPresenterProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
    instance.mAutocompleteAdapter = mAutocompleteAdapterProvider.get();
    instance.mApiManager = mApiManagerProvider.get();
  }

  /**
   * These setters do no null check, so a null instance fails with a NullPointerException on the
   * assignment.
   */
  public static void injectMPresenter(ShareEditFragment instance, ShareEditPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMPreferencesHelper(ShareEditFragment instance, PreferencesHelper mPreferencesHelper) {
    instance.mPreferencesHelper = mPreferencesHelper;
  }

  public static void injectMAutocompleteAdapter(ShareEditFragment instance, AutocompleteAdapter mAutocompleteAdapter) {
    instance.mAutocompleteAdapter = mAutocompleteAdapter;
  }

  public static void injectMApiManager(ShareEditFragment instance, ApiManager mApiManager) {
    instance.mApiManager = mApiManager;
  }
}
