/*
 * Dagger factory that makes a new StickerPagerPresenter on each get() from the AccountManager
 * provider and runs the members injector on it. The package-private constructor is reachable
 * because the factory is in the same package.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class StickerPagerPresenter_Factory implements Factory<StickerPagerPresenter> {
  private final MembersInjector<StickerPagerPresenter> stickerPagerPresenterMembersInjector;
  private final Provider<AccountManager> accountManagerProvider;
  
  public StickerPagerPresenter_Factory(MembersInjector<StickerPagerPresenter> stickerPagerPresenterMembersInjector, Provider<AccountManager> accountManagerProvider) {  
    // Asserts check for null only when Java assertions are enabled. Otherwise a null is stored and
    // the first get() throws.
    assert stickerPagerPresenterMembersInjector != null;
    this.stickerPagerPresenterMembersInjector = stickerPagerPresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public StickerPagerPresenter get() {    
    return MembersInjectors.injectMembers(stickerPagerPresenterMembersInjector, new StickerPagerPresenter(accountManagerProvider.get()));
  }

  public static Factory<StickerPagerPresenter> create(MembersInjector<StickerPagerPresenter> stickerPagerPresenterMembersInjector, Provider<AccountManager> accountManagerProvider) {    
    return new StickerPagerPresenter_Factory(stickerPagerPresenterMembersInjector, accountManagerProvider);
  }

  /**
   * Unlike get(), builds a presenter directly with no member injection.
   */
  public static StickerPagerPresenter newStickerPagerPresenter(AccountManager accountManager) {
    return new StickerPagerPresenter(accountManager);
  }
}
