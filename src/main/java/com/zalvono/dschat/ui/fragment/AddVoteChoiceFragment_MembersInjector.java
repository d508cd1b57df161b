/*
 * Fills the one injected field of AddVoteChoiceFragment. injectMembers takes a presenter from the
 * provider and assigns it through the static injectMPresenter, which writes the field directly, so
 * mPresenter must stay non-private.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.ui.presenter.AddVoteChoicePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddVoteChoiceFragment_MembersInjector implements MembersInjector<AddVoteChoiceFragment> {
  private final Provider<AddVoteChoicePresenter> mPresenterProvider;

  public AddVoteChoiceFragment_MembersInjector(Provider<AddVoteChoicePresenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<AddVoteChoiceFragment> create(Provider<AddVoteChoicePresenter> mPresenterProvider) {
    return new AddVoteChoiceFragment_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(AddVoteChoiceFragment instance) {
    // Each call asks the provider again, so whether instances are shared depends on the provider's
    // scope.
    injectMPresenter(instance, mPresenterProvider.get());
  }

  public static void injectMPresenter(AddVoteChoiceFragment instance, AddVoteChoicePresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }
}
