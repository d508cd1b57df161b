/*
 * Injects a SelectedMemberFragment with a SelectedMemberPresenter and a SelectedMemberAdapter read
 * from the two providers kept since construction. Each injectMembers call takes one value from
 * each provider and assigns them through the static setters, presenter before adapter.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.ui.adapter.SelectedMemberAdapter;
import com.zalvono.dschat.ui.presenter.SelectedMemberPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SelectedMemberFragment_MembersInjector implements MembersInjector<SelectedMemberFragment> {
  private final Provider<SelectedMemberPresenter> mPresenterProvider;
  /**
   * Queried once per injection; sharing between fragments depends on how this provider was built.
   */
  private final Provider<SelectedMemberAdapter> mAdapterProvider;

  public SelectedMemberFragment_MembersInjector(Provider<SelectedMemberPresenter> mPresenterProvider, Provider<SelectedMemberAdapter> mAdapterProvider) {
    this.mPresenterProvider = mPresenterProvider;
    this.mAdapterProvider = mAdapterProvider;
  }

  public static MembersInjector<SelectedMemberFragment> create(Provider<SelectedMemberPresenter> mPresenterProvider, Provider<SelectedMemberAdapter> mAdapterProvider) {
    return new SelectedMemberFragment_MembersInjector(mPresenterProvider, mAdapterProvider);
  }

  @Override
  public void injectMembers(SelectedMemberFragment instance) {
    // If this get throws, neither field is set.
    injectMPresenter(instance, mPresenterProvider.get());
    injectMAdapter(instance, mAdapterProvider.get());
  }

  public static void injectMPresenter(SelectedMemberFragment instance, SelectedMemberPresenter mPresenter) {
    // Assigns from outside the class, so the field must not be private.
    instance.mPresenter = mPresenter;
  }

  public static void injectMAdapter(SelectedMemberFragment instance, SelectedMemberAdapter mAdapter) {
    instance.mAdapter = mAdapter;
  }
}
