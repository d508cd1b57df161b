/*
 * Takes a ForwardConversationsPresenter provider and a ConversationListAdapter provider at
 * construction, then on injectMembers copies one value from each into the fragment's mPresenter
 * and mAdapter. The static setters do the writes and can also be called on their own with
 * ready-made values, skipping the providers.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.ui.adapter.ConversationListAdapter;
import com.zalvono.dschat.ui.presenter.ForwardConversationsPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ForwardConversationsFragment_MembersInjector implements MembersInjector<ForwardConversationsFragment> {
  private final Provider<ForwardConversationsPresenter> mPresenterProvider;
  /**
   * get is called on every injectMembers, so injecting two fragments asks this provider twice.
   */
  private final Provider<ConversationListAdapter> mAdapterProvider;

  public ForwardConversationsFragment_MembersInjector(Provider<ForwardConversationsPresenter> mPresenterProvider, Provider<ConversationListAdapter> mAdapterProvider) {
    this.mPresenterProvider = mPresenterProvider;
    this.mAdapterProvider = mAdapterProvider;
  }

  public static MembersInjector<ForwardConversationsFragment> create(Provider<ForwardConversationsPresenter> mPresenterProvider, Provider<ConversationListAdapter> mAdapterProvider) {
    return new ForwardConversationsFragment_MembersInjector(mPresenterProvider, mAdapterProvider);
  }

  @Override
  public void injectMembers(ForwardConversationsFragment instance) {
    // Presenter before adapter: a failure in the adapter provider leaves the presenter already
    // assigned.
    injectMPresenter(instance, mPresenterProvider.get());
    injectMAdapter(instance, mAdapterProvider.get());
  }

  public static void injectMPresenter(ForwardConversationsFragment instance, ForwardConversationsPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  /**
   * A direct field write, so the fragment's mAdapter cannot be private.
   */
  public static void injectMAdapter(ForwardConversationsFragment instance, ConversationListAdapter mAdapter) {
    instance.mAdapter = mAdapter;
  }
}
