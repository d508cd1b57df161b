/*
 * Creates NamedAdapter instances for Dagger. get builds a new adapter with its no-argument
 * constructor and runs the stored members injector over it before returning it, so each call
 * yields a separate, injected adapter.
 */
package com.zalvono.dschat.ui.adapter;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class NamedAdapter_Factory implements Factory<NamedAdapter> {
  private final MembersInjector<NamedAdapter> namedAdapterMembersInjector;

  public NamedAdapter_Factory(MembersInjector<NamedAdapter> namedAdapterMembersInjector) {
    assert namedAdapterMembersInjector != null;
    this.namedAdapterMembersInjector = namedAdapterMembersInjector;
  }

  @Override
  public NamedAdapter get() {
    // The same instance is returned after its fields have been injected.
    return MembersInjectors.injectMembers(
        namedAdapterMembersInjector, new NamedAdapter());
  }

  public static Factory<NamedAdapter> create(
      MembersInjector<NamedAdapter> namedAdapterMembersInjector) {
    return new NamedAdapter_Factory(namedAdapterMembersInjector);
  }
}
