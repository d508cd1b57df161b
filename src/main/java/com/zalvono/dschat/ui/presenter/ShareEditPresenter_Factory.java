/*
 * Builds ShareEditPresenter instances for Dagger. Each get() call asks the stored providers for a
 * Context, an AccountManager and a PreferencesHelper, and passes them to the constructor in that
 * order. It then runs the members injector on the new object and returns it. The factory keeps no
 * presenter of its own, so whether the pieces are shared is left to the providers.
 */
package com.zalvono.dschat.ui.presenter;

import android.content.Context;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class ShareEditPresenter_Factory implements Factory<ShareEditPresenter> {
  private final MembersInjector<ShareEditPresenter> shareEditPresenterMembersInjector;
  private final Provider<Context> contextProvider;
  private final Provider<AccountManager> accountManagerProvider;
  private final Provider<PreferencesHelper> preferencesHelperProvider;
  
  public ShareEditPresenter_Factory(MembersInjector<ShareEditPresenter> shareEditPresenterMembersInjector, Provider<Context> contextProvider, Provider<AccountManager> accountManagerProvider, Provider<PreferencesHelper> preferencesHelperProvider) {  
    // These asserts only run when Java assertions are enabled. With assertions off, a null
    // argument is stored and only fails, as a NullPointerException, on the first get().
    assert shareEditPresenterMembersInjector != null;
    this.shareEditPresenterMembersInjector = shareEditPresenterMembersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public ShareEditPresenter get() {    
    return MembersInjectors.injectMembers(shareEditPresenterMembersInjector, new ShareEditPresenter(contextProvider.get(), accountManagerProvider.get(), preferencesHelperProvider.get()));
  }

  public static Factory<ShareEditPresenter> create(MembersInjector<ShareEditPresenter> shareEditPresenterMembersInjector, Provider<Context> contextProvider, Provider<AccountManager> accountManagerProvider, Provider<PreferencesHelper> preferencesHelperProvider) {    
    return new ShareEditPresenter_Factory(shareEditPresenterMembersInjector, contextProvider, accountManagerProvider, preferencesHelperProvider);
  }
}
