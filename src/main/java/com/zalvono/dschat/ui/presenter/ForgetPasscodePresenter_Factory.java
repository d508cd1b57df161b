/*
 * Builds ForgetPasscodePresenter instances for Dagger: get() asks the two providers for an
 * AccountManager and a PreferencesHelper and passes them to the presenter's constructor. It then
 * hands the new object to the members injector for field and method injection. The factory keeps
 * only the three dependencies given at construction and holds no other state.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class ForgetPasscodePresenter_Factory
    implements Factory<ForgetPasscodePresenter> {
  private final MembersInjector<ForgetPasscodePresenter> forgetPasscodePresenterMembersInjector;
  private final Provider<AccountManager> accountManagerProvider;
  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public ForgetPasscodePresenter_Factory(
      MembersInjector<ForgetPasscodePresenter> forgetPasscodePresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {  
    // These asserts check for null only when the JVM runs with assertions enabled; without them a
    // null argument is stored as is.
    assert forgetPasscodePresenterMembersInjector != null;
    this.forgetPasscodePresenterMembersInjector = forgetPasscodePresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public ForgetPasscodePresenter get() {  
    // Every call constructs a fresh presenter, and member injection runs only after the
    // constructor has received both dependencies.
    return MembersInjectors.injectMembers(
        forgetPasscodePresenterMembersInjector,
        new ForgetPasscodePresenter(
            accountManagerProvider.get(), preferencesHelperProvider.get()));
  }

  public static Factory<ForgetPasscodePresenter> create(
      MembersInjector<ForgetPasscodePresenter> forgetPasscodePresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {  
    return new ForgetPasscodePresenter_Factory(
        forgetPasscodePresenterMembersInjector, accountManagerProvider, preferencesHelperProvider);
  }
}
