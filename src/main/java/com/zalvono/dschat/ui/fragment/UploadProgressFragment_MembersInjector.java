/*
 * Fills the presenter and account-manager fields of an UploadProgressFragment from two Dagger
 * providers. injectMembers calls get on each provider per injection and assigns both fields, while
 * the static inject methods set a single field from a value given by the caller.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.ui.presenter.UploadProgressPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UploadProgressFragment_MembersInjector implements MembersInjector<UploadProgressFragment> {
    private final Provider<UploadProgressPresenter> mPresenterProvider;
      private final Provider<AccountManager> mAccountManagerProvider;

  /**
   * The asserts reject null providers only when JVM assertions are enabled; otherwise a null
   * provider fails later, inside injectMembers.
   */
  public UploadProgressFragment_MembersInjector(Provider<UploadProgressPresenter> mPresenterProvider, Provider<AccountManager> mAccountManagerProvider) {  assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
      assert mAccountManagerProvider != null;
    this.mAccountManagerProvider = mAccountManagerProvider;
  }

  public static MembersInjector<UploadProgressFragment> create(Provider<UploadProgressPresenter> mPresenterProvider, Provider<AccountManager> mAccountManagerProvider) {
      return new UploadProgressFragment_MembersInjector(mPresenterProvider, mAccountManagerProvider);
  }

  @Override
  public void injectMembers(UploadProgressFragment instance) {
    // A null fragment is rejected before either provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The presenter is assigned before the account manager.
    instance.mPresenter = mPresenterProvider.get();
    instance.mAccountManager = mAccountManagerProvider.get();
  }

  /**
   * No null check here, so a null instance fails with NullPointerException at the assignment.
   */
  public static void injectMPresenter(UploadProgressFragment instance, UploadProgressPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMAccountManager(UploadProgressFragment instance, AccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }
}
