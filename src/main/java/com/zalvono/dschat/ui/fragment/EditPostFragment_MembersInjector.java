/*
 * Fills five dependency fields of an EditPostFragment from javax.inject providers, following
 * Dagger's MembersInjector contract. The constructor, or create, stores one provider per field.
 * injectMembers then calls get on each provider in turn and writes each result straight into the
 * fragment, so those fields must stay at least package-visible for the writes to compile. Static
 * helpers let a caller set any single field directly, without a provider.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.adapter.AutocompleteAdapter;
import com.zalvono.dschat.ui.presenter.EditPostPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditPostFragment_MembersInjector implements MembersInjector<EditPostFragment> {
  private final Provider<AccountManager> mAccountManagerProvider;

  private final Provider<PreferencesHelper> mPreferencesHelperProvider;

  private final Provider<EditPostPresenter> mPresenterProvider;

  private final Provider<AutocompleteAdapter> mAutocompleteAdapterProvider;

  private final Provider<ApiManager> mApiManagerProvider;

  public EditPostFragment_MembersInjector(
      Provider<AccountManager> mAccountManagerProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<EditPostPresenter> mPresenterProvider,
      Provider<AutocompleteAdapter> mAutocompleteAdapterProvider,
      Provider<ApiManager> mApiManagerProvider) {  
    // These asserts run only when assertions are enabled; otherwise a null provider is stored and
    // surfaces later as a NullPointerException when injectMembers calls get on it.
    assert mAccountManagerProvider != null;
    this.mAccountManagerProvider = mAccountManagerProvider;
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mAutocompleteAdapterProvider != null;
    this.mAutocompleteAdapterProvider = mAutocompleteAdapterProvider;
    assert mApiManagerProvider != null;
    this.mApiManagerProvider = mApiManagerProvider;
  }

  /**
   * Static factory equivalent to the constructor; it returns the injector typed as the
   * MembersInjector interface.
   */
  public static MembersInjector<EditPostFragment> create(
      Provider<AccountManager> mAccountManagerProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<EditPostPresenter> mPresenterProvider,
      Provider<AutocompleteAdapter> mAutocompleteAdapterProvider,
      Provider<ApiManager> mApiManagerProvider) {  return new EditPostFragment_MembersInjector(mAccountManagerProvider, mPreferencesHelperProvider, mPresenterProvider, mAutocompleteAdapterProvider, mApiManagerProvider);
  }

  @Override
  public void injectMembers(EditPostFragment instance) {
    // Rejects a null target with an explicit message before any provider's get runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are filled in this fixed order, with one get call per field on each injection. If a
    // get throws, for example the presenter's, the account manager and preferences helper are
    // already set, while the adapter and API manager keep their previous values.
    instance.mAccountManager = mAccountManagerProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
    instance.mPresenter = mPresenterProvider.get();
    instance.mAutocompleteAdapter = mAutocompleteAdapterProvider.get();
    instance.mApiManager = mApiManagerProvider.get();
  }

  /**
   * Each static helper sets one field to the value passed in, independent of the providers
   * this injector holds.
   */
  public static void injectMAccountManager(
      EditPostFragment instance, AccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }

  /**
   * Like the other helpers, this has no null check on instance, so a null target fails with a
   * plain NullPointerException on the field write.
   */
  public static void injectMPreferencesHelper(
      EditPostFragment instance, PreferencesHelper mPreferencesHelper) {
    instance.mPreferencesHelper = mPreferencesHelper;
  }

  public static void injectMPresenter(
      EditPostFragment instance, EditPostPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMAutocompleteAdapter(
      EditPostFragment instance, AutocompleteAdapter mAutocompleteAdapter) {
    instance.mAutocompleteAdapter = mAutocompleteAdapter;
  }

  public static void injectMApiManager(
      EditPostFragment instance, ApiManager mApiManager) {
    instance.mApiManager = mApiManager;
  }
}
