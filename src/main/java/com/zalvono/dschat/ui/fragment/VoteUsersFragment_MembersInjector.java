/*
 * Fills a VoteUsersFragment's presenter and adapter fields from two Dagger providers. The instance
 * method takes one value from each provider per call and hands it to the static setters. The
 * setters write the fields directly and can also be called on their own with ready values.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.ui.adapter.VoteUsersAdapter;
import com.zalvono.dschat.ui.presenter.VoteUsersPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VoteUsersFragment_MembersInjector implements MembersInjector<VoteUsersFragment> {
  private final Provider<VoteUsersPresenter> mPresenterProvider;
  private final Provider<VoteUsersAdapter> mAdapterProvider;

  public VoteUsersFragment_MembersInjector(Provider<VoteUsersPresenter> mPresenterProvider, Provider<VoteUsersAdapter> mAdapterProvider) {
    this.mPresenterProvider = mPresenterProvider;
    this.mAdapterProvider = mAdapterProvider;
  }

  public static MembersInjector<VoteUsersFragment> create(Provider<VoteUsersPresenter> mPresenterProvider, Provider<VoteUsersAdapter> mAdapterProvider) {
    return new VoteUsersFragment_MembersInjector(mPresenterProvider, mAdapterProvider);
  }

  /**
   * The presenter is set before the adapter. Each call asks the providers again, so whether the
   * fragment gets a shared or a new object depends on the providers' scope.
   */
  @Override
  public void injectMembers(VoteUsersFragment instance) {
    injectMPresenter(instance, mPresenterProvider.get());
    injectMAdapter(instance, mAdapterProvider.get());
  }

  public static void injectMPresenter(VoteUsersFragment instance, VoteUsersPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMAdapter(VoteUsersFragment instance, VoteUsersAdapter mAdapter) {
    instance.mAdapter = mAdapter;
  }
}
