/*
 * Supplies CreatePasscodePresenter instances to Dagger by constructing one from a freshly
 * requested AccountManager and PreferencesHelper, then applying the members injector to it. No
 * instance is cached, so each get() returns a new presenter.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class CreatePasscodePresenter_Factory implements Factory<CreatePasscodePresenter> {
  private final MembersInjector<CreatePasscodePresenter> createPasscodePresenterMembersInjector;
  private final Provider<AccountManager> accountManagerProvider;
  private final Provider<PreferencesHelper> preferencesHelperProvider;
  
  public CreatePasscodePresenter_Factory(
      MembersInjector<CreatePasscodePresenter> createPasscodePresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {  
    // Null dependencies are caught here only with assertions enabled; without them the failure
    // surfaces on the first get().
    assert createPasscodePresenterMembersInjector != null;
    this.createPasscodePresenterMembersInjector = createPasscodePresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public CreatePasscodePresenter get() {  
    // Member injection runs on the constructed object, so the constructor cannot rely on injected
    // fields.
    return MembersInjectors.injectMembers(createPasscodePresenterMembersInjector, new CreatePasscodePresenter(accountManagerProvider.get(), preferencesHelperProvider.get()));
  }

  public static Factory<CreatePasscodePresenter> create(
      MembersInjector<CreatePasscodePresenter> createPasscodePresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {  
    // Static entry point that only wraps the three arguments in a new factory.
    return new CreatePasscodePresenter_Factory(createPasscodePresenterMembersInjector, accountManagerProvider, preferencesHelperProvider);
  }
}
