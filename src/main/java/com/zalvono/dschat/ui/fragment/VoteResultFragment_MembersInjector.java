/*
 * Fills the dependency fields of a VoteResultFragment from six javax.inject Providers. The
 * providers are handed in once, through the constructor or create, and kept for reuse. Each
 * injectMembers call then asks every provider for a value and writes it straight into the matching
 * fragment field, so those fields must be visible from this package. The static setters below
 * write one field each from a value the caller already holds, with no provider involved.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.adapter.CommonViewBinder;
import com.zalvono.dschat.ui.adapter.VoteResultAdapter;
import com.zalvono.dschat.ui.presenter.VoteResultPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VoteResultFragment_MembersInjector implements MembersInjector<VoteResultFragment> {
  /**
   * One provider per injected field; whether get hands back a shared or a fresh object depends on
   * how that provider was bound, not on this class.
   */
  private final Provider<ApiManager> mApiManagerProvider;
  private final Provider<VoteResultPresenter> mPresenterProvider;
  private final Provider<AccountManager> mAccountManagerProvider;
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;
  private final Provider<VoteResultAdapter> mAdapterProvider;
  private final Provider<CommonViewBinder> mCommonViewBinderProvider;

  public VoteResultFragment_MembersInjector(
      Provider<ApiManager> mApiManagerProvider, Provider<VoteResultPresenter> mPresenterProvider, Provider<AccountManager> mAccountManagerProvider, Provider<PreferencesHelper> mPreferencesHelperProvider, Provider<VoteResultAdapter> mAdapterProvider,
      Provider<CommonViewBinder> mCommonViewBinderProvider) {
    // These asserts only run when the JVM has assertions enabled; otherwise a null provider is
    // stored and surfaces as a NullPointerException on the first injectMembers call.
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
   * Same effect as the constructor, but the result is typed as the MembersInjector interface.
   */
  public static MembersInjector<VoteResultFragment> create(
      Provider<ApiManager> mApiManagerProvider, Provider<VoteResultPresenter> mPresenterProvider, Provider<AccountManager> mAccountManagerProvider, Provider<PreferencesHelper> mPreferencesHelperProvider, Provider<VoteResultAdapter> mAdapterProvider,
      Provider<CommonViewBinder> mCommonViewBinderProvider) {
    return new VoteResultFragment_MembersInjector(
        mApiManagerProvider, mPresenterProvider, mAccountManagerProvider, mPreferencesHelperProvider, mAdapterProvider, mCommonViewBinderProvider);
  }

  @Override
  public void injectMembers(VoteResultFragment instance) {
    // A null fragment is rejected before any provider is queried, so no provider's get runs for
    // it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set in declaration order, with one get per provider per call; if a get throws,
    // earlier fields stay set and later ones keep their previous values.
    instance.mApiManager = mApiManagerProvider.get();
    instance.mPresenter = mPresenterProvider.get();
    instance.mAccountManager = mAccountManagerProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
    instance.mAdapter = mAdapterProvider.get();
    instance.mCommonViewBinder = mCommonViewBinderProvider.get();
  }

  /**
   * Static setters that set a single field to the given value, independent of injectMembers.
   */
  public static void injectMApiManager(VoteResultFragment instance, ApiManager mApiManager) {
    // No null check: a null instance throws NullPointerException here, while a null value is
    // stored as given.
    instance.mApiManager = mApiManager;
  }

  public static void injectMPresenter(VoteResultFragment instance, VoteResultPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMAccountManager(VoteResultFragment instance, AccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }

  public static void injectMPreferencesHelper(VoteResultFragment instance, PreferencesHelper mPreferencesHelper) {
    instance.mPreferencesHelper = mPreferencesHelper;
  }

  public static void injectMAdapter(VoteResultFragment instance, VoteResultAdapter mAdapter) {
    instance.mAdapter = mAdapter;
  }

  public static void injectMCommonViewBinder(VoteResultFragment instance, CommonViewBinder mCommonViewBinder) {
    // Like the other setters, this one runs no provider and leaves the fragment's other fields
    // untouched.
    instance.mCommonViewBinder = mCommonViewBinder;
  }
}
