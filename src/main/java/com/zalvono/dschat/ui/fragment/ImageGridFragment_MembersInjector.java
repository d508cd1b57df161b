/*
 * Wires an ImageGridFragment by reading an ImageGridPresenter and an ImageGridAdapter from the two
 * providers held since construction. injectMembers assigns them through the static setters, one
 * provider call each per injection, presenter then adapter.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.ui.adapter.ImageGridAdapter;
import com.zalvono.dschat.ui.presenter.ImageGridPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ImageGridFragment_MembersInjector implements MembersInjector<ImageGridFragment> {
  private final Provider<ImageGridPresenter> mPresenterProvider;
  /**
   * What get returns, fresh or reused, is decided by whoever built this provider.
   */
  private final Provider<ImageGridAdapter> mAdapterProvider;

  public ImageGridFragment_MembersInjector(Provider<ImageGridPresenter> mPresenterProvider, Provider<ImageGridAdapter> mAdapterProvider) {
    this.mPresenterProvider = mPresenterProvider;
    this.mAdapterProvider = mAdapterProvider;
  }

  public static MembersInjector<ImageGridFragment> create(Provider<ImageGridPresenter> mPresenterProvider, Provider<ImageGridAdapter> mAdapterProvider) {
    return new ImageGridFragment_MembersInjector(mPresenterProvider, mAdapterProvider);
  }

  @Override
  public void injectMembers(ImageGridFragment instance) {
    // The order matters only on failure: an exception from the adapter provider leaves mPresenter
    // set.
    injectMPresenter(instance, mPresenterProvider.get());
    injectMAdapter(instance, mAdapterProvider.get());
  }

  public static void injectMPresenter(ImageGridFragment instance, ImageGridPresenter mPresenter) {
    // Needs mPresenter to be reachable from this package.
    instance.mPresenter = mPresenter;
  }

  public static void injectMAdapter(ImageGridFragment instance, ImageGridAdapter mAdapter) {
    instance.mAdapter = mAdapter;
  }
}
