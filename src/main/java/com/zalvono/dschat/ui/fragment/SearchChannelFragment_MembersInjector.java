/*
 * Fills the four dependency fields of a SearchChannelFragment (presenter, preferences helper,
 * channel adapter, account manager) from Dagger-style providers handed in once through the
 * constructor or create. Each injectMembers call pulls one value from each provider and assigns it
 * straight to the fragment's fields. The static inject methods set a single field from a value the
 * caller already holds, with no provider.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.adapter.ChannelAdapter;
import com.zalvono.dschat.ui.presenter.SearchChannelPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchChannelFragment_MembersInjector
    implements MembersInjector<SearchChannelFragment> {
  /**
   * Providers are stored rather than their values, so each injectMembers call asks them again;
   * whether that yields a new or a shared object depends on how the provider is bound.
   */
  private final Provider<SearchChannelPresenter> mPresenterProvider;
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;
  private final Provider<ChannelAdapter> mAdapterProvider;
  private final Provider<AccountManager> mAccountManagerProvider;

  public SearchChannelFragment_MembersInjector(
      Provider<SearchChannelPresenter> mPresenterProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<ChannelAdapter> mAdapterProvider,
      Provider<AccountManager> mAccountManagerProvider) {
    // These asserts only run when the JVM enables assertions; otherwise a null provider is stored
    // and fails later at get().
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
    assert mAdapterProvider != null;
    this.mAdapterProvider = mAdapterProvider;
    assert mAccountManagerProvider != null;
    this.mAccountManagerProvider = mAccountManagerProvider;
  }

  public static MembersInjector<SearchChannelFragment> create(
      Provider<SearchChannelPresenter> mPresenterProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<ChannelAdapter> mAdapterProvider,
      Provider<AccountManager> mAccountManagerProvider) {
      return new SearchChannelFragment_MembersInjector(
          mPresenterProvider,
          mPreferencesHelperProvider,
          mAdapterProvider,
          mAccountManagerProvider);
  }

  @Override
  public void injectMembers(SearchChannelFragment instance) {
    // Checked before any provider is consulted, so a null target triggers no get() calls.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set in this order; if a provider throws, fields already assigned keep their
    // values and later ones are left as they were.
    instance.mPresenter = mPresenterProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
    instance.mAdapter = mAdapterProvider.get();
    instance.mAccountManager = mAccountManagerProvider.get();
  }

  /**
   * Unlike injectMembers, these setters do not check instance for null, so a null target fails on
   * the assignment itself.
   */
  public static void injectMPresenter(
      SearchChannelFragment instance, SearchChannelPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMPreferencesHelper(
      SearchChannelFragment instance, PreferencesHelper mPreferencesHelper) {
    instance.mPreferencesHelper = mPreferencesHelper;
  }

  public static void injectMAdapter(
      SearchChannelFragment instance, ChannelAdapter mAdapter) {
    instance.mAdapter = mAdapter;
  }

  public static void injectMAccountManager(
      SearchChannelFragment instance, AccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }
}
