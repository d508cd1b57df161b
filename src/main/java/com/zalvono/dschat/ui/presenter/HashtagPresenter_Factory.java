/*
 * Builds HashtagPresenter instances for Dagger. Each get() takes an AccountManager from its
 * provider, constructs the presenter with it, and then runs the members injector on it. create()
 * is the static entry that bundles both dependencies into a factory.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class HashtagPresenter_Factory implements Factory<HashtagPresenter> {
  private final MembersInjector<HashtagPresenter> hashtagPresenterMembersInjector;

  private final Provider<AccountManager> accountManagerProvider;

  public HashtagPresenter_Factory(MembersInjector<HashtagPresenter> hashtagPresenterMembersInjector, Provider<AccountManager> accountManagerProvider) {  
    // These checks are active only when assertions are enabled. Without them, a null provider
    // fails only when get() is called.
    assert hashtagPresenterMembersInjector != null;
    this.hashtagPresenterMembersInjector = hashtagPresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public HashtagPresenter get() {  
    // Injection runs after construction, so the presenter's mAccountManager is already set by the
    // time any injected members are applied.
    return MembersInjectors.injectMembers(
        hashtagPresenterMembersInjector, new HashtagPresenter(accountManagerProvider.get()));
  }

  public static Factory<HashtagPresenter> create(MembersInjector<HashtagPresenter> hashtagPresenterMembersInjector, Provider<AccountManager> accountManagerProvider) {  
    return new HashtagPresenter_Factory(hashtagPresenterMembersInjector, accountManagerProvider);
  }
}
