/*
 * Dagger factory that creates a new SimpleMemberPresenter on each get() from the AccountManager
 * provider, runs the members injector on it, and returns it.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class SimpleMemberPresenter_Factory implements Factory<SimpleMemberPresenter> {
  private final MembersInjector<SimpleMemberPresenter> simpleMemberPresenterMembersInjector;
  private final Provider<AccountManager> accountManagerProvider;
  
  public SimpleMemberPresenter_Factory(MembersInjector<SimpleMemberPresenter> simpleMemberPresenterMembersInjector, Provider<AccountManager> accountManagerProvider) {  
    // Assertions run only when Java assertions are enabled. If they are off, a null argument is
    // kept and the first get() throws a NullPointerException.
    assert simpleMemberPresenterMembersInjector != null;
    this.simpleMemberPresenterMembersInjector = simpleMemberPresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public SimpleMemberPresenter get() {    
    // The constructor runs first, so the members injector works on a fully constructed presenter.
    return MembersInjectors.injectMembers(simpleMemberPresenterMembersInjector, new SimpleMemberPresenter(accountManagerProvider.get()));
  }

  public static Factory<SimpleMemberPresenter> create(MembersInjector<SimpleMemberPresenter> simpleMemberPresenterMembersInjector, Provider<AccountManager> accountManagerProvider) {    
    return new SimpleMemberPresenter_Factory(simpleMemberPresenterMembersInjector, accountManagerProvider);
  }
}
