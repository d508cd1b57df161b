/*
 * Dagger module that binds the Service passed to its constructor as the Context. Every request
 * returns that same Service.
 */
package com.zalvono.dschat.injection.module;

import android.app.Service;
import android.content.Context;

import dagger.Module;
import dagger.Provides;

@Module
public class ServiceModule {
    private final Service mService;

    public ServiceModule(Service service) {
        mService = service;
    }

    @Provides
    Context provideContext() {
        return mService;
    }
}
