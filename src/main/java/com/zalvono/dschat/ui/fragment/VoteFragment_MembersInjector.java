/*
 * Fills six fields of a VoteFragment from Dagger providers. The create factory stores one Provider
 * per dependency, and injectMembers later calls get on each provider and writes the result
 * straight into the fragment's fields, so those fields must be visible from this package. The
 * static inject methods set a single field from a value the caller already holds, with no provider
 * involved.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.adapter.CommonViewBinder;
import com.zalvono.dschat.ui.adapter.VoteAdapter;
import com.zalvono.dschat.ui.presenter.VotePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VoteFragment_MembersInjector implements MembersInjector<VoteFragment> {
  private final Provider<ApiManager> mApiManagerProvider;
  private final Provider<VotePresenter> mPresenterProvider;
  private final Provider<AccountManager> mAccountManagerProvider;
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;
  private final Provider<VoteAdapter> mAdapterProvider;
  private final Provider<CommonViewBinder> mCommonViewBinderProvider;

  public VoteFragment_MembersInjector(
      Provider<ApiManager> mApiManagerProvider,
      Provider<VotePresenter> mPresenterProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<VoteAdapter> mAdapterProvider,
      Provider<CommonViewBinder> mCommonViewBinderProvider) {
    // These checks run only when the JVM has assertions enabled; otherwise a null provider is
    // stored and only fails when injectMembers calls get on it.
    assert mApiManagerProvider != null;
    this.mApiManagerProvider = mApiManagerProvider;
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mAccountManagerProvider != null;
    this.mAccountManagerProvider = mAccountManagerProvider;
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
    assert mAdapterProvider != null;
    this.mAdapterProvider = mAdapterProvider;
    assert mCommonViewBinderProvider != null;
    this.mCommonViewBinderProvider = mCommonViewBinderProvider;
  }

  /**
   * Builds the injector from the six providers and returns it as the MembersInjector interface.
   */
  public static MembersInjector<VoteFragment> create(
      Provider<ApiManager> mApiManagerProvider,
      Provider<VotePresenter> mPresenterProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<VoteAdapter> mAdapterProvider,
      Provider<CommonViewBinder> mCommonViewBinderProvider) {
    return new VoteFragment_MembersInjector(
        mApiManagerProvider,
        mPresenterProvider,
        mAccountManagerProvider,
        mPreferencesHelperProvider,
        mAdapterProvider,
        mCommonViewBinderProvider);
  }

  /**
   * Each call asks every provider for a value once, so a provider that creates new objects gives
   * each fragment its own instance, while a provider that keeps one object hands out the same one
   * each time.
   */
  @Override
  public void injectMembers(VoteFragment instance) {
    // The null check comes first, so no provider is called for a null fragment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are assigned in this order; if a provider throws, the fields before it keep their new
    // values and the later ones stay unchanged.
    instance.mApiManager = mApiManagerProvider.get();
    instance.mPresenter = mPresenterProvider.get();
    instance.mAccountManager = mAccountManagerProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
    instance.mAdapter = mAdapterProvider.get();
    instance.mCommonViewBinder = mCommonViewBinderProvider.get();
  }

  /**
   * Does not check its arguments: a null fragment throws on the field write, and a null value is
   * stored as it is.
   */
  public static void injectMApiManager(VoteFragment instance, ApiManager mApiManager) {
    instance.mApiManager = mApiManager;
  }

  public static void injectMPresenter(VoteFragment instance, VotePresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMAccountManager(VoteFragment instance,
      AccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }

  public static void injectMPreferencesHelper(VoteFragment instance,
      PreferencesHelper mPreferencesHelper) {
    instance.mPreferencesHelper = mPreferencesHelper;
  }

  public static void injectMAdapter(VoteFragment instance, VoteAdapter mAdapter) {
    instance.mAdapter = mAdapter;
  }

  public static void injectMCommonViewBinder(VoteFragment instance,
      CommonViewBinder mCommonViewBinder) {
    instance.mCommonViewBinder = mCommonViewBinder;
  }
}
