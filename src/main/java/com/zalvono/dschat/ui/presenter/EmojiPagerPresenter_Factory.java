/*
 * Creates EmojiPagerPresenter objects for Dagger. Each get() takes an AccountManager from its
 * provider and constructs the presenter with it. It then passes the result through the members
 * injector before returning it.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class EmojiPagerPresenter_Factory implements Factory<EmojiPagerPresenter> {
  private final MembersInjector<EmojiPagerPresenter> emojiPagerPresenterMembersInjector;
  
  private final Provider<AccountManager> accountManagerProvider;
  
  /**
   * The asserts reject null dependencies only when assertions are enabled at runtime.
   */
  public EmojiPagerPresenter_Factory(MembersInjector<EmojiPagerPresenter> emojiPagerPresenterMembersInjector, Provider<AccountManager> accountManagerProvider) {  
    assert emojiPagerPresenterMembersInjector != null;
    this.emojiPagerPresenterMembersInjector = emojiPagerPresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public EmojiPagerPresenter get() {
    return MembersInjectors.injectMembers(emojiPagerPresenterMembersInjector, new EmojiPagerPresenter(accountManagerProvider.get()));
  }

  public static Factory<EmojiPagerPresenter> create(MembersInjector<EmojiPagerPresenter> emojiPagerPresenterMembersInjector, Provider<AccountManager> accountManagerProvider) {    
    return new EmojiPagerPresenter_Factory(emojiPagerPresenterMembersInjector, accountManagerProvider);
  }

  /**
   * Direct constructor path that skips the members injector, for callers that already hold an
   * AccountManager.
   */
  public static EmojiPagerPresenter newEmojiPagerPresenter(AccountManager accountManager) {
    return new EmojiPagerPresenter(accountManager);
  }
}
