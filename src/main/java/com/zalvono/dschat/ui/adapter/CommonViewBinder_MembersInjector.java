/*
 * Sets CommonViewBinder.mDatabaseHelper for Dagger. injectMembers asks the provider for a
 * DatabaseHelper on every call, and the static injectMDatabaseHelper assigns a given helper
 * directly. The assignment needs the field to be visible within this package.
 */
package com.zalvono.dschat.ui.adapter;

import com.zalvono.dschat.data.local.DatabaseHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CommonViewBinder_MembersInjector implements MembersInjector<CommonViewBinder> {
  private final Provider<DatabaseHelper> mDatabaseHelperProvider;

  public CommonViewBinder_MembersInjector(Provider<DatabaseHelper> mDatabaseHelperProvider) {
    this.mDatabaseHelperProvider = mDatabaseHelperProvider;
  }

  public static MembersInjector<CommonViewBinder> create(Provider<DatabaseHelper> mDatabaseHelperProvider) {
    return new CommonViewBinder_MembersInjector(mDatabaseHelperProvider);
  }

  @Override
  public void injectMembers(CommonViewBinder instance) {
    injectMDatabaseHelper(instance, mDatabaseHelperProvider.get());
  }

  public static void injectMDatabaseHelper(CommonViewBinder instance, DatabaseHelper mDatabaseHelper) {
    instance.mDatabaseHelper = mDatabaseHelper;
  }
}
