/*
 * Supplies ChannelListAdapter instances for Dagger: each get() builds a fresh adapter with the
 * no-argument constructor and then runs the members injector on it, so fields are injected after
 * construction.
 */
package com.zalvono.dschat.ui.adapter;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class ChannelListAdapter_Factory implements Factory<ChannelListAdapter> {
  private final MembersInjector<ChannelListAdapter> channelListAdapterMembersInjector;

  public ChannelListAdapter_Factory(MembersInjector<ChannelListAdapter> channelListAdapterMembersInjector) {  
    // The assert rejects a null injector only when assertions are enabled.
    assert channelListAdapterMembersInjector != null;
    this.channelListAdapterMembersInjector = channelListAdapterMembersInjector;
  }

  @Override
  public ChannelListAdapter get() {  
    return MembersInjectors.injectMembers(channelListAdapterMembersInjector, new ChannelListAdapter());
  }

  public static Factory<ChannelListAdapter> create(MembersInjector<ChannelListAdapter> channelListAdapterMembersInjector) {  
    return new ChannelListAdapter_Factory(channelListAdapterMembersInjector);
  }
}
