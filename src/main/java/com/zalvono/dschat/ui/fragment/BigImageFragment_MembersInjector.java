/*
 * Fills BigImageFragment's presenter and pager adapter fields. injectMembers gets one value from
 * each provider and hands it to a static setter that assigns the field directly, so both fields
 * must remain visible to this package.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.ui.adapter.BigImagePagerAdapter;
import com.zalvono.dschat.ui.presenter.BigImagePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BigImageFragment_MembersInjector implements MembersInjector<BigImageFragment> {
  private final Provider<BigImagePresenter> mPresenterProvider;
  private final Provider<BigImagePagerAdapter> mPagerAdapterProvider;

  public BigImageFragment_MembersInjector(Provider<BigImagePresenter> mPresenterProvider, Provider<BigImagePagerAdapter> mPagerAdapterProvider) {
    this.mPresenterProvider = mPresenterProvider;
    this.mPagerAdapterProvider = mPagerAdapterProvider;
  }

  public static MembersInjector<BigImageFragment> create(Provider<BigImagePresenter> mPresenterProvider, Provider<BigImagePagerAdapter> mPagerAdapterProvider) {
    return new BigImageFragment_MembersInjector(mPresenterProvider, mPagerAdapterProvider);
  }

  @Override
  public void injectMembers(BigImageFragment instance) {
    // The presenter is set first, then the adapter. Each get runs on every injection, so repeated
    // injection may give new objects unless the providers are scoped.
    injectMPresenter(instance, mPresenterProvider.get());
    injectMPagerAdapter(instance, mPagerAdapterProvider.get());
  }

  public static void injectMPresenter(BigImageFragment instance, BigImagePresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMPagerAdapter(BigImageFragment instance, BigImagePagerAdapter mPagerAdapter) {
    instance.mPagerAdapter = mPagerAdapter;
  }
}
