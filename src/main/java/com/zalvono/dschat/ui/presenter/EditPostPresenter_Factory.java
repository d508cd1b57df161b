/*
 * Builds EditPostPresenter instances for Dagger. Each get() takes a Context and an AccountManager
 * from the stored providers and passes them to the constructor. It then hands the new object to
 * the members injector before returning it. The static create method wires the three dependencies
 * into a factory.
 */
package com.zalvono.dschat.ui.presenter;

import android.content.Context;

import com.zalvono.dschat.data.AccountManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class EditPostPresenter_Factory implements Factory<EditPostPresenter> {
  private final MembersInjector<EditPostPresenter> editPostPresenterMembersInjector;
  
  private final Provider<Context> contextProvider;
  
  private final Provider<AccountManager> accountManagerProvider;
  
  /**
   * Null arguments are checked only by assert, so these checks run only when assertions are
   * enabled; otherwise a null goes unnoticed until get() calls through it.
   */
  public EditPostPresenter_Factory(MembersInjector<EditPostPresenter> editPostPresenterMembersInjector, Provider<Context> contextProvider, Provider<AccountManager> accountManagerProvider) {  
    assert editPostPresenterMembersInjector != null;
    this.editPostPresenterMembersInjector = editPostPresenterMembersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public EditPostPresenter get() {
    return MembersInjectors.injectMembers(editPostPresenterMembersInjector, new EditPostPresenter(contextProvider.get(), accountManagerProvider.get()));
  }

  public static Factory<EditPostPresenter> create(MembersInjector<EditPostPresenter> editPostPresenterMembersInjector, Provider<Context> contextProvider, Provider<AccountManager> accountManagerProvider) {    
    return new EditPostPresenter_Factory(editPostPresenterMembersInjector, contextProvider, accountManagerProvider);
  }
}
