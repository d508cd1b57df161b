/*
 * Fills the presenter, preferences helper and two adapter fields of a SearchFragment. The four
 * providers are given once, through create or the constructor. Each injectMembers call asks every
 * provider for a value and writes it into the fragment's matching field. The static inject methods
 * set a single field from a value the caller passes, without using any provider.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.adapter.QueryAdapter;
import com.zalvono.dschat.ui.adapter.SearchAdapter;
import com.zalvono.dschat.ui.presenter.SearchPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchFragment_MembersInjector implements MembersInjector<SearchFragment> {
  /**
   * injectMembers calls get() on each provider for every fragment, so whether fragments share an
   * object depends on the provider.
   */
  private final Provider<SearchPresenter> mPresenterProvider;
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;
  private final Provider<SearchAdapter> mAdapterProvider;
  private final Provider<QueryAdapter> mQueryAdapterProvider;

  /**
   * These asserts run only when the JVM has assertions enabled; otherwise a null provider is
   * stored and fails with NullPointerException at its first get().
   */
  public SearchFragment_MembersInjector(Provider<SearchPresenter> mPresenterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider, Provider<SearchAdapter> mAdapterProvider, Provider<QueryAdapter> mQueryAdapterProvider) {  
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
    assert mAdapterProvider != null;
    this.mAdapterProvider = mAdapterProvider;
    assert mQueryAdapterProvider != null;
    this.mQueryAdapterProvider = mQueryAdapterProvider;
  }

  public static MembersInjector<SearchFragment> create(Provider<SearchPresenter> mPresenterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider, Provider<SearchAdapter> mAdapterProvider, Provider<QueryAdapter> mQueryAdapterProvider) {  
      return new SearchFragment_MembersInjector(mPresenterProvider, mPreferencesHelperProvider, mAdapterProvider, mQueryAdapterProvider);
  }

  @Override
  public void injectMembers(SearchFragment instance) {  
    // A null fragment is rejected before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // If a provider throws here, the fields assigned before it stay set and the later ones keep
    // their earlier values.
    instance.mPresenter = mPresenterProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
    instance.mAdapter = mAdapterProvider.get();
    instance.mQueryAdapter = mQueryAdapterProvider.get();
  }

  /**
   * Sets the field directly, for a caller that already holds the value.
   */
  public static void injectMPresenter(SearchFragment instance, SearchPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMPreferencesHelper(SearchFragment instance, PreferencesHelper mPreferencesHelper) {
    instance.mPreferencesHelper = mPreferencesHelper;
  }

  public static void injectMAdapter(SearchFragment instance, SearchAdapter mAdapter) {
    instance.mAdapter = mAdapter;
  }

  public static void injectMQueryAdapter(SearchFragment instance, QueryAdapter mQueryAdapter) {
    instance.mQueryAdapter = mQueryAdapter;
  }
}
