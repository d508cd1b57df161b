/*
 * Dagger subcomponent holding user-scoped bindings from UserModule; AppComponent.plus creates it,
 * and it in turn creates the activity, fragment and service subcomponents.
 */
package com.zalvono.dschat.injection.component;

import com.zalvono.dschat.injection.module.ActivityModule;
import com.zalvono.dschat.injection.module.FragmentModule;
import com.zalvono.dschat.injection.module.ServiceModule;
import com.zalvono.dschat.injection.module.UserModule;
import com.zalvono.dschat.injection.scope.UserScope;

import dagger.Subcomponent;

@UserScope
@Subcomponent(modules = UserModule.class)
public interface UserComponent {
    /**
     * Each call builds a new child with its own scoped instances, and the child shares this
     * component's user-scoped ones.
     */
    ActivityComponent plus(ActivityModule module);
    FragmentComponent plus(FragmentModule module);
    ServiceComponent plus(ServiceModule module);
}
