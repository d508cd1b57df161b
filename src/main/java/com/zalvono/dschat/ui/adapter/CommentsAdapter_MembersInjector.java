/*
 * Fills the dependency fields of a CommentsAdapter for Dagger's MembersInjector contract. The two
 * providers are stored at construction, and each injectMembers call pulls a value from each one
 * and assigns it directly to the adapter's fields. The static inject helpers let callers set a
 * single field with a value they already hold, without any provider.
 */
package com.zalvono.dschat.ui.adapter;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * injectMembers sets the ApiManager and CommonViewBinder of CommentsAdapter. The AccountManager
 * and PreferencesHelper are set through the static helpers.
 */
public final class CommentsAdapter_MembersInjector implements MembersInjector<CommentsAdapter> {
  /**
   * Provider.get() runs on every injectMembers call, so each adapter gets whatever the provider
   * yields at that moment.
   */
  private final Provider<ApiManager> mApiManagerProvider;

  private final Provider<CommonViewBinder> mCommonViewBinderProvider;

  public CommentsAdapter_MembersInjector(
      Provider<ApiManager> mApiManagerProvider,
      Provider<CommonViewBinder> mCommonViewBinderProvider) {
    // Assertions only run when the JVM enables them; otherwise a null provider is accepted here
    // and fails later, when get() is called.
    assert mApiManagerProvider != null;
    this.mApiManagerProvider = mApiManagerProvider;
    assert mCommonViewBinderProvider != null;
    this.mCommonViewBinderProvider = mCommonViewBinderProvider;
  }

  public static MembersInjector<CommentsAdapter> create(
      Provider<ApiManager> mApiManagerProvider,
      Provider<CommonViewBinder> mCommonViewBinderProvider) {
    return new CommentsAdapter_MembersInjector(mApiManagerProvider, mCommonViewBinderProvider);
  }

  @Override
  public void injectMembers(CommentsAdapter instance) {
    // Rejects null up front with a clear message instead of failing on the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mApiManager = mApiManagerProvider.get();
    instance.mCommonViewBinder = mCommonViewBinderProvider.get();
  }

  public static void injectMApiManager(
      CommentsAdapter instance, ApiManager mApiManager) {
    instance.mApiManager = mApiManager;
  }

  public static void injectMCommonViewBinder(
      CommentsAdapter instance, CommonViewBinder mCommonViewBinder) {
    instance.mCommonViewBinder = mCommonViewBinder;
  }

  /**
   * injectMembers never calls this, so mAccountManager keeps its prior value unless a caller sets
   * it here.
   */
  public static void injectMAccountManager(CommentsAdapter instance, AccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }

  public static void injectMPreferencesHelper(CommentsAdapter instance, PreferencesHelper mPreferencesHelper) {
    instance.mPreferencesHelper = mPreferencesHelper;
  }
}
