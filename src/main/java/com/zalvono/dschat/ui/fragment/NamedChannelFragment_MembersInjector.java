/*
 * Gives a NamedChannelFragment its NamedChannelPresenter and NamedAdapter, each read from a
 * provider saved at construction. injectMembers calls each provider once per fragment and routes
 * the value through a static setter, presenter first.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.ui.adapter.NamedAdapter;
import com.zalvono.dschat.ui.presenter.NamedChannelPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NamedChannelFragment_MembersInjector implements MembersInjector<NamedChannelFragment> {
  private final Provider<NamedChannelPresenter> mPresenterProvider;
  /**
   * Queried anew on each injectMembers; sharing between fragments depends on this provider.
   */
  private final Provider<NamedAdapter> mAdapterProvider;

  public NamedChannelFragment_MembersInjector(Provider<NamedChannelPresenter> mPresenterProvider, Provider<NamedAdapter> mAdapterProvider) {
    this.mPresenterProvider = mPresenterProvider;
    this.mAdapterProvider = mAdapterProvider;
  }

  public static MembersInjector<NamedChannelFragment> create(Provider<NamedChannelPresenter> mPresenterProvider, Provider<NamedAdapter> mAdapterProvider) {
    return new NamedChannelFragment_MembersInjector(mPresenterProvider, mAdapterProvider);
  }

  @Override
  public void injectMembers(NamedChannelFragment instance) {
    // If this throws, the fragment keeps both fields unset; a later throw leaves only mAdapter
    // unset.
    injectMPresenter(instance, mPresenterProvider.get());
    injectMAdapter(instance, mAdapterProvider.get());
  }

  public static void injectMPresenter(NamedChannelFragment instance, NamedChannelPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMAdapter(NamedChannelFragment instance, NamedAdapter mAdapter) {
    // Direct write, so mAdapter must stay package-visible.
    instance.mAdapter = mAdapter;
  }
}
