/*
 * Sets a ForwardChannelsFragment's presenter and adapter fields from two javax.inject Providers.
 * The providers are kept from the constructor or from create. Each injectMembers call takes one
 * value from each provider and passes it to the matching static setter, presenter first.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.ui.adapter.ChannelListAdapter;
import com.zalvono.dschat.ui.presenter.ForwardChannelsPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ForwardChannelsFragment_MembersInjector implements MembersInjector<ForwardChannelsFragment> {
  /**
   * Queried once per injectMembers call; whether that yields a new or a shared presenter depends
   * on the provider passed in.
   */
  private final Provider<ForwardChannelsPresenter> mPresenterProvider;
  private final Provider<ChannelListAdapter> mAdapterProvider;

  public ForwardChannelsFragment_MembersInjector(Provider<ForwardChannelsPresenter> mPresenterProvider, Provider<ChannelListAdapter> mAdapterProvider) {
    this.mPresenterProvider = mPresenterProvider;
    this.mAdapterProvider = mAdapterProvider;
  }

  public static MembersInjector<ForwardChannelsFragment> create(Provider<ForwardChannelsPresenter> mPresenterProvider, Provider<ChannelListAdapter> mAdapterProvider) {
    return new ForwardChannelsFragment_MembersInjector(mPresenterProvider, mAdapterProvider);
  }

  @Override
  public void injectMembers(ForwardChannelsFragment instance) {
    // If this get throws, neither field is set; if the adapter's get throws, the presenter is
    // already in place.
    injectMPresenter(instance, mPresenterProvider.get());
    injectMAdapter(instance, mAdapterProvider.get());
  }

  /**
   * Writes the field directly, so mPresenter on the fragment must stay visible to this package.
   */
  public static void injectMPresenter(ForwardChannelsFragment instance, ForwardChannelsPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMAdapter(ForwardChannelsFragment instance, ChannelListAdapter mAdapter) {
    instance.mAdapter = mAdapter;
  }
}
