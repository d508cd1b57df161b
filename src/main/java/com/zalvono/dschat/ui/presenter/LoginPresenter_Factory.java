/*
 * Builds LoginPresenter instances for dependency injection: each get() pulls a context, account
 * manager, preferences helper and API manager from its providers, constructs the presenter, and
 * then runs the members injector on it. create() wraps the providers into a factory, while
 * newLoginPresenter() builds a presenter directly from ready objects without member injection.
 */
package com.zalvono.dschat.ui.presenter;

import android.content.Context;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class LoginPresenter_Factory implements Factory<LoginPresenter> {
  private final MembersInjector<LoginPresenter> loginPresenterMembersInjector;
  private final Provider<Context> contextProvider;
  private final Provider<AccountManager> accountManagerProvider;
  private final Provider<PreferencesHelper> preferencesHelperProvider;
  private final Provider<ApiManager> apiManagerProvider;
  public LoginPresenter_Factory(
      MembersInjector<LoginPresenter> loginPresenterMembersInjector, 
      Provider<Context> contextProvider, 
      Provider<AccountManager> accountManagerProvider, 
      Provider<PreferencesHelper> preferencesHelperProvider, 
      Provider<ApiManager> apiManagerProvider) {
    // These checks run only with JVM assertions enabled; otherwise a null argument is stored as
    // given and fails later in get().
    assert loginPresenterMembersInjector != null;
    this.loginPresenterMembersInjector = loginPresenterMembersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
    assert apiManagerProvider != null;
    this.apiManagerProvider = apiManagerProvider;
  }
  @Override
  public LoginPresenter get() {
    // Providers are asked in constructor argument order on each call, so every get() builds a new
    // presenter, and injectMembers then fills any injected fields on it.
    return MembersInjectors.injectMembers(loginPresenterMembersInjector, new LoginPresenter(contextProvider.get(), accountManagerProvider.get(), preferencesHelperProvider.get(), apiManagerProvider.get()));
  }
  public static Factory<LoginPresenter> create(
      MembersInjector<LoginPresenter> loginPresenterMembersInjector, 
      Provider<Context> contextProvider, 
      Provider<AccountManager> accountManagerProvider, 
      Provider<PreferencesHelper> preferencesHelperProvider, 
      Provider<ApiManager> apiManagerProvider) {    
    return new LoginPresenter_Factory(loginPresenterMembersInjector, contextProvider, accountManagerProvider, preferencesHelperProvider, apiManagerProvider);
  }

  /**
   * Skips the members injector, so any fields or methods marked for injection on the presenter are
   * left unset.
   */
  public static LoginPresenter newLoginPresenter(Context context, AccountManager accountManager, PreferencesHelper preferencesHelper, ApiManager apiManager) {
    return new LoginPresenter(context, accountManager, preferencesHelper, apiManager);
  }
}
