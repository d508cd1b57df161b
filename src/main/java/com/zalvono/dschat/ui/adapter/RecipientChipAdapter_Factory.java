/*
 * A Dagger factory: each get() builds a new RecipientChipAdapter with its no-argument constructor
 * and then runs the supplied MembersInjector on it, so callers receive an adapter whose fields are
 * already injected.
 */
package com.zalvono.dschat.ui.adapter;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class RecipientChipAdapter_Factory implements Factory<RecipientChipAdapter> {
  private final MembersInjector<RecipientChipAdapter> recipientChipAdapterMembersInjector;

  public RecipientChipAdapter_Factory(MembersInjector<RecipientChipAdapter> recipientChipAdapterMembersInjector) {  
    // The assert only runs when the JVM has assertions enabled.
    assert recipientChipAdapterMembersInjector != null;
    this.recipientChipAdapterMembersInjector = recipientChipAdapterMembersInjector;
  }

  @Override
  public RecipientChipAdapter get() {  
    // injectMembers returns the same instance after injecting it, so the result can be returned
    // directly.
    return MembersInjectors.injectMembers(recipientChipAdapterMembersInjector, new RecipientChipAdapter());
  }

  public static Factory<RecipientChipAdapter> create(MembersInjector<RecipientChipAdapter> recipientChipAdapterMembersInjector) {
      return new RecipientChipAdapter_Factory(recipientChipAdapterMembersInjector); 
  }
}
