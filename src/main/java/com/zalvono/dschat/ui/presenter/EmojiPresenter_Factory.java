/*
 * Produces EmojiPresenter objects for Dagger by constructing each one from the AccountManager its
 * provider returns, then applying the members injector; create() wraps the two dependencies into a
 * factory.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class EmojiPresenter_Factory implements Factory<EmojiPresenter> {
  private final MembersInjector<EmojiPresenter> emojiPresenterMembersInjector;
  
  private final Provider<AccountManager> accountManagerProvider;
  
  /**
   * Null arguments are rejected only when assertions are enabled; otherwise the failure surfaces
   * later, in get().
   */
  public EmojiPresenter_Factory(MembersInjector<EmojiPresenter> emojiPresenterMembersInjector, Provider<AccountManager> accountManagerProvider) {  
    assert emojiPresenterMembersInjector != null;
    this.emojiPresenterMembersInjector = emojiPresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public EmojiPresenter get() {
    // The provider is queried on each call, so the presenter receives whatever instance that
    // provider hands out at that moment.
    return MembersInjectors.injectMembers(emojiPresenterMembersInjector, new EmojiPresenter(accountManagerProvider.get()));
  }

  public static Factory<EmojiPresenter> create(MembersInjector<EmojiPresenter> emojiPresenterMembersInjector, Provider<AccountManager> accountManagerProvider) {    
    return new EmojiPresenter_Factory(emojiPresenterMembersInjector, accountManagerProvider);
  }
}
