/*
 * Fills the four dependency fields of a FileFragment from Dagger providers. The constructor keeps
 * one provider per field, and create only forwards to that constructor. injectMembers calls get on
 * each provider and assigns the results in a fixed order. The static inject methods set a single
 * field from a given value, with no provider involved.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.adapter.FileAdapter;
import com.zalvono.dschat.ui.presenter.FilePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FileFragment_MembersInjector implements MembersInjector<FileFragment> {
  private final Provider<FilePresenter> mPresenterProvider;
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;
  private final Provider<FileAdapter> mAdapterProvider;
  private final Provider<AccountManager> mAccountManagerProvider;

  public FileFragment_MembersInjector(
       Provider<FilePresenter> mPresenterProvider,
       Provider<PreferencesHelper> mPreferencesHelperProvider,
       Provider<FileAdapter> mAdapterProvider,
       Provider<AccountManager> mAccountManagerProvider) {  
    // These checks run only when JVM assertions are enabled. Otherwise a null provider is stored,
    // and the NullPointerException appears only when injectMembers calls get on it.
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
    assert mAdapterProvider != null;
    this.mAdapterProvider = mAdapterProvider;
    assert mAccountManagerProvider != null;
    this.mAccountManagerProvider = mAccountManagerProvider;
  }

  public static MembersInjector<FileFragment> create(
       Provider<FilePresenter> mPresenterProvider,
       Provider<PreferencesHelper> mPreferencesHelperProvider,
       Provider<FileAdapter> mAdapterProvider,
       Provider<AccountManager> mAccountManagerProvider) {  
      return new FileFragment_MembersInjector(mPresenterProvider, mPreferencesHelperProvider, mAdapterProvider, mAccountManagerProvider);
  }

  @Override
  public void injectMembers(FileFragment instance) {
    // Rejects a null fragment up front with a clear message, before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Every injectMembers call invokes get once per provider, so whether fragments share an
    // instance depends on each provider's scope.
    instance.mPresenter = mPresenterProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
    instance.mAdapter = mAdapterProvider.get();
    instance.mAccountManager = mAccountManagerProvider.get();
  }

  /**
   * Writes the field directly, without a null check on either argument.
   */
  public static void injectMPresenter(FileFragment instance, FilePresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMPreferencesHelper(FileFragment instance, PreferencesHelper mPreferencesHelper) {
    instance.mPreferencesHelper = mPreferencesHelper;
  }

  public static void injectMAdapter(FileFragment instance, FileAdapter mAdapter) {
    instance.mAdapter = mAdapter;
  }

  public static void injectMAccountManager(FileFragment instance, AccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }
}
