/*
 * Supplies VoteEmptyOptionAdapter instances for Dagger by building each adapter with its
 * no-argument constructor and then having the stored members injector fill its injected members.
 */
package com.zalvono.dschat.ui.adapter;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class VoteEmptyOptionAdapter_Factory implements Factory<VoteEmptyOptionAdapter> {
  private final MembersInjector<VoteEmptyOptionAdapter> voteEmptyOptionAdapterMembersInjector;

  public VoteEmptyOptionAdapter_Factory(MembersInjector<VoteEmptyOptionAdapter> voteEmptyOptionAdapterMembersInjector) {  
    // This null check runs only when the JVM has assertions enabled; otherwise a null injector is
    // stored unchecked.
    assert voteEmptyOptionAdapterMembersInjector != null;
    this.voteEmptyOptionAdapterMembersInjector = voteEmptyOptionAdapterMembersInjector;
  }

  @Override
  public VoteEmptyOptionAdapter get() {  
    // Nothing is cached here, so every call yields a distinct, freshly injected adapter.
    return MembersInjectors.injectMembers(voteEmptyOptionAdapterMembersInjector, new VoteEmptyOptionAdapter());
  }

  public static Factory<VoteEmptyOptionAdapter> create(MembersInjector<VoteEmptyOptionAdapter> voteEmptyOptionAdapterMembersInjector) {  
    return new VoteEmptyOptionAdapter_Factory(voteEmptyOptionAdapterMembersInjector);
  }
}
