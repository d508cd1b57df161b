/*
 * Supplies a ShareChannelFragment with a ShareChannelPresenter and a ShareChannelAdapter from
 * providers stored at construction. injectMembers reads each once per call and passes the values
 * to the static setters, presenter first.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.ui.adapter.ShareChannelAdapter;
import com.zalvono.dschat.ui.presenter.ShareChannelPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShareChannelFragment_MembersInjector implements MembersInjector<ShareChannelFragment> {
  private final Provider<ShareChannelPresenter> mPresenterProvider;
  /**
   * Asked again on every injectMembers call.
   */
  private final Provider<ShareChannelAdapter> mAdapterProvider;

  public ShareChannelFragment_MembersInjector(Provider<ShareChannelPresenter> mPresenterProvider, Provider<ShareChannelAdapter> mAdapterProvider) {
    this.mPresenterProvider = mPresenterProvider;
    this.mAdapterProvider = mAdapterProvider;
  }

  public static MembersInjector<ShareChannelFragment> create(Provider<ShareChannelPresenter> mPresenterProvider, Provider<ShareChannelAdapter> mAdapterProvider) {
    return new ShareChannelFragment_MembersInjector(mPresenterProvider, mAdapterProvider);
  }

  @Override
  public void injectMembers(ShareChannelFragment instance) {
    // The order matters only on failure: if the adapter provider throws, mPresenter is already
    // set.
    injectMPresenter(instance, mPresenterProvider.get());
    injectMAdapter(instance, mAdapterProvider.get());
  }

  public static void injectMPresenter(ShareChannelFragment instance, ShareChannelPresenter mPresenter) {
    // A direct field write, so the fragment's field must stay package-visible.
    instance.mPresenter = mPresenter;
  }

  public static void injectMAdapter(ShareChannelFragment instance, ShareChannelAdapter mAdapter) {
    instance.mAdapter = mAdapter;
  }
}
