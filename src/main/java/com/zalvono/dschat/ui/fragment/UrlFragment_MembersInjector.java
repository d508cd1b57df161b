/*
 * Gives an UrlFragment its UrlPresenter and PostsUrlAdapter by calling each stored provider once
 * per injectMembers. The values go through the static setters, presenter first.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.ui.adapter.PostsUrlAdapter;
import com.zalvono.dschat.ui.presenter.UrlPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UrlFragment_MembersInjector implements MembersInjector<UrlFragment> {
  private final Provider<UrlPresenter> mPresenterProvider;
  /**
   * Whether injections share one adapter depends on this provider.
   */
  private final Provider<PostsUrlAdapter> mAdapterProvider;

  public UrlFragment_MembersInjector(Provider<UrlPresenter> mPresenterProvider, Provider<PostsUrlAdapter> mAdapterProvider) {
    this.mPresenterProvider = mPresenterProvider;
    this.mAdapterProvider = mAdapterProvider;
  }

  public static MembersInjector<UrlFragment> create(Provider<UrlPresenter> mPresenterProvider, Provider<PostsUrlAdapter> mAdapterProvider) {
    return new UrlFragment_MembersInjector(mPresenterProvider, mAdapterProvider);
  }

  @Override
  public void injectMembers(UrlFragment instance) {
    // A throw here stops injection before mAdapter is written.
    injectMPresenter(instance, mPresenterProvider.get());
    injectMAdapter(instance, mAdapterProvider.get());
  }

  public static void injectMPresenter(UrlFragment instance, UrlPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMAdapter(UrlFragment instance, PostsUrlAdapter mAdapter) {
    // Direct write, so mAdapter must stay visible to this package.
    instance.mAdapter = mAdapter;
  }
}
