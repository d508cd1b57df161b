/*
 * Builds ShareChannelAdapter instances for Dagger. get() asks both providers for a Fragment and a
 * PreferencesHelper on each call and passes them to the package-private constructor, so every call
 * yields a new adapter. create() wraps the two providers, while newShareChannelAdapter skips the
 * providers and takes the objects directly.
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v4.app.Fragment;

import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ShareChannelAdapter_Factory implements Factory<ShareChannelAdapter> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<PreferencesHelper> preferencesHelperProvider;
  
  public ShareChannelAdapter_Factory(Provider<Fragment> fragmentProvider, Provider<PreferencesHelper> preferencesHelperProvider) {  
    this.fragmentProvider = fragmentProvider;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public ShareChannelAdapter get() {  
    return provideInstance(fragmentProvider, preferencesHelperProvider);
  }

  public static ShareChannelAdapter provideInstance(Provider<Fragment> fragmentProvider, Provider<PreferencesHelper> preferencesHelperProvider) {  
    return new ShareChannelAdapter(fragmentProvider.get(), preferencesHelperProvider.get());
  }

  public static ShareChannelAdapter_Factory create(Provider<Fragment> fragmentProvider, Provider<PreferencesHelper> preferencesHelperProvider) {  
    return new ShareChannelAdapter_Factory(fragmentProvider, preferencesHelperProvider);
  }

  public static ShareChannelAdapter newShareChannelAdapter(Fragment fragment, PreferencesHelper preferencesHelper) {  
    return new ShareChannelAdapter(fragment, preferencesHelper);
  }
}
