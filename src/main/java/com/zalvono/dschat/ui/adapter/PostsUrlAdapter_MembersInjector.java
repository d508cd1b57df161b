/*
 * Sets dependency fields on an existing PostsUrlAdapter through Dagger's MembersInjector contract.
 * A Provider given at construction supplies the CommonViewBinder on each injectMembers call, while
 * the static inject methods assign a caller-given value straight to one field.
 */
package com.zalvono.dschat.ui.adapter;

import com.zalvono.dschat.data.local.DatabaseHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PostsUrlAdapter_MembersInjector implements MembersInjector<PostsUrlAdapter> {
  private final Provider<CommonViewBinder> mCommonViewBinderProvider; 

  public PostsUrlAdapter_MembersInjector(
      Provider<CommonViewBinder> mCommonViewBinderProvider) {  
    // The assert runs only when assertions are enabled, so otherwise a null provider is stored and
    // fails later at get().
    assert mCommonViewBinderProvider != null;
    this.mCommonViewBinderProvider = mCommonViewBinderProvider;
  }

  public static MembersInjector<PostsUrlAdapter> create(
      Provider<CommonViewBinder> mCommonViewBinderProvider) {  
    return new PostsUrlAdapter_MembersInjector(mCommonViewBinderProvider);
  }

  @Override
  public void injectMembers(PostsUrlAdapter instance) {  
    // Rejecting null first gives this message instead of a bare exception at the field assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() runs once per injection, so whether adapters share one binder depends on the
    // provider's scope.
    instance.mCommonViewBinder = mCommonViewBinderProvider.get();
  }

  public static void injectMCommonViewBinder(
      PostsUrlAdapter instance, CommonViewBinder mCommonViewBinder) {
    instance.mCommonViewBinder = mCommonViewBinder;
  }

  /**
   * There is no null check here, so a null instance throws at the assignment.
   */
  public static void injectMDatabaseHelper(PostsUrlAdapter instance, DatabaseHelper mDatabaseHelper) {
    instance.mDatabaseHelper = mDatabaseHelper;
  }
}
