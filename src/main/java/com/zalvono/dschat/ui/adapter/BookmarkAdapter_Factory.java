/*
 * Builds BookmarkAdapter instances for Dagger in two steps. The constructor receives the Fragment,
 * then BookmarkAdapter_MembersInjector sets the CommonViewBinder field.
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v4.app.Fragment;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BookmarkAdapter_Factory implements Factory<BookmarkAdapter> {
  private final Provider<Fragment> fragmentProvider;

  private final Provider<CommonViewBinder> mCommonViewBinderProvider;

  public BookmarkAdapter_Factory(Provider<Fragment> fragmentProvider, Provider<CommonViewBinder> mCommonViewBinderProvider) {  
    this.fragmentProvider = fragmentProvider;
    this.mCommonViewBinderProvider = mCommonViewBinderProvider;
  }

  @Override
  public BookmarkAdapter get() {  
    return provideInstance(fragmentProvider, mCommonViewBinderProvider);
  }

  public static BookmarkAdapter provideInstance(Provider<Fragment> fragmentProvider, Provider<CommonViewBinder> mCommonViewBinderProvider) {  
    BookmarkAdapter instance = new BookmarkAdapter(fragmentProvider.get());
    // Field injection must follow construction, and onBindViewHolder relies on the binder being
    // set.
    BookmarkAdapter_MembersInjector.injectMCommonViewBinder(instance, mCommonViewBinderProvider.get());
    return instance;
  }
  
  public static BookmarkAdapter_Factory create(Provider<Fragment> fragmentProvider, Provider<CommonViewBinder> mCommonViewBinderProvider) {  
    return new BookmarkAdapter_Factory(fragmentProvider, mCommonViewBinderProvider);
  }

  /**
   * Skips member injection, so the adapter's CommonViewBinder stays unset until a caller provides
   * it before any bind.
   */
  public static BookmarkAdapter newBookmarkAdapter(Fragment fragment) {
    return new BookmarkAdapter(fragment);
  }
}
