/*
 * Builds a CommentAdapter in two steps. First the constructor receives only the Fragment. Then
 * CommentAdapter_MembersInjector's static setters fill four fields: account manager, preferences
 * helper, database helper and common view binder. Each get() resolves all five providers again and
 * runs this sequence through provideInstance. create only wraps the providers. newCommentAdapter
 * runs just the constructor, so its result has none of the four fields set.
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v4.app.Fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.DatabaseHelper;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CommentAdapter_Factory implements Factory<CommentAdapter> {
  private final Provider<Fragment> fragmentProvider;

  private final Provider<AccountManager> mAccountManagerProvider;

  private final Provider<PreferencesHelper> mPreferencesHelperProvider;

  private final Provider<DatabaseHelper> mDatabaseHelperProvider;

  private final Provider<CommonViewBinder> mCommonViewBinderProvider;

  public CommentAdapter_Factory(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<DatabaseHelper> mDatabaseHelperProvider,
      Provider<CommonViewBinder> mCommonViewBinderProvider) {  
    this.fragmentProvider = fragmentProvider;
    this.mAccountManagerProvider = mAccountManagerProvider;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
    this.mDatabaseHelperProvider = mDatabaseHelperProvider;
    this.mCommonViewBinderProvider = mCommonViewBinderProvider;
  }

  @Override
  public CommentAdapter get() {  
    // Passes the stored providers to the static path, so the Factory interface and direct callers
    // build adapters in exactly the same way.
    return provideInstance(
        fragmentProvider,
        mAccountManagerProvider,
        mPreferencesHelperProvider,
        mDatabaseHelperProvider,
        mCommonViewBinderProvider);
  }

  public static CommentAdapter provideInstance(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<DatabaseHelper> mDatabaseHelperProvider,
      Provider<CommonViewBinder> mCommonViewBinderProvider) {  
    // Only the fragment goes through the constructor, so this factory has not yet assigned the
    // four injected fields while the constructor body runs.
    CommentAdapter instance = new CommentAdapter(
        fragmentProvider.get());
    // Fields are assigned in a fixed order: account manager, preferences helper, database helper,
    // then view binder. Each value is fetched from its provider just before it is written.
    CommentAdapter_MembersInjector.injectMAccountManager(instance, mAccountManagerProvider.get());
    CommentAdapter_MembersInjector.injectMPreferencesHelper(
        instance, mPreferencesHelperProvider.get());
    CommentAdapter_MembersInjector.injectMDatabaseHelper(instance, mDatabaseHelperProvider.get());
    CommentAdapter_MembersInjector.injectMCommonViewBinder(
        instance, mCommonViewBinderProvider.get());
    // Returned only after all four fields are written, so callers of get() always receive a fully
    // populated adapter.
    return instance;
  }

  public static CommentAdapter_Factory create(
      Provider<Fragment> fragmentProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<DatabaseHelper> mDatabaseHelperProvider,
      Provider<CommonViewBinder> mCommonViewBinderProvider) {  
    return new CommentAdapter_Factory(
        fragmentProvider,
        mAccountManagerProvider,
        mPreferencesHelperProvider,
        mDatabaseHelperProvider,
        mCommonViewBinderProvider);
  }

  /**
   * Leaves the four member fields unset. The caller has to supply them itself, for example through
   * CommentAdapter_MembersInjector.
   */
  public static CommentAdapter newCommentAdapter(Fragment fragment) {  
    return new CommentAdapter(
        fragment);
  }
}
