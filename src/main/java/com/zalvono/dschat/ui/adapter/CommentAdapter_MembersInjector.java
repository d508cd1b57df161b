/*
 * Fills four dependencies into a CommentAdapter that already exists, by writing its fields
 * directly. The instance form keeps one provider per field. injectMembers pulls one value from
 * each provider and hands it to the matching static setter. CommentAdapter_Factory also calls
 * these static setters on their own, right after construction. Because the fields are written
 * directly, they must be visible from this package.
 */
package com.zalvono.dschat.ui.adapter;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.DatabaseHelper;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CommentAdapter_MembersInjector implements MembersInjector<CommentAdapter> {
  private final Provider<AccountManager> mAccountManagerProvider;

  private final Provider<PreferencesHelper> mPreferencesHelperProvider;

  private final Provider<DatabaseHelper> mDatabaseHelperProvider;

  private final Provider<CommonViewBinder> mCommonViewBinderProvider;

  public CommentAdapter_MembersInjector(
      Provider<AccountManager> mAccountManagerProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<DatabaseHelper> mDatabaseHelperProvider,
      Provider<CommonViewBinder> mCommonViewBinderProvider) {  
    this.mAccountManagerProvider = mAccountManagerProvider;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
    this.mDatabaseHelperProvider = mDatabaseHelperProvider;
    this.mCommonViewBinderProvider = mCommonViewBinderProvider;
  }

  /**
   * Returns the injector typed only as the MembersInjector interface, so callers depend on
   * injectMembers rather than on this class.
   */
  public static MembersInjector<CommentAdapter> create(
      Provider<AccountManager> mAccountManagerProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<DatabaseHelper> mDatabaseHelperProvider,
      Provider<CommonViewBinder> mCommonViewBinderProvider) {  
      return new CommentAdapter_MembersInjector(
          mAccountManagerProvider, 
          mPreferencesHelperProvider, 
          mDatabaseHelperProvider, 
          mCommonViewBinderProvider);
  }

  @Override
  public void injectMembers(CommentAdapter instance) {  
    // Each provider is called exactly once per injection, in the same order that
    // CommentAdapter_Factory uses.
    injectMAccountManager(instance, mAccountManagerProvider.get());
    injectMPreferencesHelper(instance, mPreferencesHelperProvider.get());
    injectMDatabaseHelper(instance, mDatabaseHelperProvider.get());
    injectMCommonViewBinder(instance, mCommonViewBinderProvider.get());
  }

  /**
   * A plain field write that overwrites any earlier value, including with a null argument.
   */
  public static void injectMAccountManager(
      CommentAdapter instance, AccountManager mAccountManager) {  
    instance.mAccountManager = mAccountManager;
  }

  public static void injectMPreferencesHelper(
      CommentAdapter instance, PreferencesHelper mPreferencesHelper) {  
    instance.mPreferencesHelper = mPreferencesHelper;
  }

  public static void injectMDatabaseHelper(
      CommentAdapter instance, DatabaseHelper mDatabaseHelper) {  
    instance.mDatabaseHelper = mDatabaseHelper;
  }

  public static void injectMCommonViewBinder(
      CommentAdapter instance, CommonViewBinder mCommonViewBinder) {  
    instance.mCommonViewBinder = mCommonViewBinder;
  }
}
