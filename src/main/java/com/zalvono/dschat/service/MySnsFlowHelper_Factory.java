/*
 * Builds MySnsFlowHelper objects for Dagger. Each get() call takes a fresh client and context from
 * the providers, builds the helper with them, then runs the members injector on it before
 * returning it. create() passes a no-op injector, so helpers built that way get only their
 * constructor arguments.
 */
package com.zalvono.dschat.service;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class MySnsFlowHelper_Factory implements Factory<MySnsFlowHelper> {
  private final MembersInjector<MySnsFlowHelper> mySnsFlowHelperMembersInjector;

  private final Provider<MySnsClient> clientProvider;

  private final Provider<Context> contextProvider;

  public MySnsFlowHelper_Factory(
      MembersInjector<MySnsFlowHelper> mySnsFlowHelperMembersInjector,
      Provider<MySnsClient> clientProvider,
      Provider<Context> contextProvider) {
    // These asserts run only when assertions are enabled; otherwise a null provider is stored and
    // fails later, at get().
    assert mySnsFlowHelperMembersInjector != null;
    this.mySnsFlowHelperMembersInjector = mySnsFlowHelperMembersInjector;
    assert clientProvider != null;
    this.clientProvider = clientProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public MySnsFlowHelper get() {
    return MembersInjectors.injectMembers(
        mySnsFlowHelperMembersInjector,
        new MySnsFlowHelper(clientProvider.get(), contextProvider.get()));
  }

  public static Factory<MySnsFlowHelper> create(
      Provider<MySnsClient> clientProvider,
      Provider<Context> contextProvider) {
    return new MySnsFlowHelper_Factory(
        MembersInjectors.<MySnsFlowHelper>noOp(), clientProvider, contextProvider);
  }
}
