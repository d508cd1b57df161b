/*
 * Fills the six dependency fields of a CreateSchedulePostFragment from providers held by the
 * injector, following Dagger's MembersInjector contract. The providers are fixed at construction,
 * through the constructor or create. injectMembers then pulls one value from each provider and
 * writes it straight into the fragment's fields, so those fields must be reachable from this
 * package rather than private. The static inject methods set a single field from a value passed in
 * and bypass the providers.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.local.SpannableParser;
import com.zalvono.dschat.ui.adapter.AutocompleteAdapter;
import com.zalvono.dschat.ui.presenter.CreateSchedulePostPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CreateSchedulePostFragment_MembersInjector implements MembersInjector<CreateSchedulePostFragment> {
  /**
   * Each provider is kept rather than its value, so every injectMembers call asks it again.
   * Whether that yields a new object or a shared one depends on how the provider was bound.
   */
  private final Provider<AccountManager> mAccountManagerProvider;

  private final Provider<PreferencesHelper> mPreferencesHelperProvider;

  private final Provider<CreateSchedulePostPresenter> mPresenterProvider;

  private final Provider<AutocompleteAdapter> mAutocompleteAdapterProvider;

  private final Provider<SpannableParser> mSpannableParserProvider;

  private final Provider<ApiManager> mApiManagerProvider;

  public CreateSchedulePostFragment_MembersInjector(
      Provider<AccountManager> mAccountManagerProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<CreateSchedulePostPresenter> mPresenterProvider,
      Provider<AutocompleteAdapter> mAutocompleteAdapterProvider,
      Provider<SpannableParser> mSpannableParserProvider,
      Provider<ApiManager> mApiManagerProvider) {  
      // These asserts run only when the JVM has assertions enabled. Otherwise a null provider is
      // stored and fails with a NullPointerException on the first injectMembers call.
      assert mAccountManagerProvider != null;
    this.mAccountManagerProvider = mAccountManagerProvider;  
      assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;  
      assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;  
      assert mAutocompleteAdapterProvider != null;
    this.mAutocompleteAdapterProvider = mAutocompleteAdapterProvider;  
      assert mSpannableParserProvider != null;
    this.mSpannableParserProvider = mSpannableParserProvider;  
      assert mApiManagerProvider != null;
    this.mApiManagerProvider = mApiManagerProvider;
  }

  /**
   * Static factory that takes the providers in the same order as the constructor and forwards them
   * to it unchanged.
   */
  public static MembersInjector<CreateSchedulePostFragment> create(Provider<AccountManager> mAccountManagerProvider, Provider<PreferencesHelper> mPreferencesHelperProvider, Provider<CreateSchedulePostPresenter> mPresenterProvider, Provider<AutocompleteAdapter> mAutocompleteAdapterProvider, Provider<SpannableParser> mSpannableParserProvider, Provider<ApiManager> mApiManagerProvider) {  
      return new CreateSchedulePostFragment_MembersInjector(mAccountManagerProvider, mPreferencesHelperProvider, mPresenterProvider, mAutocompleteAdapterProvider, mSpannableParserProvider, mApiManagerProvider);
  }

  @Override
  public void injectMembers(CreateSchedulePostFragment instance) {  
    // A null fragment is rejected before any provider is called, so no dependency is created for
    // it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are filled in this fixed order. If one provider's get throws, the fields above it are
    // already set and the ones below stay untouched.
    instance.mAccountManager = mAccountManagerProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
    instance.mPresenter = mPresenterProvider.get();
    instance.mAutocompleteAdapter = mAutocompleteAdapterProvider.get();
    instance.mSpannableParser = mSpannableParserProvider.get();
    instance.mApiManager = mApiManagerProvider.get();
  }

  /**
   * These static setters fill one field each and do not check for null.
   */
  public static void injectMAccountManager(CreateSchedulePostFragment instance, AccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }

  public static void injectMPreferencesHelper(CreateSchedulePostFragment instance, PreferencesHelper mPreferencesHelper) {
    instance.mPreferencesHelper = mPreferencesHelper;
  }

  public static void injectMPresenter(CreateSchedulePostFragment instance, CreateSchedulePostPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMAutocompleteAdapter(CreateSchedulePostFragment instance, AutocompleteAdapter mAutocompleteAdapter) {
    instance.mAutocompleteAdapter = mAutocompleteAdapter;
  }

  public static void injectMSpannableParser(CreateSchedulePostFragment instance, SpannableParser mSpannableParser) {
    instance.mSpannableParser = mSpannableParser;
  }

  public static void injectMApiManager(CreateSchedulePostFragment instance, ApiManager mApiManager) {
    instance.mApiManager = mApiManager;
  }
}
