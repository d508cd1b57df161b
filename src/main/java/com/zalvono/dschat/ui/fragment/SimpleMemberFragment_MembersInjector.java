/*
 * Sets a SimpleMemberFragment's SimpleMemberPresenter and SimpleMembersAdapter. Both come from
 * providers held since construction; injectMembers reads each once and assigns through the static
 * setters, presenter first.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.ui.adapter.SimpleMembersAdapter;
import com.zalvono.dschat.ui.presenter.SimpleMemberPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SimpleMemberFragment_MembersInjector implements MembersInjector<SimpleMemberFragment> {
  private final Provider<SimpleMemberPresenter> mPresenterProvider;
  /**
   * The adapter type differs from the MembersAdapter used by the other member fragments.
   */
  private final Provider<SimpleMembersAdapter> mAdapterProvider;

  public SimpleMemberFragment_MembersInjector(Provider<SimpleMemberPresenter> mPresenterProvider, Provider<SimpleMembersAdapter> mAdapterProvider) {
    this.mPresenterProvider = mPresenterProvider;
    this.mAdapterProvider = mAdapterProvider;
  }

  public static MembersInjector<SimpleMemberFragment> create(Provider<SimpleMemberPresenter> mPresenterProvider, Provider<SimpleMembersAdapter> mAdapterProvider) {
    return new SimpleMemberFragment_MembersInjector(mPresenterProvider, mAdapterProvider);
  }

  @Override
  public void injectMembers(SimpleMemberFragment instance) {
    // If the presenter provider throws, neither field is written; if the adapter's get throws,
    // only mPresenter is written.
    injectMPresenter(instance, mPresenterProvider.get());
    injectMAdapter(instance, mAdapterProvider.get());
  }

  public static void injectMPresenter(SimpleMemberFragment instance, SimpleMemberPresenter mPresenter) {
    // Writes the field from outside the class, so it cannot be private.
    instance.mPresenter = mPresenter;
  }

  public static void injectMAdapter(SimpleMemberFragment instance, SimpleMembersAdapter mAdapter) {
    instance.mAdapter = mAdapter;
  }
}
