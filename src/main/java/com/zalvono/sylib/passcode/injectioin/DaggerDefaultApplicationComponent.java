/*
 * Implements DefaultApplicationComponent. inject fills each dispatching injector of
 * PasscodeApplication, for activities, broadcast receivers, fragments, services, content providers
 * and support fragments. Each injector is a new DispatchingAndroidInjector over an empty map, so
 * no Android type can actually be injected through them. The component is obtained with
 * builder().build(), and the builder takes no modules.
 */
package com.zalvono.sylib.passcode.injectioin;

import com.google.common.collect.ImmutableMap;
import com.zalvono.sylib.passcode.PasscodeApplication;

import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;

public final class DaggerDefaultApplicationComponent implements DefaultApplicationComponent {
  private DaggerDefaultApplicationComponent(Builder builder) {}

  public static Builder builder() {
    return new Builder();
  }

  /**
   * No injector factory is bound in this graph, so every dispatching injector has an empty map.
   */
  private static <T> DispatchingAndroidInjector<T> getDispatchingAndroidInjector() {
    // Called once per injector field, so no two fields share an instance.
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(ImmutableMap.of());
  }

  @Override
  public void inject(PasscodeApplication arg0) {
    injectPasscodeApplication(arg0);
  }

  private PasscodeApplication injectPasscodeApplication(PasscodeApplication instance) {
    DaggerApplication_MembersInjector.injectActivityInjector(instance, getDispatchingAndroidInjector());
    DaggerApplication_MembersInjector.injectBroadcastReceiverInjector(instance, getDispatchingAndroidInjector());
    DaggerApplication_MembersInjector.injectFragmentInjector(instance, getDispatchingAndroidInjector());
    DaggerApplication_MembersInjector.injectServiceInjector(instance, getDispatchingAndroidInjector());
    DaggerApplication_MembersInjector.injectContentProviderInjector(instance, getDispatchingAndroidInjector());
    // Records that injection has run. It follows the injector fields, and the support fragment
    // injector is set after it.
    DaggerApplication_MembersInjector.injectSetInjected(instance);
    // The support-library members injector fills the field that the support DaggerApplication
    // adds.
    dagger.android.support.DaggerApplication_MembersInjector.injectSupportFragmentInjector(instance, getDispatchingAndroidInjector());
    return instance;
  }

  public static final class Builder {
    private Builder() {}

    public DefaultApplicationComponent build() {
      return new DaggerDefaultApplicationComponent(this);
    }
  }
}
