/*
 * Fills the two injected fields of an ImagePagerFragment from Dagger providers. injectMembers asks
 * the account-manager provider first and the presenter provider second, then passes each value to
 * a static setter. Each setter writes straight to the fragment's field, so those fields must be
 * reachable from this package.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.ui.presenter.ImagePagerPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ImagePagerFragment_MembersInjector
    implements MembersInjector<ImagePagerFragment> {
  private final Provider<AccountManager> mAccountManagerProvider;

  private final Provider<ImagePagerPresenter> mPresenterProvider;

  public ImagePagerFragment_MembersInjector(
      Provider<AccountManager> mAccountManagerProvider,
      Provider<ImagePagerPresenter> mPresenterProvider) {
    this.mAccountManagerProvider = mAccountManagerProvider;
    this.mPresenterProvider = mPresenterProvider;
  }

  @Override
  public void injectMembers(ImagePagerFragment instance) {
    injectMAccountManager(instance, mAccountManagerProvider.get());
    injectMPresenter(instance, mPresenterProvider.get());
  }

  /**
   * Factory used in place of the constructor; it keeps the same provider order, account manager
   * first and presenter second.
   */
  public static MembersInjector<ImagePagerFragment> create(
      Provider<AccountManager> mAccountManagerProvider,
      Provider<ImagePagerPresenter> mPresenterProvider) {
    return new ImagePagerFragment_MembersInjector(mAccountManagerProvider, mPresenterProvider);
  }

  public static void injectMAccountManager(ImagePagerFragment instance,
      AccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }

  public static void injectMPresenter(ImagePagerFragment instance,
      ImagePagerPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }
}
