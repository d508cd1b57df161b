/*
 * Dagger subcomponent in ActivityScope that uses SplashActivityModule to fill a SplashActivity's
 * @Inject members; scoped bindings live as long as the component instance.
 */
package com.zalvono.dschat.injection.component;

import com.zalvono.dschat.injection.module.SplashActivityModule;
import com.zalvono.dschat.injection.scope.ActivityScope;
import com.zalvono.dschat.ui.activity.SplashActivity;

import dagger.Subcomponent;

@ActivityScope
@Subcomponent(modules = SplashActivityModule.class)
public interface SplashActivityComponent {
    void inject(SplashActivity splashActivity);
}
