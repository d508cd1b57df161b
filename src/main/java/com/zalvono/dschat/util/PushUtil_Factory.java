/*
 * Dagger factory that builds a new PushUtil on each get call, passing the Context currently
 * returned by the provider.
 */
package com.zalvono.dschat.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PushUtil_Factory implements Factory<PushUtil> {
    private final Provider<Context> contextProvider;

    public PushUtil_Factory(Provider<Context> contextProvider) {
        // This check runs only when Java assertions are enabled.
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public PushUtil get() {
        return new PushUtil(contextProvider.get());
    }

    public static Factory<PushUtil> create(Provider<Context> contextProvider) {
        return new PushUtil_Factory(contextProvider);
    }
}
