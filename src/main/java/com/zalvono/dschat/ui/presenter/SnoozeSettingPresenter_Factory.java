/*
 * Dagger factory that builds a new SnoozeSettingPresenter on each get() with the PreferencesHelper
 * from its provider, then runs the members injector on it and returns it.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class SnoozeSettingPresenter_Factory implements Factory<SnoozeSettingPresenter> {
  private final MembersInjector<SnoozeSettingPresenter> snoozeSettingPresenterMembersInjector;
  private final Provider<PreferencesHelper> preferencesHelperProvider;
  
  public SnoozeSettingPresenter_Factory(MembersInjector<SnoozeSettingPresenter> snoozeSettingPresenterMembersInjector, Provider<PreferencesHelper> preferencesHelperProvider) {  
    // These asserts run only when Java assertions are enabled. With them off, a null argument is
    // stored and surfaces as a NullPointerException on get().
    assert snoozeSettingPresenterMembersInjector != null;
    this.snoozeSettingPresenterMembersInjector = snoozeSettingPresenterMembersInjector;
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public SnoozeSettingPresenter get() {    
    // The constructor runs before member injection, so injected members are set on the finished
    // object.
    return MembersInjectors.injectMembers(snoozeSettingPresenterMembersInjector, new SnoozeSettingPresenter(preferencesHelperProvider.get()));
  }

  public static Factory<SnoozeSettingPresenter> create(MembersInjector<SnoozeSettingPresenter> snoozeSettingPresenterMembersInjector, Provider<PreferencesHelper> preferencesHelperProvider) {    
    return new SnoozeSettingPresenter_Factory(snoozeSettingPresenterMembersInjector, preferencesHelperProvider);
  }
}
