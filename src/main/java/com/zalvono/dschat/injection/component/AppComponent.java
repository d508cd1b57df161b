/*
 * Root Dagger component of the app, singleton-scoped and built from AppModule plus Android support
 * injection. It injects App, exposes the application Context, and creates the user, push and
 * splash subcomponents from their modules.
 */
package com.zalvono.dschat.injection.component;

import android.content.Context;

import com.zalvono.dschat.App;
import com.zalvono.dschat.injection.module.AppModule;
import com.zalvono.dschat.injection.module.PushModule;
import com.zalvono.dschat.injection.module.SplashActivityModule;
import com.zalvono.dschat.injection.module.UserModule;
import com.zalvono.dschat.injection.qualifier.ApplicationContext;

import dagger.Component;
import dagger.android.support.AndroidSupportInjectionModule;

import javax.inject.Singleton;

@Singleton
@Component(modules = {AppModule.class, AndroidSupportInjectionModule.class})
public interface AppComponent {
    // The qualifier selects the application Context binding over any other Context binding.
    @ApplicationContext
    Context applicationContext();

    void inject(App app);

    UserComponent plus(UserModule module);

    PushComponent plus(PushModule module);

    SplashActivityComponent plus(SplashActivityModule module);
}
