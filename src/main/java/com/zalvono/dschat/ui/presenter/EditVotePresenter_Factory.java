/*
 * Supplies EditVotePresenter for Dagger. get() constructs the presenter from the AccountManager
 * its provider returns, then runs the members injector over it so field and method injection
 * finish before the instance is returned.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class EditVotePresenter_Factory implements Factory<EditVotePresenter> {
  private final MembersInjector<EditVotePresenter> editVotePresenterMembersInjector;
  
  private final Provider<AccountManager> accountManagerProvider;
  
  /**
   * Null checks use assert and so apply only when assertions are enabled.
   */
  public EditVotePresenter_Factory(MembersInjector<EditVotePresenter> editVotePresenterMembersInjector, Provider<AccountManager> accountManagerProvider) {  
    assert editVotePresenterMembersInjector != null;
    this.editVotePresenterMembersInjector = editVotePresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public EditVotePresenter get() {
    return MembersInjectors.injectMembers(editVotePresenterMembersInjector, new EditVotePresenter(accountManagerProvider.get()));
  }

  public static Factory<EditVotePresenter> create(MembersInjector<EditVotePresenter> editVotePresenterMembersInjector, Provider<AccountManager> accountManagerProvider) {    
    return new EditVotePresenter_Factory(editVotePresenterMembersInjector, accountManagerProvider);
  }

  /**
   * Builds a presenter directly from the given AccountManager without running the members
   * injector, unlike get().
   */
  public static EditVotePresenter newEditVotePresenter(AccountManager accountManager) {
    return new EditVotePresenter(accountManager);
  }
}
