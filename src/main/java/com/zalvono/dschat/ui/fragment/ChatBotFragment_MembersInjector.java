/*
 * Fills ChatBotFragment's presenter, preferences helper and adapter fields. The constructor keeps
 * three providers, and injectMembers draws one value from each on every call. It passes each value
 * to a static setter that writes the fragment's field directly, so these fields must not be
 * private.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.adapter.ChatBotAdapter;
import com.zalvono.dschat.ui.presenter.ChatBotPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChatBotFragment_MembersInjector implements MembersInjector<ChatBotFragment> {
  private final Provider<ChatBotPresenter> mPresenterProvider;
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;
  private final Provider<ChatBotAdapter> mAdapterProvider;

  public ChatBotFragment_MembersInjector(Provider<ChatBotPresenter> mPresenterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider, Provider<ChatBotAdapter> mAdapterProvider) {
    this.mPresenterProvider = mPresenterProvider;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
    this.mAdapterProvider = mAdapterProvider;
  }

  /**
   * create only calls the constructor, so each call returns a new injector over the given
   * providers.
   */
  public static MembersInjector<ChatBotFragment> create(Provider<ChatBotPresenter> mPresenterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider, Provider<ChatBotAdapter> mAdapterProvider) {
    return new ChatBotFragment_MembersInjector(mPresenterProvider, mPreferencesHelperProvider, mAdapterProvider);
  }

  @Override
  public void injectMembers(ChatBotFragment instance) {
    // The order follows the declarations: presenter, then preferences, then adapter. Nothing here
    // reads one value while setting another.
    injectMPresenter(instance, mPresenterProvider.get());
    injectMPreferencesHelper(instance, mPreferencesHelperProvider.get());
    injectMAdapter(instance, mAdapterProvider.get());
  }

  /**
   * The static setters only assign, so a value can also be set without going through a provider.
   */
  public static void injectMPresenter(ChatBotFragment instance, ChatBotPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMPreferencesHelper(ChatBotFragment instance, PreferencesHelper mPreferencesHelper) {
    instance.mPreferencesHelper = mPreferencesHelper;
  }

  public static void injectMAdapter(ChatBotFragment instance, ChatBotAdapter mAdapter) {
    instance.mAdapter = mAdapter;
  }
}
