/*
 * Fills a HashtagFragment's presenter, preferences-helper and adapter fields from three providers.
 * The constructor, reached directly or through create, keeps the providers. injectMembers rejects
 * a null fragment, then asks each provider for a value in field order and assigns it directly,
 * which requires those fields to be visible from this package. Each static inject method sets just
 * one field from a value the caller already holds, bypassing both the providers and the null
 * check.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.adapter.HashtagAdapter;
import com.zalvono.dschat.ui.presenter.HashtagPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HashtagFragment_MembersInjector implements MembersInjector<HashtagFragment> {
  private final Provider<HashtagPresenter> mPresenterProvider;

  private final Provider<PreferencesHelper> mPreferencesHelperProvider;

  private final Provider<HashtagAdapter> mAdapterProvider;

  public HashtagFragment_MembersInjector(
      Provider<HashtagPresenter> mPresenterProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<HashtagAdapter> mAdapterProvider) {  
    // Like the other constructor's checks, these asserts fire only with assertions enabled, so a
    // null provider can otherwise be stored unnoticed.
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;  
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;  
    assert mAdapterProvider != null;
    this.mAdapterProvider = mAdapterProvider;
  }

  public static MembersInjector<HashtagFragment> create(Provider<HashtagPresenter> mPresenterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider, Provider<HashtagAdapter> mAdapterProvider) {  
      return new HashtagFragment_MembersInjector(mPresenterProvider, mPreferencesHelperProvider, mAdapterProvider);
  }

  @Override
  public void injectMembers(HashtagFragment instance) {  
    // The null check comes before any provider is called, so a null target never triggers creation
    // of a presenter, helper or adapter.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mPresenter = mPresenterProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
    instance.mAdapter = mAdapterProvider.get();
  }

  public static void injectMPresenter(HashtagFragment instance, HashtagPresenter mPresenter) {  
    instance.mPresenter = mPresenter;
  }

  public static void injectMPreferencesHelper(HashtagFragment instance, PreferencesHelper mPreferencesHelper) {  
    instance.mPreferencesHelper = mPreferencesHelper;
  }

  public static void injectMAdapter(HashtagFragment instance, HashtagAdapter mAdapter) {  
    instance.mAdapter = mAdapter;
  }
}
