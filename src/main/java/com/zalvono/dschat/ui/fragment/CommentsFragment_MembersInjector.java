/*
 * Sets the dependency fields of a CommentsFragment from five providers, one per field. The
 * constructor or create stores the providers, and each later injectMembers call asks every
 * provider for a value and writes it straight into the fragment's package-visible fields. The
 * static inject methods each set one field from a given value, with no provider involved.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.adapter.CommentsAdapter;
import com.zalvono.dschat.ui.presenter.CommentsPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CommentsFragment_MembersInjector implements MembersInjector<CommentsFragment> {
  /**
   * Each provider's get runs once per injectMembers call; whether repeated calls return the same
   * object depends on how that provider is bound.
   */
  private final Provider<CommentsPresenter> mPresenterProvider;
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;
  private final Provider<CommentsAdapter> mAdapterProvider;
  private final Provider<AccountManager> mAccountManagerProvider;
  private final Provider<ApiManager> mApiManagerProvider;

  public CommentsFragment_MembersInjector(Provider<CommentsPresenter> mPresenterProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<CommentsAdapter> mAdapterProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<ApiManager> mApiManagerProvider) {
    // These asserts only run when JVM assertions are enabled, so otherwise a null provider is
    // stored and fails with a NullPointerException at the first injectMembers call.
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
    assert mAdapterProvider != null;
    this.mAdapterProvider = mAdapterProvider;
    assert mAccountManagerProvider != null;
    this.mAccountManagerProvider = mAccountManagerProvider;
    assert mApiManagerProvider != null;
    this.mApiManagerProvider = mApiManagerProvider;
  }

  /**
   * Builds the same object as the constructor but returns it as the MembersInjector interface.
   */
  public static MembersInjector<CommentsFragment> create(
      Provider<CommentsPresenter> mPresenterProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<CommentsAdapter> mAdapterProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<ApiManager> mApiManagerProvider) {
    return new CommentsFragment_MembersInjector(mPresenterProvider, mPreferencesHelperProvider, mAdapterProvider, mAccountManagerProvider, mApiManagerProvider);
  }

  @Override
  public void injectMembers(CommentsFragment instance) {
    // The null check comes before any provider is called, so a null fragment triggers no get call.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // If a get throws, the fields assigned before it keep their new values and the later fields
    // keep their old ones.
    instance.mPresenter = mPresenterProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
    instance.mAdapter = mAdapterProvider.get();
    instance.mAccountManager = mAccountManagerProvider.get();
    instance.mApiManager = mApiManagerProvider.get();
  }

  /**
   * Has no null check: a null instance throws a NullPointerException on assignment, while a null
   * value is simply stored.
   */
  public static void injectMPresenter(CommentsFragment instance,
      CommentsPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMPreferencesHelper(CommentsFragment instance,
      PreferencesHelper mPreferencesHelper) {
    instance.mPreferencesHelper = mPreferencesHelper;
  }

  public static void injectMAdapter(CommentsFragment instance,
      CommentsAdapter mAdapter) {
    instance.mAdapter = mAdapter;
  }

  public static void injectMAccountManager(CommentsFragment instance,
      AccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }

  public static void injectMApiManager(CommentsFragment instance,
      ApiManager mApiManager) {
    instance.mApiManager = mApiManager;
  }
}
