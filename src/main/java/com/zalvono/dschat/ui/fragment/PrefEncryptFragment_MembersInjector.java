/*
 * Fills the mApiManager field of a PrefEncryptFragment for Dagger. The constructor or create
 * stores the provider, and each injectMembers call takes a value from it. injectMApiManager
 * instead sets the field from a value the caller already holds.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.ApiManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PrefEncryptFragment_MembersInjector implements MembersInjector<PrefEncryptFragment> {
  private final Provider<ApiManager> mApiManagerProvider;

  public PrefEncryptFragment_MembersInjector(Provider<ApiManager> mApiManagerProvider) {  
    // This check runs only with JVM assertions enabled; otherwise a null provider is stored and
    // fails later in injectMembers.
    assert mApiManagerProvider != null;
    this.mApiManagerProvider = mApiManagerProvider;
  }

  public static MembersInjector<PrefEncryptFragment> create(Provider<ApiManager> mApiManagerProvider) {  
      return new PrefEncryptFragment_MembersInjector(mApiManagerProvider);
  }

  @Override
  public void injectMembers(PrefEncryptFragment instance) {  
    // A null fragment is rejected before the provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mApiManager = mApiManagerProvider.get();
  }

  public static void injectMApiManager(PrefEncryptFragment instance, ApiManager mApiManager) {  
    instance.mApiManager = mApiManager;
  }
}
