/*
 * Fills the four injectable fields of a BookmarkFragment from Dagger providers. create wraps a
 * presenter, preferences, adapter and account-manager provider in one injector, and injectMembers
 * later calls get() on each provider in turn and assigns the result to the matching field. The
 * static injectM methods set a single field from a value the caller already holds, without going
 * through a provider.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.adapter.BookmarkAdapter;
import com.zalvono.dschat.ui.presenter.BookmarkPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BookmarkFragment_MembersInjector implements MembersInjector<BookmarkFragment> {
  private final Provider<BookmarkPresenter> mPresenterProvider;
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;
  private final Provider<BookmarkAdapter> mAdapterProvider;
  private final Provider<AccountManager> mAccountManagerProvider;

  public BookmarkFragment_MembersInjector(Provider<BookmarkPresenter> mPresenterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider, Provider<BookmarkAdapter> mAdapterProvider, Provider<AccountManager> mAccountManagerProvider) {  
    // These asserts only run when the JVM has assertions enabled. Otherwise a null provider is
    // stored as is and fails later with a NullPointerException when injectMembers calls get().
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
    assert mAdapterProvider != null;
    this.mAdapterProvider = mAdapterProvider;
    assert mAccountManagerProvider != null;
    this.mAccountManagerProvider = mAccountManagerProvider;
  }

  public static MembersInjector<BookmarkFragment> create(Provider<BookmarkPresenter> mPresenterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider, Provider<BookmarkAdapter> mAdapterProvider, Provider<AccountManager> mAccountManagerProvider) {  
      return new BookmarkFragment_MembersInjector(mPresenterProvider, mPreferencesHelperProvider, mAdapterProvider, mAccountManagerProvider);
  }

  @Override
  public void injectMembers(BookmarkFragment instance) {  
    // Rejecting null up front gives a message that names the cause, instead of a bare
    // NullPointerException on the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on every injection, so whether two fragments share one presenter or adapter
    // depends on how each provider is scoped, not on this class.
    instance.mPresenter = mPresenterProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
    instance.mAdapter = mAdapterProvider.get();
    instance.mAccountManager = mAccountManagerProvider.get();
  }

  /**
   * Lets a caller that already holds the dependency set this field directly; neither argument is
   * checked for null.
   */
  public static void injectMPresenter(BookmarkFragment instance, BookmarkPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMPreferencesHelper(BookmarkFragment instance, PreferencesHelper mPreferencesHelper) {
    instance.mPreferencesHelper = mPreferencesHelper;
  }

  public static void injectMAdapter(BookmarkFragment instance, BookmarkAdapter mAdapter) {
    instance.mAdapter = mAdapter;
  }

  public static void injectMAccountManager(BookmarkFragment instance, AccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }
}
