/*
 * Fills a ReadStatusFragment's mPresenter and mAdapter from two providers stored at construction.
 * injectMembers reads each provider once and assigns through the static setters, presenter first.
 * ReadStatusFragment's onCreate relies on these being set before onCreateDialog.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.ui.adapter.ReadStatusAdapter;
import com.zalvono.dschat.ui.presenter.ReadStatusPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReadStatusFragment_MembersInjector implements MembersInjector<ReadStatusFragment> {
  private final Provider<ReadStatusPresenter> mPresenterProvider;
  /**
   * What get returns, a new or a reused adapter, depends on the provider given here.
   */
  private final Provider<ReadStatusAdapter> mAdapterProvider;

  public ReadStatusFragment_MembersInjector(Provider<ReadStatusPresenter> mPresenterProvider, Provider<ReadStatusAdapter> mAdapterProvider) {
    this.mPresenterProvider = mPresenterProvider;
    this.mAdapterProvider = mAdapterProvider;
  }

  public static MembersInjector<ReadStatusFragment> create(Provider<ReadStatusPresenter> mPresenterProvider, Provider<ReadStatusAdapter> mAdapterProvider) {
    return new ReadStatusFragment_MembersInjector(mPresenterProvider, mAdapterProvider);
  }

  @Override
  public void injectMembers(ReadStatusFragment instance) {
    // An exception here leaves both fields unset; one from the adapter provider leaves only
    // mAdapter unset.
    injectMPresenter(instance, mPresenterProvider.get());
    injectMAdapter(instance, mAdapterProvider.get());
  }

  public static void injectMPresenter(ReadStatusFragment instance, ReadStatusPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMAdapter(ReadStatusFragment instance, ReadStatusAdapter mAdapter) {
    // Direct field write, so mAdapter must stay package-visible.
    instance.mAdapter = mAdapter;
  }
}
