/*
 * Dagger factory for RecipientAdapter. get() takes a Context from the provider, passes it to the
 * constructor, then runs the members injector on the new adapter before returning it. create is a
 * static shorthand for the constructor.
 */
package com.zalvono.dschat.ui.adapter;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class RecipientAdapter_Factory implements Factory<RecipientAdapter> {
  private final MembersInjector<RecipientAdapter> recipientAdapterMembersInjector;
  private final Provider<Context> contextProvider;

  public RecipientAdapter_Factory(
      MembersInjector<RecipientAdapter> recipientAdapterMembersInjector,
      Provider<Context> contextProvider) {
    // These checks run only when JVM assertions are enabled; otherwise a null argument is stored
    // as is.
    assert recipientAdapterMembersInjector != null;
    this.recipientAdapterMembersInjector = recipientAdapterMembersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public RecipientAdapter get() {
    // Each call builds a new adapter and asks the provider for a Context again.
    return MembersInjectors.injectMembers(recipientAdapterMembersInjector, new RecipientAdapter(contextProvider.get()));
  }

  public static Factory<RecipientAdapter> create(
      MembersInjector<RecipientAdapter> recipientAdapterMembersInjector,
      Provider<Context> contextProvider) {
    return new RecipientAdapter_Factory(recipientAdapterMembersInjector, contextProvider);
  }
}
