/*
 * Builds ApiManager objects for Dagger from a PreferencesHelper provider. get delegates to
 * provideInstance, which constructs the manager with one provider result and then passes a second
 * provider result to ApiManager_MembersInjector. With an unscoped provider, those two calls may
 * yield different helper objects. newApiManager only calls the constructor and does no member
 * injection.
 */
package com.zalvono.dschat.data;

import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ApiManager_Factory implements Factory<ApiManager> {
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;

  public ApiManager_Factory(Provider<PreferencesHelper> mPreferencesHelperProvider) {  
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
  }

  @Override
  public ApiManager get() {  
    return provideInstance(mPreferencesHelperProvider);
  }

  public static ApiManager provideInstance(Provider<PreferencesHelper> mPreferencesHelperProvider) {  
    ApiManager instance = new ApiManager(mPreferencesHelperProvider.get());
    ApiManager_MembersInjector.injectMPreferencesHelper(instance, mPreferencesHelperProvider.get());
    return instance;
  }

  public static ApiManager_Factory create(Provider<PreferencesHelper> mPreferencesHelperProvider) {  
    return new ApiManager_Factory(mPreferencesHelperProvider);
  }

  public static ApiManager newApiManager(PreferencesHelper preferencesHelper) {  
    return new ApiManager(preferencesHelper);
  }
}
