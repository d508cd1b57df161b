/*
 * Builds a HashtagAdapter with its no-argument constructor, then fills its injected members
 * through the stored MembersInjector.
 */
package com.zalvono.dschat.ui.adapter;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class HashtagAdapter_Factory implements Factory<HashtagAdapter> {
  private final MembersInjector<HashtagAdapter> hashtagAdapterMembersInjector;

  public HashtagAdapter_Factory(MembersInjector<HashtagAdapter> hashtagAdapterMembersInjector) {  
    assert hashtagAdapterMembersInjector != null;
    this.hashtagAdapterMembersInjector = hashtagAdapterMembersInjector;
  }

  @Override
  public HashtagAdapter get() {  
    // Each get returns a new adapter; injectMembers returns that same instance after injection, so
    // callers receive it already populated.
    return MembersInjectors.injectMembers(hashtagAdapterMembersInjector, new HashtagAdapter());
  }

  public static Factory<HashtagAdapter> create(MembersInjector<HashtagAdapter> hashtagAdapterMembersInjector) {  
    return new HashtagAdapter_Factory(hashtagAdapterMembersInjector);
  }
}
