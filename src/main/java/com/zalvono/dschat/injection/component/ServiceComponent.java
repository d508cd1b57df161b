/*
 * Dagger subcomponent that injects four background services. It is created through
 * UserComponent.plus with a ServiceModule, so services reach user-scoped bindings, and it carries
 * the same ActivityScope annotation as ActivityComponent.
 */
package com.zalvono.dschat.injection.component;

import com.zalvono.dschat.data.service.ConnectivityService;
import com.zalvono.dschat.data.service.PackageUpdateJobIntentService;
import com.zalvono.dschat.data.service.SocketService;
import com.zalvono.dschat.data.service.SyncService;
import com.zalvono.dschat.injection.module.ServiceModule;
import com.zalvono.dschat.injection.scope.ActivityScope;

import dagger.Subcomponent;

@ActivityScope
@Subcomponent(modules = ServiceModule.class)
public interface ServiceComponent {
    /**
     * The service calls this before it uses any injected member.
     */
    void inject(SocketService socketService);
    void inject(ConnectivityService connectivityService);
    void inject(SyncService syncService);
    void inject(PackageUpdateJobIntentService packageUpdateJobIntentService);
}
