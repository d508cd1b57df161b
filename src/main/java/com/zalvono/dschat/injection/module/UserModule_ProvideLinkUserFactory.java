/*
 * Supplies a MyAccount to Dagger through UserModule.provideLinkUser, which is called again on each
 * get(). Null results are rejected.
 */
package com.zalvono.dschat.injection.module;

import com.zalvono.dschat.data.model.MyAccount;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UserModule_ProvideLinkUserFactory implements Factory<MyAccount> {
  private final UserModule module;

  public UserModule_ProvideLinkUserFactory(UserModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public MyAccount get() {
    // Throws NullPointerException with the message below if the module returns no account.
    return Preconditions.checkNotNull(
        module.provideLinkUser(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MyAccount> create(UserModule module) {
    return new UserModule_ProvideLinkUserFactory(module);
  }
}
