/*
 * Fills a MentionFragment's presenter, preferences helper and adapter fields from Dagger
 * providers. The three providers are captured once, through the constructor or the static create
 * factory. Each injectMembers call then asks every provider for a value and writes it straight
 * into the fragment's fields. The static single-field methods set one field from a value the
 * caller already holds, without touching any provider.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.adapter.MentionAdapter;
import com.zalvono.dschat.ui.presenter.MentionPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MentionFragment_MembersInjector implements MembersInjector<MentionFragment> {
  private final Provider<MentionPresenter> mPresenterProvider;

  private final Provider<PreferencesHelper> mPreferencesHelperProvider;

  private final Provider<MentionAdapter> mAdapterProvider;

  public MentionFragment_MembersInjector(
      Provider<MentionPresenter> mPresenterProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<MentionAdapter> mAdapterProvider) {  
    // These checks run only when Java assertions are enabled; otherwise a null provider is stored
    // as is.
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
    assert mAdapterProvider != null;
    this.mAdapterProvider = mAdapterProvider;
  }

  public static MembersInjector<MentionFragment> create(
      Provider<MentionPresenter> mPresenterProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<MentionAdapter> mAdapterProvider) {  
      return new MentionFragment_MembersInjector(mPresenterProvider, mPreferencesHelperProvider, mAdapterProvider);
  }

  @Override
  public void injectMembers(MentionFragment instance) {  
    // A null fragment is rejected before any provider's get is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get runs on every injection, so whether fragments share one object depends on each
    // provider's own scoping.
    instance.mPresenter = mPresenterProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
    instance.mAdapter = mAdapterProvider.get();
  }

  public static void injectMPresenter(MentionFragment instance, MentionPresenter mPresenter) {  
    instance.mPresenter = mPresenter;
  }

  public static void injectMPreferencesHelper(MentionFragment instance, PreferencesHelper mPreferencesHelper) {  
    instance.mPreferencesHelper = mPreferencesHelper;
  }

  public static void injectMAdapter(MentionFragment instance, MentionAdapter mAdapter) {  
    instance.mAdapter = mAdapter;
  }
}
