/*
 * Fills the seven injected fields of CommentFragment, from the managers and the presenter to its
 * two adapters and the shared view binder. The constructor stores one provider per field, and
 * injectMembers draws a value from each in that order. Each static setter assigns straight into
 * the fragment, so every one of these fields must stay package-visible.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.adapter.AutocompleteAdapter;
import com.zalvono.dschat.ui.adapter.CommentAdapter;
import com.zalvono.dschat.ui.adapter.CommonViewBinder;
import com.zalvono.dschat.ui.presenter.CommentPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CommentFragment_MembersInjector implements MembersInjector<CommentFragment> {
  /**
   * Providers are kept rather than values, so nothing is created until injectMembers runs.
   */
  private final Provider<AccountManager> mAccountManagerProvider;
  private final Provider<CommentPresenter> mPresenterProvider;
  private final Provider<ApiManager> mApiManagerProvider;
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;
  private final Provider<CommentAdapter> mAdapterProvider;
  private final Provider<AutocompleteAdapter> mAutocompleteAdapterProvider;
  private final Provider<CommonViewBinder> mCommonViewBinderProvider;

  /**
   * The parameter order matches both the field order and the order in injectMembers. All seven
   * types differ, so passing two providers in swapped places would not compile.
   */
  public CommentFragment_MembersInjector(Provider<AccountManager> mAccountManagerProvider, Provider<CommentPresenter> mPresenterProvider, Provider<ApiManager> mApiManagerProvider, Provider<PreferencesHelper> mPreferencesHelperProvider, Provider<CommentAdapter> mAdapterProvider, Provider<AutocompleteAdapter> mAutocompleteAdapterProvider, Provider<CommonViewBinder> mCommonViewBinderProvider) {
    this.mAccountManagerProvider = mAccountManagerProvider;
    this.mPresenterProvider = mPresenterProvider;
    this.mApiManagerProvider = mApiManagerProvider;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
    this.mAdapterProvider = mAdapterProvider;
    this.mAutocompleteAdapterProvider = mAutocompleteAdapterProvider;
    this.mCommonViewBinderProvider = mCommonViewBinderProvider;
  }

  /**
   * A static factory that returns a new injector over the same providers; it adds no state of its
   * own.
   */
  public static MembersInjector<CommentFragment> create(Provider<AccountManager> mAccountManagerProvider, Provider<CommentPresenter> mPresenterProvider, Provider<ApiManager> mApiManagerProvider, Provider<PreferencesHelper> mPreferencesHelperProvider, Provider<CommentAdapter> mAdapterProvider, Provider<AutocompleteAdapter> mAutocompleteAdapterProvider, Provider<CommonViewBinder> mCommonViewBinderProvider) {
    return new CommentFragment_MembersInjector(mAccountManagerProvider, mPresenterProvider, mApiManagerProvider, mPreferencesHelperProvider, mAdapterProvider, mAutocompleteAdapterProvider, mCommonViewBinderProvider);
  }

  @Override
  public void injectMembers(CommentFragment instance) {
    // Each get runs anew on every injection. With unscoped providers, a second injection gives a
    // fresh presenter and fresh adapters, replacing the fragment's earlier ones.
    injectMAccountManager(instance, mAccountManagerProvider.get());
    injectMPresenter(instance, mPresenterProvider.get());
    injectMApiManager(instance, mApiManagerProvider.get());
    injectMPreferencesHelper(instance, mPreferencesHelperProvider.get());
    injectMAdapter(instance, mAdapterProvider.get());
    injectMAutocompleteAdapter(instance, mAutocompleteAdapterProvider.get());
    // The view binder is set last. Nothing here depends on that order, because the setters only
    // assign.
    injectMCommonViewBinder(instance, mCommonViewBinderProvider.get());
  }

  /**
   * These setters do no checks and only assign, so they can also be called directly with a chosen
   * value.
   */
  public static void injectMAccountManager(CommentFragment instance, AccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }

  public static void injectMPresenter(CommentFragment instance, CommentPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMApiManager(CommentFragment instance, ApiManager mApiManager) {
    instance.mApiManager = mApiManager;
  }

  public static void injectMPreferencesHelper(CommentFragment instance, PreferencesHelper mPreferencesHelper) {
    instance.mPreferencesHelper = mPreferencesHelper;
  }

  public static void injectMAdapter(CommentFragment instance, CommentAdapter mAdapter) {
    instance.mAdapter = mAdapter;
  }

  public static void injectMAutocompleteAdapter(CommentFragment instance, AutocompleteAdapter mAutocompleteAdapter) {
    instance.mAutocompleteAdapter = mAutocompleteAdapter;
  }

  public static void injectMCommonViewBinder(CommentFragment instance, CommonViewBinder mCommonViewBinder) {
    instance.mCommonViewBinder = mCommonViewBinder;
  }
}
