/*
 * Sets a BookmarkAdapter's CommonViewBinder field through Dagger. injectMembers asks the provider
 * for a value on each call, while the static helper assigns a value the caller already holds.
 */
package com.zalvono.dschat.ui.adapter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BookmarkAdapter_MembersInjector implements MembersInjector<BookmarkAdapter> {
  private final Provider<CommonViewBinder> mCommonViewBinderProvider;

  public BookmarkAdapter_MembersInjector(Provider<CommonViewBinder> mCommonViewBinderProvider) {
    // This check runs only when Java assertions are enabled; otherwise a null provider fails
    // later, inside injectMembers.
    assert mCommonViewBinderProvider != null;
    this.mCommonViewBinderProvider = mCommonViewBinderProvider;
  }

  public static MembersInjector<BookmarkAdapter> create(
      Provider<CommonViewBinder> mCommonViewBinderProvider) {
    return new BookmarkAdapter_MembersInjector(mCommonViewBinderProvider);
  }

  @Override
  public void injectMembers(BookmarkAdapter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mCommonViewBinder = mCommonViewBinderProvider.get();
  }

  /**
   * No null check on instance here, so a null adapter throws on the assignment.
   */
  public static void injectMCommonViewBinder(
      BookmarkAdapter instance, CommonViewBinder mCommonViewBinder) {
    instance.mCommonViewBinder = mCommonViewBinder;
  }
}
