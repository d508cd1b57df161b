/*
 * Supplies a List of NotificationVo to Dagger by passing each get() call on to
 * PushModule.provideNotifications.
 */
package com.zalvono.dschat.injection.module;

import com.zalvono.dschat.data.vo.chat.NotificationVo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

public final class PushModule_ProvideNotificationsFactory implements Factory<List<NotificationVo>> {
  private final PushModule module;

  public PushModule_ProvideNotificationsFactory(PushModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public List<NotificationVo> get() {
    // An empty list passes this check. Only a null list throws NullPointerException with the
    // message below, and the module is called again on every get().
    return Preconditions.checkNotNull(
        module.provideNotifications(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<List<NotificationVo>> create(PushModule module) {
    return new PushModule_ProvideNotificationsFactory(module);
  }
}
