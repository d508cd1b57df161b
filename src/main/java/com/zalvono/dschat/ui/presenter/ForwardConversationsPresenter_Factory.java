/*
 * Builds ForwardConversationsPresenter instances for Dagger. Each call to get() asks the two
 * providers for an AccountManager and a PreferencesHelper, passes them to the presenter's
 * constructor, and then runs the members injector on the new object before returning it. The
 * static create() method wires the three dependencies into a factory. Whether get() hands out a
 * shared dependency or a new one depends on the providers supplied.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ForwardConversationsPresenter_Factory implements Factory<ForwardConversationsPresenter> {
  private final MembersInjector<ForwardConversationsPresenter> forwardConversationsPresenterMembersInjector;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public ForwardConversationsPresenter_Factory(MembersInjector<ForwardConversationsPresenter> forwardConversationsPresenterMembersInjector, Provider<AccountManager> accountManagerProvider, Provider<PreferencesHelper> preferencesHelperProvider) {  
    // These null checks run only when Java assertions are enabled. Otherwise a null argument is
    // stored here and fails only later, at get().
    assert forwardConversationsPresenterMembersInjector != null;
    this.forwardConversationsPresenterMembersInjector = forwardConversationsPresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public ForwardConversationsPresenter get() {  
    // The constructor runs first and the members injector second, so injection works on an object
    // that is already fully built. The injector's result is returned.
    return MembersInjectors.injectMembers(
        forwardConversationsPresenterMembersInjector, new ForwardConversationsPresenter(accountManagerProvider.get(), preferencesHelperProvider.get()));
  }

  public static Factory<ForwardConversationsPresenter> create(MembersInjector<ForwardConversationsPresenter> forwardConversationsPresenterMembersInjector, Provider<AccountManager> accountManagerProvider, Provider<PreferencesHelper> preferencesHelperProvider) {  
    return new ForwardConversationsPresenter_Factory(forwardConversationsPresenterMembersInjector, accountManagerProvider, preferencesHelperProvider);
  }
}
