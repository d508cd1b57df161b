/*
 * Puts a MemberPresenter and a MembersAdapter into a MemberFragment. Both come from providers
 * stored at construction; injectMembers reads each once and assigns them through the static
 * setters, presenter first.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.ui.adapter.MembersAdapter;
import com.zalvono.dschat.ui.presenter.MemberPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MemberFragment_MembersInjector implements MembersInjector<MemberFragment> {
  private final Provider<MemberPresenter> mPresenterProvider;
  /**
   * Same adapter type as NamedMemberFragment's injector, but the provider given here is separate.
   */
  private final Provider<MembersAdapter> mAdapterProvider;

  public MemberFragment_MembersInjector(Provider<MemberPresenter> mPresenterProvider, Provider<MembersAdapter> mAdapterProvider) {
    this.mPresenterProvider = mPresenterProvider;
    this.mAdapterProvider = mAdapterProvider;
  }

  public static MembersInjector<MemberFragment> create(Provider<MemberPresenter> mPresenterProvider, Provider<MembersAdapter> mAdapterProvider) {
    return new MemberFragment_MembersInjector(mPresenterProvider, mAdapterProvider);
  }

  @Override
  public void injectMembers(MemberFragment instance) {
    // An exception from this get stops injection before the adapter is touched.
    injectMPresenter(instance, mPresenterProvider.get());
    injectMAdapter(instance, mAdapterProvider.get());
  }

  public static void injectMPresenter(MemberFragment instance, MemberPresenter mPresenter) {
    // Plain field assignment; the fragment's field must not be private.
    instance.mPresenter = mPresenter;
  }

  public static void injectMAdapter(MemberFragment instance, MembersAdapter mAdapter) {
    instance.mAdapter = mAdapter;
  }
}
