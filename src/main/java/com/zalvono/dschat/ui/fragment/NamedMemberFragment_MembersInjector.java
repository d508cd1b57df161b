/*
 * Injects a NamedMemberFragment with a NamedMemberPresenter and a MembersAdapter from the two
 * stored providers. Each injectMembers call reads both providers once and assigns through the
 * static setters, presenter before adapter.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.ui.adapter.MembersAdapter;
import com.zalvono.dschat.ui.presenter.NamedMemberPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NamedMemberFragment_MembersInjector implements MembersInjector<NamedMemberFragment> {
  private final Provider<NamedMemberPresenter> mPresenterProvider;
  /**
   * Same adapter type as MemberFragment's, supplied by whichever provider is passed to this
   * injector.
   */
  private final Provider<MembersAdapter> mAdapterProvider;

  public NamedMemberFragment_MembersInjector(Provider<NamedMemberPresenter> mPresenterProvider, Provider<MembersAdapter> mAdapterProvider) {
    this.mPresenterProvider = mPresenterProvider;
    this.mAdapterProvider = mAdapterProvider;
  }

  public static MembersInjector<NamedMemberFragment> create(Provider<NamedMemberPresenter> mPresenterProvider, Provider<MembersAdapter> mAdapterProvider) {
    return new NamedMemberFragment_MembersInjector(mPresenterProvider, mAdapterProvider);
  }

  @Override
  public void injectMembers(NamedMemberFragment instance) {
    // A throwing presenter provider leaves both fields unset; a throwing adapter provider leaves
    // only mAdapter unset.
    injectMPresenter(instance, mPresenterProvider.get());
    injectMAdapter(instance, mAdapterProvider.get());
  }

  public static void injectMPresenter(NamedMemberFragment instance, NamedMemberPresenter mPresenter) {
    // Writes the field from outside the class, so it must not be private.
    instance.mPresenter = mPresenter;
  }

  public static void injectMAdapter(NamedMemberFragment instance, MembersAdapter mAdapter) {
    instance.mAdapter = mAdapter;
  }
}
